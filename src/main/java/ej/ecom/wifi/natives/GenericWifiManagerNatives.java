package ej.ecom.wifi.natives;

import ej.ecom.wifi.mock.MockAP;
import ej.ecom.wifi.mock.MockWifi;
import ej.ecom.wifi.mock.MockWifi.WifiState;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The Wi-Fi natives of the simulated device. The HIL engine calls each static method when the
 * application calls the native method of the same name; the first call creates
 * {@link MockWifi#INSTANCE}. Strings travel as UTF-8 byte arrays, and errors are negative values.
 */
public class GenericWifiManagerNatives {

	/** No error. **/
	public static final int	OK						= 0;

	/** No configured access point has the given SSID. **/
	public static final int	ERROR_UNKNOWN_SSID		= -1;

	/** The passphrase is not the access point's own. **/
	public static final int	ERROR_WRONG_PASSPHRASE	= -2;

	/** The index is not one of a scanned access point. **/
	public static final int	ERROR_BAD_INDEX			= -3;

	/** The caller's array is too small for the value. **/
	public static final int	ERROR_ARRAY_TOO_SMALL	= -4;

	/**
	 * Only static methods.
	 */
	private GenericWifiManagerNatives() {
	}

	/**
	 * Joins the configured access point of that SSID.
	 * 
	 * @param ssid
	 *            The SSID.
	 * @param passphrase
	 *            The passphrase; an access point without one takes any.
	 * @return {@link #OK}, {@link #ERROR_UNKNOWN_SSID} or {@link #ERROR_WRONG_PASSPHRASE}.
	 */
	public static int join(byte[] ssid, byte[] passphrase) {
		MockWifi mockWifi = MockWifi.INSTANCE;
		// toText gives null for an empty SSID, which equals no access point's name, so an empty
		// SSID ends in ERROR_UNKNOWN_SSID.
		String name = toText(ssid);
		// The first access point in list order with a matching SSID is the one taken; later ones
		// with the same SSID are never reached.
		for (MockAP ap : mockWifi.getMockAPList()) {
			if (ap.getSsid().equals(name)) {
				String own = ap.getPassphrase();
				// An access point whose passphrase is null or empty accepts any passphrase, even
				// none. A secured one refuses an empty passphrase, since toText makes it null.
				if (own != null && !own.isEmpty() && !own.equals(toText(passphrase))) {
					return ERROR_WRONG_PASSPHRASE;
				}
				mockWifi.setCurrentAp(ap);
				// Joining keeps the soft AP running: the state is BOTH while it runs and CLIENT
				// otherwise.
				mockWifi.setState(mockWifi.isSoftApEnabled() ? WifiState.BOTH : WifiState.CLIENT);
				return OK;
			}
		}
		return ERROR_UNKNOWN_SSID;
	}

	/**
	 * Leaves the joined access point.
	 */
	public static void leave() {
		MockWifi mockWifi = MockWifi.INSTANCE;
		mockWifi.setCurrentAp(null);
		// Leaving keeps the soft AP too, so the state falls back to SOFTAP, or to STARTED without
		// it.
		mockWifi.setState(mockWifi.isSoftApEnabled() ? WifiState.SOFTAP : WifiState.STARTED);
	}

	/**
	 * Starts the soft AP.
	 * 
	 * @param ssid
	 *            Its name; empty generates one.
	 * @param passphrase
	 *            Its passphrase; empty for an open network.
	 */
	public static void enableSoftAP(byte[] ssid, byte[] passphrase) {
		MockWifi mockWifi = MockWifi.INSTANCE;
		// Empty arrays become null here; the tests expect a generated "New AP " name for a null
		// SSID and a null passphrase for an open network.
		mockWifi.setSoftApSsid(toText(ssid));
		mockWifi.getSoftAp().setPassphrase(toText(passphrase));
		mockWifi.enableSoftAP(true);
		mockWifi.setState(mockWifi.getCurrentAp() != null ? WifiState.BOTH : WifiState.SOFTAP);
	}

	/**
	 * Stops the soft AP.
	 */
	public static void disableSoftAP() {
		MockWifi mockWifi = MockWifi.INSTANCE;
		mockWifi.enableSoftAP(false);
		mockWifi.setState(mockWifi.getCurrentAp() != null ? WifiState.CLIENT : WifiState.STARTED);
	}

	/**
	 * @return The number of access points that a scan finds.
	 */
	public static int scanAPCount() {
		return MockWifi.INSTANCE.getMockAPList().size();
	}

	/**
	 * Copies the SSID of a scanned access point.
	 * 
	 * @param index
	 *            The access point's index.
	 * @param ssid
	 *            Receives the UTF-8 bytes.
	 * @return The number of bytes, or an error.
	 */
	public static int getScanSsid(int index, byte[] ssid) {
		MockAP ap = getScanAP(index);
		// The SSID is encoded on each call and its byte length is returned, not its char count:
		// "Lab" gives 3.
		return ap == null ? ERROR_BAD_INDEX : copy(ap.getSsid().getBytes(StandardCharsets.UTF_8), ssid);
	}

	/**
	 * Copies the BSSID of a scanned access point.
	 * 
	 * @param index
	 *            The access point's index.
	 * @param bssid
	 *            Receives the MAC address bytes.
	 * @return The number of bytes, or an error.
	 */
	public static int getScanBssid(int index, byte[] bssid) {
		MockAP ap = getScanAP(index);
		return ap == null ? ERROR_BAD_INDEX : copy(ap.getBssid(), bssid);
	}

	/**
	 * @param index
	 *            The access point's index.
	 * @return The channel of a scanned access point, or an error.
	 */
	public static int getScanChannel(int index) {
		MockAP ap = getScanAP(index);
		return ap == null ? ERROR_BAD_INDEX : ap.getChannel();
	}

	/**
	 * @param index
	 *            The access point's index.
	 * @return The RSSI of a scanned access point, or {@link #ERROR_BAD_INDEX}.
	 */
	public static float getScanRssi(int index) {
		MockAP ap = getScanAP(index);
		// In this float result the error arrives as -3.0f.
		return ap == null ? ERROR_BAD_INDEX : ap.getRssi();
	}

	/**
	 * @param index
	 *            The access point's index.
	 * @return The security mode of a scanned access point, or an error.
	 */
	public static int getScanSecurityMode(int index) {
		MockAP ap = getScanAP(index);
		return ap == null ? ERROR_BAD_INDEX : ap.getSecurityMode();
	}

	/**
	 * @param index
	 *            The access point's index.
	 * @return The WPS mode of a scanned access point, or an error.
	 */
	public static int getScanWpsMode(int index) {
		MockAP ap = getScanAP(index);
		return ap == null ? ERROR_BAD_INDEX : ap.getWpsMode();
	}

	/**
	 * @return The ordinal of the current {@link WifiState}.
	 */
	public static int getState() {
		// The ordinal is the value the application reads, so reordering the WifiState constants
		// changes what it sees.
		return MockWifi.INSTANCE.getState().ordinal();
	}

	/**
	 * @return The hardware capability.
	 */
	public static int getCapability() {
		return MockWifi.INSTANCE.getCapability();
	}

	/**
	 * @return The access point at that index of the list, null for a bad index.
	 */
	private static MockAP getScanAP(int index) {
		ArrayList<MockAP> list = MockWifi.INSTANCE.getMockAPList();
		// Both bounds are checked, so -1 and size() give null instead of an exception.
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/**
	 * Copies the value into the caller's array.
	 * 
	 * @return The number of bytes copied, or {@link #ERROR_ARRAY_TOO_SMALL}.
	 */
	private static int copy(byte[] value, byte[] destination) {
		// If the array is too small, nothing is copied. In a larger array, bytes past value.length
		// keep their old content: "Lab" in 8 bytes writes only 3.
		if (destination.length < value.length) {
			return ERROR_ARRAY_TOO_SMALL;
		}
		System.arraycopy(value, 0, destination, 0, value.length);
		return value.length;
	}

	/**
	 * @return The string of these UTF-8 bytes, null when there are none.
	 */
	private static String toText(byte[] utf8) {
		// A null array and an empty array both give null.
		return utf8 == null || utf8.length == 0 ? null : new String(utf8, StandardCharsets.UTF_8);
	}
}
