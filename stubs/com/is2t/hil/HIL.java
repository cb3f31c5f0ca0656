/*
 * Stand-in for the simulator's HIL engine, which can't be had here: it only keeps the stop listeners
 * and tells them when the simulation stops.
 */
package com.is2t.hil;

import java.util.ArrayList;
import java.util.List;

/**
 * The HIL engine: the mock registers here to be told when the simulation stops.
 */
public class HIL {

	private static final HIL			INSTANCE		= new HIL();

	private final List<StopListener>	stopListeners	= new ArrayList<StopListener>();

	/**
	 * @return The engine.
	 */
	public static HIL getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers a listener told when the simulation stops.
	 * 
	 * @param listener
	 *            The listener.
	 */
	public synchronized void addStopListener(StopListener listener) {
		this.stopListeners.add(listener);
	}

	/**
	 * Stops the simulation: calls each listener's <code>stop(false)</code>.
	 */
	public synchronized void stop() {
		for (StopListener listener : this.stopListeners) {
			listener.stop(false);
		}
	}
}
