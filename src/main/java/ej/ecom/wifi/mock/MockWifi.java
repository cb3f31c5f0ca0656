package ej.ecom.wifi.mock;

import ej.ecom.wifi.natives.GenericWifiManagerNatives;
import ej.ecom.wifi.ui.WifiFrame;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;

/**
 * Singleton holding the mock Wi-Fi state. Setters call setChanged only when the value differs, so
 * notifyObservers fires only on a real change.
 */
public class MockWifi extends Observable {

	/**
	 * All resources are stored in this folder.
	 */
	private static final String		RESOURCE_FOLDER		= "/ej/ecom/wifi/mock/";

	/**
	 * The system property key of the line separator.
	 */
	private static final String		LINE_SEPARATOR		= "line.separator";

	/**
	 * Wi-Fi thread state.
	 */
	public enum WifiState {
		/**
		 * Idle State.
		 */
		IDLE,
		/**
		 * Started State.
		 */
		STARTED,
		/**
		 * Client State.
		 */
		CLIENT,
		/**
		 * Soft AP State.
		 */
		SOFTAP,
		/**
		 * Both State.
		 */
		BOTH
	}

	/** Mock Wi-Fi properties path. **/
	private static final String		PROPERTIES_PATH				= System.getProperty("com.is2t.wifi.mock.wificonfig");

	/** if null = true, if false, not started. **/
	private static final String		UI_START					= System.getProperty("com.is2t.wifi.embedded.mock.ui");

	/**
	 * Default properties file.
	 */
	private static final String		DEFAULT_PROPERTIES_PATH		= RESOURCE_FOLDER + "wificonfig.properties";

	/**
	 * Default Header.
	 */
	private static final String		DEFAULT_HEADER				= RESOURCE_FOLDER + "header";

	/** Base properties path. **/
	private static final String		PROPERTY_BASE				= "ej.ecom.wifi.mock.";
	/**
	 * Per-point keys take the form "ej.ecom.wifi.mock.ap.<index><suffix>", for example
	 * "ej.ecom.wifi.mock.ap.0.ssid".
	 */
	private static final String		PROPERTY_AP					= PROPERTY_BASE + "ap.";
	private static final String		PROPERTY_SSID				= ".ssid";
	private static final String		PROPERTY_PASSWORD			= ".password";
	private static final String		PROPERTY_RSSI				= ".rssi";
	private static final String		PROPERTY_SECURITY			= ".security";
	private static final String		PROPERTY_WPS				= ".wps";
	private static final String		PROPERTY_BSSID				= ".bssid";
	private static final String		PROPERTY_CHANNEL			= ".channel";
	private static final String		PROPERTY_CAPABILITY			= PROPERTY_BASE + "capability";

	/** SoftAP specific properties path. **/
	private static final String		PROPERTY_SOFTAP_WPS			= PROPERTY_BASE + "wps";
	private static final String		PROPERTY_SOFTAP_BSSID		= PROPERTY_BASE + "bssid";
	private static final String		PROPERTY_SOFTAP_CHANNEL		= PROPERTY_BASE + "channel";

	/**
	 * Assigned only after the constructor has loaded properties and started the UI. Code run from
	 * the constructor therefore receives the instance as a parameter.
	 */
	public static MockWifi			INSTANCE					= new MockWifi();

	/** Wi-Fi Thread State. **/
	private WifiState				state						= WifiState.STARTED;

	/** Currently connected Mock AP. **/
	private MockAP					currentAp;

	/** SoftAP Informations. **/
	private MockAP					softAp;

	/** List of predefined Mock AP. **/
	private final ArrayList<MockAP>	mockAPList					= new ArrayList<MockAP>();

	private final Properties		properties					= new Properties();

	/** Capabilities **/
	private int						capability;

	/**
	 * If the SoftAP is enabled.
	 */
	private boolean					softApEnabled;

	/**
	 * Private Constructor to initialize the MockWifiData.
	 */
	private MockWifi() {
		// Loading runs before the UI starts, so the frame sees the populated AP list.
		loadProperties();

		// Launch the UI if activated (by default it is).
		if (UI_START == null || !UI_START.trim().equalsIgnoreCase("false")) {
			WifiFrame.start(this);
		}
	}

	/**
	 * Returns the current IWifiManager state.
	 * 
	 * @return The {@link WifiState}
	 */
	public WifiState getState() {
		return state;
	}

	/**
	 * Set the new current IWifiManager state.
	 * 
	 * @param state
	 *            The new {@link WifiState}.
	 */
	public void setState(WifiState state) {
		// Unchanged values leave the changed flag clear, so notifyObservers does nothing.
		if (this.state != state)
			setChanged();

		this.state = state;
		notifyObservers();
	}

	/**
	 * Returns the current SoftAP informations.
	 * 
	 * @return The current SoftAP data.
	 */
	public MockAP getSoftAp() {
		return softAp;
	}

	/**
	 * Set the SoftAP data. Replaces the current object.
	 * 
	 * @param softAp
	 *            The new SoftAP informations.
	 */
	public void setSoftAp(MockAP softAp) {
		// Identity comparison: modifying the current SoftAP object in place and setting it again
		// does not notify.
		if (this.softAp != softAp)
			setChanged();
		this.softAp = softAp;
		notifyObservers();
	}

	/**
	 * Set a new current connected Access Point.
	 * Replaces the previous value.
	 * 
	 * @param ap
	 *            The new {@link MockAP}
	 */
	public void setCurrentAp(MockAP ap) {
		if (currentAp != ap)
			setChanged();
		this.currentAp = ap;
		notifyObservers();
	}

	/**
	 * Returns the connected Access Point.
	 * 
	 * @return The connected MockAP if it exist, null otherwise.
	 */
	public MockAP getCurrentAp() {
		return this.currentAp;
	}

	/**
	 * Returns a list of all the current configured Access Point.
	 * 
	 * @return The list of all the current configured Access Point.
	 */
	public ArrayList<MockAP> getMockAPList() {
		return this.mockAPList;
	}

	/**
	 * @return The capability of the IWifiManager.
	 */
	public int getCapability() {
		return this.capability;
	}

	/**
	 * Set a new capability to the IWifiManager.
	 * 
	 * @param capability
	 *            The new IWifiManager capability.
	 */
	public void setCapability(int capability) {
		if (capability != this.capability)
			setChanged();

		this.capability = capability;
		notifyObservers();
	}

	private void loadProperties() {

		boolean isGenerated = false;
		// Load external configuration properties. Without a path, only the bundled defaults load.
		if (PROPERTIES_PATH != null) {
			try (FileInputStream fis = new FileInputStream(PROPERTIES_PATH)) {
				properties.load(fis);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// If the properties are empty, reloads the base configuration.
		if (properties.isEmpty()) {
			// Marks the configuration for writing, so a missing or empty file is created from the
			// bundled defaults.
			isGenerated = true;

			try (InputStream fis = GenericWifiManagerNatives.class.getResourceAsStream(DEFAULT_PROPERTIES_PATH)) {
				properties.load(fis);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Populate the Access Point List.
		int apId = 0;
		// Indices are read from 0 upward and stop at the first absent SSID. With indices 0, 1 and
		// 3, entry 3 is never loaded.
		for (;;) {
			// SSID is a mandatory property.
			String ssid = properties.getProperty(PROPERTY_AP + apId + PROPERTY_SSID);
			if (ssid == null) {
				break;
			}
			String password = properties.getProperty(PROPERTY_AP + apId + PROPERTY_PASSWORD);
			String bssid = properties.getProperty(PROPERTY_AP + apId + PROPERTY_BSSID);

			// Absent or malformed numbers come back null, so MockAP generates or defaults them.
			Integer security = getInteger(PROPERTY_AP + apId + PROPERTY_SECURITY, properties);
			Integer wps = getInteger(PROPERTY_AP + apId + PROPERTY_WPS, properties);
			Integer channel = getInteger(PROPERTY_AP + apId + PROPERTY_CHANNEL, properties);

			Float rssi = getFloat(PROPERTY_AP + apId + PROPERTY_RSSI, properties);
			mockAPList.add(new MockAP(ssid, password, bssid, rssi, channel, security, wps));

			apId++;
		}

		// Capabilities
		Integer prop = getInteger(PROPERTY_CAPABILITY, properties);
		capability = (prop != null ? prop : 0);

		// SoftAP
		softAp = new MockAP("", null,
				/* MAC */ properties.getProperty(PROPERTY_SOFTAP_BSSID),
				/* RSSI */ null,
				/* Channel */ getInteger(PROPERTY_SOFTAP_CHANNEL, properties),
				/* Security */ 10,
				/* WPS */ getInteger(PROPERTY_SOFTAP_WPS, properties));

		properties.setProperty(PROPERTY_CAPABILITY, Integer.toString(capability));
		properties.setProperty(PROPERTY_SOFTAP_WPS, Integer.toString(softAp.getWpsMode()));
		// An existing file is not rewritten at startup; only generated defaults are saved.
		if (isGenerated) {
			saveProperties();
		}
	}

	/**
	 * Returns null for an absent or non-integer value instead of throwing.
	 */
	private Integer getInteger(String id, Properties _properties) {
		String property = _properties.getProperty(id);
		Integer ret = null;

		if (property != null) {
			try {
				ret = Integer.parseInt(property);
			} catch (NumberFormatException e) {
				// nothing to do

			}
		}
		return ret;
	}

	private Float getFloat(String id, Properties _properties) {
		String property = _properties.getProperty(id);
		Float ret = null;

		if (property != null) {
			try {
				ret = Float.parseFloat(property);
			} catch (NumberFormatException e) {
				// nothing to do
			}
		}
		return ret;
	}

	/**
	 * Save the current properties to the Mock Wi-Fi properties file set in the system properties
	 * 
	 * <pre>
	 * <code>com.is2t.wifi.mock.wificonfig</code>
	 * </pre>
	 * 
	 * . This method will browse the content of the list of APs and regenerate their properties.
	 * <p>
	 * The content of the header resource is written before the properties.
	 */
	public void saveProperties() {
		if (PROPERTIES_PATH == null) {
			System.err.println("No configuration file to save to: com.is2t.wifi.mock.wificonfig is not set.");
			return;
		}
		// The output is rebuilt from current state, not from the loaded set, so keys not set here
		// are not written.
		List<String> propertiesList = new ArrayList<>();
		Properties properties = new Properties();

		// Access Points
		@SuppressWarnings("unchecked")
		ArrayList<MockAP> clone = (ArrayList<MockAP>) mockAPList.clone();
		// Indices are written contiguously from 0, which the loader needs because it stops at the
		// first gap.
		for (int apId = 0; apId < clone.size(); apId++) {
			MockAP ap = clone.get(apId);
			// SSID
			properties.setProperty(PROPERTY_AP + apId + PROPERTY_SSID, ap.getSsid());
			// Password
			String passphrase = ap.getPassphrase();
			// An omitted password reloads as null, which yields an unsecured point.
			if (passphrase != null)
				properties.setProperty(PROPERTY_AP + apId + PROPERTY_PASSWORD, passphrase);
			// MAC
			String bssidAsString = ap.getBSSIDAsString();
			if (bssidAsString != null)
				properties.setProperty(PROPERTY_AP + apId + PROPERTY_BSSID, bssidAsString);
			// Security
			properties.setProperty(PROPERTY_AP + apId + PROPERTY_SECURITY, Integer.toString(ap.getSecurityMode()));
			// WPS
			properties.setProperty(PROPERTY_AP + apId + PROPERTY_WPS, Integer.toString(ap.getWpsMode()));
			// Channel
			properties.setProperty(PROPERTY_AP + apId + PROPERTY_CHANNEL, Integer.toString(ap.getChannel()));
			// RSSI
			properties.setProperty(PROPERTY_AP + apId + PROPERTY_RSSI, Float.toString(ap.getRssi()));
		}

		// Current SoftAP values.
		properties.setProperty(PROPERTY_SOFTAP_BSSID, softAp.getBSSIDAsString());
		properties.setProperty(PROPERTY_SOFTAP_WPS, Integer.toString(softAp.getWpsMode()));
		properties.setProperty(PROPERTY_SOFTAP_CHANNEL, Integer.toString(softAp.getChannel()));

		// Capability
		properties.setProperty(PROPERTY_CAPABILITY, Integer.toString(getCapability()));

		// Sort the property list.
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			// Values are escaped so that Properties.load reads them back as they were.
			// Sorting is by plain string order, so "ap.10" comes before "ap.2".
			String property = entry.getKey() + "=" + escape((String) entry.getValue()) + System.getProperty(LINE_SEPARATOR);

			propertiesList.add(property);
		}
		Collections.sort(propertiesList);

		// Save the new properties.
		byte[] buffer = new byte[8192];
		// Opening the stream truncates the file before the header is copied.
		try (FileOutputStream out = new FileOutputStream(PROPERTIES_PATH)) {

			// Header File
			try (InputStream isHeader = GenericWifiManagerNatives.class.getResourceAsStream(DEFAULT_HEADER)) {

				int bytesRead;
				while ((bytesRead = isHeader.read(buffer)) != -1) {
					out.write(buffer, 0, bytesRead);
				}

				// Write the property list.
				out.write(System.getProperty(LINE_SEPARATOR).getBytes());
				for (String property : propertiesList) {
					out.write(property.getBytes());
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Escapes a value as {@link Properties#load(InputStream)} reads it: backslashes, a leading space
	 * and every character outside printable ASCII.
	 */
	private static String escape(String value) {
		StringBuilder escaped = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c == '\\')
				escaped.append("\\\\");
			else if (c < ' ' || c > '~' || (c == ' ' && escaped.length() == 0))
				escaped.append(String.format("\\u%04x", (int) c));
			else
				escaped.append(c);
		}
		return escaped.toString();
	}

	/**
	 * Sets the SoftAP SSID. Null produces a generated "New AP n" name.
	 */
	public void setSoftApSsid(String ssid) {
		softAp.setSsid(ssid);
	}

	/**
	 * Only stores the flag, with no observer notification, unlike the other setters.
	 */
	public void enableSoftAP(boolean enabled) {
		softApEnabled = enabled;
	}

	public boolean isSoftApEnabled() {
		return softApEnabled;
	}
}
