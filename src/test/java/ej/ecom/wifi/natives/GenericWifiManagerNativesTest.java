/*
 * Tests the Wi-Fi natives against the shared MockWifi.INSTANCE with the window off, passing
 * strings as UTF-8 byte arrays. start sets the configuration and window properties, then adds a
 * secured and an open access point to the mock's list. Before each test, reset leaves and stops
 * the soft AP, so each test starts from STARTED. The tests then check return codes, the mock's
 * current access point and the state ordinals that the natives give.
 */
package ej.ecom.wifi.natives;

import static ej.ecom.wifi.natives.GenericWifiManagerNatives.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ej.ecom.wifi.mock.MockAP;
import ej.ecom.wifi.mock.MockWifi;
import ej.ecom.wifi.mock.MockWifi.WifiState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The natives, with the window off.
 */
public class GenericWifiManagerNativesTest {

	private static MockAP	lab;

	/**
	 * Starts the mock and adds a secured and an open access point.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// The configuration file sits in a new temporary directory, so the mock reads and writes
		// nothing outside this run.
		File file = new File(Files.createTempDirectory("wifi").toFile(), "wifi.properties");
		System.setProperty("com.is2t.wifi.mock.wificonfig", file.getPath());
		System.setProperty("com.is2t.wifi.embedded.mock.ui", "false");
		// The arguments are SSID, passphrase, BSSID, RSSI, channel, security mode and WPS mode;
		// the scan test expects these exact values back.
		lab = new MockAP("Lab", "lab-pw", "01:02:03:04:05:06", -50f, 3, 10, 1);
		MockWifi.INSTANCE.getMockAPList().add(lab);
		// A null passphrase makes join accept any passphrase for this access point.
		MockWifi.INSTANCE.getMockAPList().add(new MockAP("Open Lab", null, null, null, null, null, null));
	}

	/**
	 * Neither joined nor soft AP.
	 */
	@Before
	public void reset() {
		// With no current access point and the soft AP off, the state ends as STARTED.
		leave();
		disableSoftAP();
	}

	/**
	 * Join takes a known SSID with the access point's passphrase; leave undoes it.
	 */
	@Test
	public void joinChecksTheSsidAndPassphrase() {
		assertEquals(ERROR_UNKNOWN_SSID, join(bytes("Nowhere"), bytes("lab-pw")));
		assertEquals(ERROR_WRONG_PASSPHRASE, join(bytes("Lab"), bytes("wrong")));
		// toText turns the empty array into null, which does not equal "lab-pw", so this is still
		// a wrong passphrase.
		assertEquals(ERROR_WRONG_PASSPHRASE, join(bytes("Lab"), bytes("")));
		assertNull(MockWifi.INSTANCE.getCurrentAp());
		// A failed join changes neither the current access point nor the state.
		assertEquals(WifiState.STARTED.ordinal(), getState());

		assertEquals(OK, join(bytes("Lab"), bytes("lab-pw")));
		assertSame(lab, MockWifi.INSTANCE.getCurrentAp());
		assertEquals(WifiState.CLIENT.ordinal(), getState());

		// Joining while already joined replaces the current access point without a leave.
		assertEquals(OK, join(bytes("Open Lab"), bytes("anything")));
		assertEquals("Open Lab", MockWifi.INSTANCE.getCurrentAp().getSsid());

		leave();
		assertNull(MockWifi.INSTANCE.getCurrentAp());
		assertEquals(WifiState.STARTED.ordinal(), getState());
	}

	/**
	 * The soft AP is named, and the state is BOTH while joined too.
	 */
	@Test
	public void softApFollowsTheClient() {
		enableSoftAP(bytes("Mine"), bytes("pw"));
		assertEquals("Mine", MockWifi.INSTANCE.getSoftAp().getSsid());
		assertEquals("pw", MockWifi.INSTANCE.getSoftAp().getPassphrase());
		assertTrue(MockWifi.INSTANCE.isSoftApEnabled());
		assertEquals(WifiState.SOFTAP.ordinal(), getState());
		join(bytes("Lab"), bytes("lab-pw"));
		assertEquals(WifiState.BOTH.ordinal(), getState());
		leave();
		assertEquals(WifiState.SOFTAP.ordinal(), getState());

		join(bytes("Lab"), bytes("lab-pw"));
		// Empty arrays reach the mock as null; the state stays BOTH because Lab is still joined.
		enableSoftAP(bytes(""), bytes(""));
		assertTrue(MockWifi.INSTANCE.getSoftAp().getSsid().startsWith("New AP "));
		assertNull(MockWifi.INSTANCE.getSoftAp().getPassphrase());
		assertEquals(WifiState.BOTH.ordinal(), getState());
		disableSoftAP();
		assertEquals(WifiState.CLIENT.ordinal(), getState());
	}

	/**
	 * A scan gives each field of the listed access points, and errors for a bad index or array.
	 */
	@Test
	public void scanReturnsTheListedFields() {
		int count = scanAPCount();
		assertEquals(MockWifi.INSTANCE.getMockAPList().size(), count);
		// Lab is looked up by index because other access points may come before it in the list.
		int index = MockWifi.INSTANCE.getMockAPList().indexOf(lab);
		byte[] ssid = new byte[8];
		// The array has room for 8 bytes, but copy returns only the 3 it wrote, so only those are
		// decoded.
		assertEquals(3, getScanSsid(index, ssid));
		assertEquals("Lab", new String(ssid, 0, 3, StandardCharsets.UTF_8));
		byte[] bssid = new byte[6];
		assertEquals(6, getScanBssid(index, bssid));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, bssid);
		assertEquals(3, getScanChannel(index));
		assertEquals(-50f, getScanRssi(index), 0);
		assertEquals(10, getScanSecurityMode(index));
		assertEquals(1, getScanWpsMode(index));

		// Two bytes cannot hold the three of "Lab".
		assertEquals(ERROR_ARRAY_TOO_SMALL, getScanSsid(index, new byte[2]));
		// -1 and count are the nearest indexes just outside 0 to count - 1.
		for (int bad : new int[] { -1, count }) {
			assertEquals(ERROR_BAD_INDEX, getScanSsid(bad, ssid));
			assertEquals(ERROR_BAD_INDEX, getScanBssid(bad, bssid));
			assertEquals(ERROR_BAD_INDEX, getScanChannel(bad));
			assertEquals(ERROR_BAD_INDEX, getScanRssi(bad), 0);
			assertEquals(ERROR_BAD_INDEX, getScanSecurityMode(bad));
			assertEquals(ERROR_BAD_INDEX, getScanWpsMode(bad));
		}

		MockWifi.INSTANCE.setCapability(3);
		assertEquals(3, getCapability());
	}

	/**
	 * @return The UTF-8 bytes of the text.
	 */
	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
