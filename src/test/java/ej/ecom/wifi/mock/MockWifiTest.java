package ej.ecom.wifi.mock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start and Save of the configuration file, with the window off.
 */
public class MockWifiTest {

	/**
	 * All tests share this one file, and some overwrite it.
	 */
	private static File		file;

	/** What the first start wrote. **/
	private static String	written;

	/**
	 * Starts the mock on a missing configuration file.
	 */
	@BeforeClass
	public static void start() throws Exception {
		file = new File(Files.createTempDirectory("wifi").toFile(), "wifi.properties");
		// Both properties must be set before MockWifi.INSTANCE is first touched, as creating it
		// reads the configuration.
		System.setProperty("com.is2t.wifi.mock.wificonfig", file.getPath());
		System.setProperty("com.is2t.wifi.embedded.mock.ui", "false");
		// Any call creates the instance; getState only triggers that.
		MockWifi.INSTANCE.getState();
		// The content is kept now because later tests overwrite the file.
		written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * A missing file is written from the bundled defaults, header first.
	 */
	@Test
	public void missingFileIsWrittenFromTheDefaults() {
		try (InputStream header = MockWifi.class.getResourceAsStream("/ej/ecom/wifi/mock/header"); Scanner scanner = new Scanner(header, "UTF-8")) {
			// The "\\A" delimiter makes next() return the whole resource.
			assertTrue(written.startsWith(scanner.useDelimiter("\\A").next()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		assertTrue(written.contains("ej.ecom.wifi.mock.ap.0.ssid=Home"));
		assertEquals("Home", MockWifi.INSTANCE.getMockAPList().get(0).getSsid());
		assertEquals("Coffee Shop", MockWifi.INSTANCE.getMockAPList().get(1).getSsid());
	}

	/**
	 * An existing file is loaded and left as it is.
	 */
	@Test
	public void existingFileIsLoadedAndNotRewritten() throws Exception {
		byte[] content = "ej.ecom.wifi.mock.ap.0.ssid=Lab\nej.ecom.wifi.mock.ap.0.password=pw\nej.ecom.wifi.mock.capability=3\n".getBytes(StandardCharsets.UTF_8);
		Files.write(file.toPath(), content);
		MockWifi mockWifi = restart();
		assertEquals(1, mockWifi.getMockAPList().size());
		assertEquals("pw", mockWifi.getMockAPList().get(0).getPassphrase());
		assertEquals(3, mockWifi.getCapability());
		// Loading must leave the file byte for byte as it was.
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}

	/**
	 * What Save writes starts the same access points, capability and soft AP.
	 */
	@Test
	public void saveReloadsTheSameConfiguration() throws Exception {
		MockWifi mockWifi = restart();
		// Null passphrase and security mode must survive save and reload.
		mockWifi.getMockAPList().add(new MockAP("Open Lab", null, "0a:0b:0c:0d:0e:0f", -60f, 3, null, 1));
		mockWifi.setCapability(2);
		mockWifi.getSoftAp().setChannel(11);
		mockWifi.getSoftAp().setWpsMode(2);
		mockWifi.getSoftAp().setBssid("02:03:04:05:06:07");
		mockWifi.saveProperties();

		MockWifi reloaded = restart();
		// Access points are compared field by field as text, so object identity plays no part.
		assertEquals(describe(mockWifi.getMockAPList()), describe(reloaded.getMockAPList()));
		assertEquals(2, reloaded.getCapability());
		assertEquals("02:03:04:05:06:07", reloaded.getSoftAp().getBSSIDAsString());
		assertEquals(11, reloaded.getSoftAp().getChannel());
		assertEquals(2, reloaded.getSoftAp().getWpsMode());
	}

	/**
	 * Without the configuration property, a new simulation starts on the bundled defaults.
	 */
	@Test
	public void startsWithoutTheConfigurationProperty() throws Exception {
		String path = System.clearProperty("com.is2t.wifi.mock.wificonfig");
		// With a null parent, this loader defines a fresh MockWifi whose INSTANCE starts without
		// the property. It is reached by reflection because it is not the test's own class.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { MockWifi.class.getProtectionDomain().getCodeSource().getLocation() }, null)) {
			Object instance = Class.forName(MockWifi.class.getName(), true, loader).getField("INSTANCE").get(null);
			// Two is the number of bundled default access points, Home and Coffee Shop.
			assertEquals(2, ((List<?>) instance.getClass().getMethod("getMockAPList").invoke(instance)).size());
		} finally {
			// clearProperty returned the old path, which is restored for the other tests.
			System.setProperty("com.is2t.wifi.mock.wificonfig", path);
		}
	}

	/**
	 * Starts the mock again on the same file, as a new simulation does.
	 */
	private static MockWifi restart() throws Exception {
		// The private constructor builds a new mock on the same file and leaves INSTANCE
		// untouched.
		Constructor<MockWifi> constructor = MockWifi.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/**
	 * @return Every field of each access point.
	 */
	private static List<String> describe(List<MockAP> aps) {
		List<String> descriptions = new ArrayList<String>();
		for (MockAP ap : aps) {
			descriptions.add(ap.getSsid() + " " + ap.getPassphrase() + " " + ap.getBSSIDAsString() + " " + ap.getChannel() + " " + ap.getRssi() + " "
					+ ap.getSecurityMode() + " " + ap.getWpsMode());
		}
		return descriptions;
	}
}
