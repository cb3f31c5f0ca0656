package example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ej.ecom.wifi.ui.WifiFrame;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The example plays the simulator: its commands reach the natives, and quit stops the HIL engine,
 * which closes the window (needs a display: Xvfb).
 */
public class SimulatorTest {

	/**
	 * Joins, starts a soft AP, scans and quits.
	 */
	@Test
	public void commandsCallTheNativesAndQuitClosesTheWindow() throws Exception {
		File file = new File(Files.createTempDirectory("wifi").toFile(), "wifi.properties");
		// The file does not exist yet, so the simulation starts on the bundled defaults.
		System.setProperty("com.is2t.wifi.mock.wificonfig", file.getPath());
		// The first join has the wrong passphrase and the second the right one. The quotes keep
		// "My AP" as one SSID.
		String commands = "join Home wrong\njoin Home home-secret\nsoftap \"My AP\" pw\nscan\nleave\nquit\n";
		System.setIn(new ByteArrayInputStream(commands.getBytes(StandardCharsets.UTF_8)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is captured before main and restored in the finally block, even on failure.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Simulator.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String printed = new String(out.toByteArray(), StandardCharsets.UTF_8);
		// "scan 2" counts the two bundled access points.
		assertTrue(printed, printed.startsWith("state 1\njoin -2\njoin 0\nstate 4\nscan 2\n"));
		// Index 1 is the second bundled access point, with its generated fields.
		assertTrue(printed, printed.contains("\n1 ssid=Coffee Shop bssid=02:00:00:00:00:02 channel=11 rssi=-70.0 security=6 wps=0\nstate 3\n"));
		for (Frame frame : Frame.getFrames()) {
			// After quit, no Wi-Fi window may stay displayable.
			assertFalse(frame instanceof WifiFrame && frame.isDisplayable());
		}
	}
}
