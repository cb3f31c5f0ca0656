/*
 * Stand-in for the simulator's HIL engine, which can't be had here: a listener of the engine's stop.
 */
package com.is2t.hil;

/**
 * Told when the HIL engine stops the simulation.
 */
public interface StopListener {

	/**
	 * Called when the simulation stops.
	 * 
	 * @param isEvalVersion
	 *            Whether the engine runs as an evaluation version.
	 */
	void stop(boolean isEvalVersion);
}
