package ej.ecom.wifi.ui;

import ej.ecom.wifi.mock.MockAP;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits an access point, or creates a new one. An empty field, or a malformed number, is passed on
 * as null, so {@link MockAP} generates that value; an empty passphrase means an open network.
 */
@SuppressWarnings("serial")
public class ApDialog extends JDialog {

	/**
	 * The 15 columns set the packed width. GridLayout makes every cell that size, so all the
	 * fields widen with it.
	 */
	private final JTextField	ssidField			= new JTextField(15);

	private final JTextField	passphraseField		= new JTextField();

	private final JTextField	bssidField			= new JTextField();

	private final JTextField	channelField		= new JTextField();

	private final JTextField	rssiField			= new JTextField();

	private final JTextField	securityModeField	= new JTextField();

	private final JTextField	wpsModeField		= new JTextField();

	/** The edited access point, null for a new one. **/
	private final MockAP		ap;

	private final ApTableModel	apTableModel;

	/**
	 * Create the dialog.
	 * 
	 * @param frame
	 *            The owner.
	 * @param ap
	 *            The access point to edit, null to create a new one.
	 * @param apTableModel
	 *            The model that adds or refreshes the access point.
	 */
	public ApDialog(WifiFrame frame, MockAP ap, ApTableModel apTableModel) {
		// The dialog is modal: showing it blocks its owner until OK or Cancel disposes it.
		super(frame, ap == null ? "New access point" : "Edit access point", true);
		this.ap = ap;
		this.apTableModel = apTableModel;

		// Zero rows with two columns makes each addField call one row, label then field, in call
		// order.
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		addField(fields, "SSID", this.ssidField);
		addField(fields, "Passphrase", this.passphraseField);
		addField(fields, "BSSID (01:02:03:04:05:06)", this.bssidField);
		addField(fields, "Channel", this.channelField);
		addField(fields, "RSSI", this.rssiField);
		addField(fields, "Security mode", this.securityModeField);
		addField(fields, "WPS mode", this.wpsModeField);

		if (ap != null) {
			this.ssidField.setText(ap.getSsid());
			this.passphraseField.setText(ap.getPassphrase());
			this.bssidField.setText(ap.getBSSIDAsString());
			// Editing shows the current numbers, so fields left alone are read back unchanged on
			// save.
			this.channelField.setText(Integer.toString(ap.getChannel()));
			this.rssiField.setText(Float.toString(ap.getRssi()));
			this.securityModeField.setText(Integer.toString(ap.getSecurityMode()));
			this.wpsModeField.setText(Integer.toString(ap.getWpsMode()));
		}

		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Save runs before dispose, so the model is updated by the time the dialog closes.
				save();
				dispose();
			}
		});
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(btnOk);
		buttons.add(btnCancel);

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter triggers OK.
		getRootPane().setDefaultButton(btnOk);
		pack();
		setLocationRelativeTo(frame);
	}

	/**
	 * Adds a labelled field.
	 */
	private static void addField(JPanel panel, String label, JTextField field) {
		panel.add(new JLabel(label));
		panel.add(field);
	}

	/**
	 * Adds the new access point, or updates the edited one, from the fields.
	 */
	private void save() {
		String ssid = getString(this.ssidField);
		String passphrase = getString(this.passphraseField);
		String bssid = getString(this.bssidField);
		Integer channel = getInteger(this.channelField);
		Float rssi = getFloat(this.rssiField);
		Integer securityMode = getInteger(this.securityModeField);
		Integer wpsMode = getInteger(this.wpsModeField);

		if (this.ap == null) {
			// The constructor takes rssi before channel, unlike the order of the fields.
			this.apTableModel.add(new MockAP(ssid, passphrase, bssid, rssi, channel, securityMode, wpsMode));
		} else {
			this.ap.setSsid(ssid);
			// The passphrase is set before the security mode, which a null derives from it.
			this.ap.setPassphrase(passphrase);
			this.ap.setBssid(bssid);
			this.ap.setChannel(channel);
			this.ap.setRssi(rssi);
			this.ap.setSecurityMode(securityMode);
			this.ap.setWpsMode(wpsMode);
			// The row is refreshed only after every setter, so the table reads the new SSID.
			this.apTableModel.update(this.ap);
		}
	}

	/**
	 * @return The field's text, null when empty.
	 */
	private static String getString(JTextField field) {
		String text = field.getText();
		// Text is not trimmed: a single space stays as a one-space value rather than null.
		return text.isEmpty() ? null : text;
	}

	/**
	 * @return The field's integer, null when empty or malformed.
	 */
	private static Integer getInteger(JTextField field) {
		try {
			// An empty field also throws NumberFormatException here, so both empty and malformed
			// text give null.
			return Integer.valueOf(field.getText());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return The field's number, null when empty or malformed.
	 */
	private static Float getFloat(JTextField field) {
		try {
			// Float.valueOf ignores surrounding spaces; empty text throws and gives null.
			return Float.valueOf(field.getText());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
