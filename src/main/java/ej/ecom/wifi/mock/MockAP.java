package ej.ecom.wifi.mock;

import java.util.Random;

/**
 * A simulated access point. Any constructor argument passed as null is replaced by a generated
 * value, except the passphrase, which stays null for an unsecured point.
 */
public class MockAP {

	/** Minimal Received signal strength. **/
	public static final int					MIN_RSSI			= -120;

	/** Maximal Received signal strength. **/
	public static final int					MAX_RSSI			= -20;

	/**
	 * A single unseeded generator is shared by all instances, so generated SSIDs, addresses,
	 * channels and levels differ from run to run.
	 */
	private static Random					random				= new Random();

	/** Access point's name. **/
	private String							ssid;

	/**
	 * Access point's passphrase.
	 * Null if not a secured access point.
	 */
	private String							passphrase;

	/** Access point's media access control. **/
	private byte[]							bssid;

	/** Access point's frequency. **/
	private int								channel;

	/** The strength of the signal. **/
	private float							rssi;

	/** The type of encryption used. **/
	private int								securityMode;

	/** Supported Wi-Fi Protected Setup modes. **/
	private int								wpsMode;

	/**
	 * Create a new {@link MockAP}.
	 * 
	 * @param ssid
	 *            The name of the Access Point.
	 * @param passphrase
	 *            The passphrase of the Access Point.
	 * @param bssid
	 *            The MAC address as String with pattern '01:02:03:04:05:06'.
	 * @param rssi
	 *            The RSSI value.
	 * @param channel
	 *            The channel value.
	 * @param securityMode
	 *            The security mode id.
	 * @param wpsMode
	 *            The WPS mode id.
	 */
	public MockAP(String ssid, String passphrase, String bssid, Float rssi, Integer channel, Integer securityMode, Integer wpsMode) {
		// The passphrase must be set before setSecurityMode, because a null security mode is
		// derived from it.
		this.passphrase = passphrase;
		// A null SSID reads MockWifi.INSTANCE, which is not yet assigned while MockWifi's
		// constructor runs. The loader only passes non-null SSIDs, so that path is not reached
		// then.
		setSsid(ssid);
		setBssid(bssid);
		setChannel(channel);
		setRssi(rssi);
		setSecurityMode(securityMode);
		setWpsMode(wpsMode);
	}

	/**
	 * Returns the SSID.
	 * 
	 * @return The SSID
	 */
	public String getSsid() {
		return this.ssid;
	}

	/**
	 * Set the SSID. If <code>null</code>, generates a new Access Point
	 * ID.
	 * 
	 * @param ssid
	 *            The new SSID.
	 */
	public void setSsid(String ssid) {
		if (ssid == null) {
			this.ssid = generateSSID();
		} else {
			this.ssid = ssid;
		}
	}

	/**
	 * Returns the passphrase.
	 * 
	 * @return The passphrase
	 */
	public String getPassphrase() {
		return this.passphrase;
	}

	/**
	 * Set the passphrase.
	 * 
	 * @param passphrase
	 *            The new passphrase.
	 */
	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	/**
	 * Returns the MAC.
	 * 
	 * @return The MAC address
	 */
	public byte[] getBssid() {
		return this.bssid;
	}

	/**
	 * Set the MAC address.
	 * 
	 * @param bssid
	 *            The new MAC address.
	 */
	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}

	/**
	 * Set the MAC address.
	 * 
	 * @param bssid
	 *            The new MAC address as String with pattern '01:02:03:04:05:06'.
	 */
	public void setBssid(String bssid) {
		// 17 characters is six two-digit hex pairs plus five separators. The separator characters
		// themselves are never checked.
		if (bssid != null && bssid.length() == 17) {
			this.bssid = new byte[6];
			for (int i = 0; i < 6; i++) {
				try {
					// The pair at i*3 becomes one byte. For example "0A" gives 10, and "FF" gives
					// 255, stored as the byte -1.
					this.bssid[i] = (byte) (Integer.parseInt(bssid.substring(i * 3, i * 3 + 2), 16) & 0xff);
				} catch (NumberFormatException e) {
					// A non-hex pair replaces the array with a random address. Pairs after it are
					// still parsed into that new array.
					e.printStackTrace();
					this.bssid = generateBSSID();
				}
			}
		} else {
			// A null or wrongly sized string gives a random address rather than an error.
			this.bssid = generateBSSID();
		}
	}

	/**
	 * Returns the Channel.
	 * 
	 * @return The Mock channel
	 */
	public int getChannel() {
		return this.channel;
	}

	/**
	 * Set the channel.
	 * 
	 * @param channel
	 *            The new channel.
	 */
	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * Set the channel.
	 * 
	 * @param channel
	 *            The new channel. If <code>null</code>, generates a new channel.
	 */
	public void setChannel(Integer channel) {
		if (channel == null) {
			this.channel = generateChannel();
		} else {
			this.channel = channel;
		}
	}

	/**
	 * Returns the level value.
	 * 
	 * @return The level value
	 */
	public float getRssi() {
		return this.rssi;
	}

	/**
	 * Set the level
	 * 
	 * @param level
	 *            The new level value.
	 */
	public void setRssi(float level) {
		this.rssi = level;
	}

	/**
	 * Set the level
	 * 
	 * @param level
	 *            The new level value. If <code>null</code>, generates a new level.
	 */
	public void setRssi(Float level) {
		if (level == null) {
			this.rssi = generateRSSI();
		} else {
			// The value is stored as given, with no clamping to MIN_RSSI and MAX_RSSI.
			setRssi(level.floatValue());
		}
	}

	/**
	 * Returns the securityMode mode.
	 * 
	 * @return The securityMode mode.
	 */
	public int getSecurityMode() {
		return this.securityMode;
	}

	/**
	 * Set the security mode ID.
	 * 
	 * @param securityMode
	 *            The new security mode ID.
	 */
	public void setSecurityMode(int securityMode) {
		this.securityMode = securityMode;
	}

	/**
	 * Set the security mode ID.
	 * 
	 * @param securityMode
	 *            The new security mode ID. If <code>null</code>, generates a new security mode.
	 */
	public void setSecurityMode(Integer securityMode) {
		if (securityMode == null) {
			// if null and Mock AP has a Passphrase, activate secured mode.
			this.securityMode = (passphrase == null || passphrase.length() == 0) ? 6 : 10;
		} else {
			this.securityMode = securityMode;
		}
	}

	/**
	 * Returns the WPS mode.
	 * 
	 * @return The WPS mode.
	 */
	public int getWpsMode() {
		return this.wpsMode;
	}

	/**
	 * Set the WPS mode.
	 * 
	 * @param wpsMode
	 *            The WPS mode.
	 */
	public void setWpsMode(int wpsMode) {
		this.wpsMode = wpsMode;
	}

	/**
	 * Set the WPS mode.
	 * 
	 * @param wpsMode
	 *            The WPS mode to set. If <code>null</code>, set to 0.
	 */
	public void setWpsMode(Integer wpsMode) {
		if (wpsMode == null) {
			// WPS defaults to 0 instead of a random value.
			this.wpsMode = 0;
		} else {
			this.wpsMode = wpsMode;
		}
	}

	/**
	 * Generate a SSID for an AP.
	 * 
	 * <pre>
	 * Examples:
	 * - New AP 1
	 * - New AP 2
	 * - New AP 3
	 * </pre>
	 * 
	 * @return the new AP's SSID.
	 */
	private String generateSSID() {
		// Returns one past the highest numeric suffix among listed "New AP n" names. For example,
		// "New AP 2" and "New AP x" give "New AP 3", and an empty list gives "New AP 1". Neither
		// the SoftAP nor the point being built is counted.
		int currentID = 0;
		String name = "New AP ";

		for (MockAP mockAP : MockWifi.INSTANCE.getMockAPList()) {
			String apSSID = mockAP.getSsid();
			if (apSSID.startsWith(name) && apSSID.length() > name.length()) {
				String index = apSSID.substring(name.length());
				try {
					currentID = Math.max(currentID, Integer.parseInt(index));
				} catch (Exception e) {
					// nothing to do.
				}
			}
		}
		currentID++;

		return name + currentID;
	}

	/**
	 * Generate an RSSI value.
	 * 
	 * @return The new RSSI value.
	 */
	private float generateRSSI() {
		// MIN_RSSI - MAX_RSSI is -100 and nextFloat is in [0, 1), so the result lies in (-120,
		// -20]. For example, 0.5 gives -70.
		return MAX_RSSI + random.nextFloat() * (MIN_RSSI - MAX_RSSI);
	}

	/**
	 * Generate a random MAC address.
	 * 
	 * @return The new MAC address.
	 */
	private byte[] generateBSSID() {
		return new byte[] {
				(byte) random.nextInt(256),
				(byte) random.nextInt(256),
				(byte) random.nextInt(256),
				(byte) random.nextInt(256),
				(byte) random.nextInt(256),
				(byte) random.nextInt(256)
		};
	}

	/**
	 * Generate a random channel.
	 * 
	 * @return The new channel.
	 */
	private int generateChannel() {
		// nextInt(13) is 0..12, so channels run from 1 to 13 inclusive.
		return 1 + random.nextInt(13);
	}

	/**
	 * @return The MAC address as a String with pattern '01:02:03:04:05:06'.
	 */
	public String getBSSIDAsString() {
		StringBuilder builder = new StringBuilder();
		// bssid must be non-null. Single-digit hex is zero-padded, so 10 gives "0a" and -1 gives
		// "ff". Output is lowercase, and a 6-byte array reads back through setBssid(String).
		for (int i = 0; i < bssid.length; i++) {
			byte b = bssid[i];
			String hexString = Integer.toHexString(b & 0xFF);
			if (hexString.length() == 1) {
				builder.append('0');
			}
			builder.append(hexString);
			if (i < bssid.length - 1)
				builder.append(':');
		}
		return builder.toString();
	}

}
