package ej.ecom.wifi.ui;

import ej.ecom.wifi.mock.MockWifi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Chooses the hardware capability: the index of the selected item is the capability value.
 */
@SuppressWarnings("serial")
public class CababilityDropDown extends JComboBox<String> {

	/** The items, in the order of the capability values. **/
	private static final String[] CAPABILITIES = { "Client or AP", "Client and AP", "Client only", "Soft AP only" };

	/**
	 * Create the drop-down.
	 * 
	 * @param mockWifi
	 *            The mock whose capability the chosen item sets.
	 */
	public CababilityDropDown(final MockWifi mockWifi) {
		// The array order is the capability order: index 0 to 3 is the value set.
		super(CAPABILITIES);
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// A selection made in code fires this listener too, not only a user's choice.
				mockWifi.setCapability(getSelectedIndex());
			}
		});
	}
}
