/*
 * Stand-in for the simulator: plays the application on the simulated device, which calls the Wi-Fi
 * natives through the HIL engine. It is an example, not part of the mock.
 */
package example;

import com.is2t.hil.HIL;

import ej.ecom.wifi.natives.GenericWifiManagerNatives;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one command a line from standard input, calls the matching native and prints what it
 * returns. Commands: join SSID [PASSPHRASE], leave, softap [SSID [PASSPHRASE]], nosoftap, scan,
 * state, capability, quit. A word holding spaces is quoted: join "New AP 1" secret.
 */
public class Simulator {

	/** A quoted word, or a word without spaces. **/
	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	/**
	 * Runs the commands until quit or the end of the input, then stops the HIL engine.
	 * 
	 * @param args
	 *            Not used.
	 * @throws IOException
	 *             When standard input can't be read.
	 */
	public static void main(String[] args) throws IOException {
		// The first native call creates the mock, which opens the window.
		System.out.println("state " + GenericWifiManagerNatives.getState());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && run(words(line))) {
			// next command
		}
		HIL.getInstance().stop();
	}

	/**
	 * Calls the native of one command and prints its result.
	 * 
	 * @return false for quit.
	 */
	private static boolean run(List<String> words) {
		String command = words.isEmpty() ? "" : words.get(0);
		byte[] first = argument(words, 1);
		byte[] second = argument(words, 2);
		switch (command) {
		case "join":
			System.out.println("join " + GenericWifiManagerNatives.join(first, second));
			break;
		case "leave":
			GenericWifiManagerNatives.leave();
			System.out.println("state " + GenericWifiManagerNatives.getState());
			break;
		case "softap":
			GenericWifiManagerNatives.enableSoftAP(first, second);
			System.out.println("state " + GenericWifiManagerNatives.getState());
			break;
		case "nosoftap":
			GenericWifiManagerNatives.disableSoftAP();
			System.out.println("state " + GenericWifiManagerNatives.getState());
			break;
		case "scan":
			scan();
			break;
		case "state":
			System.out.println("state " + GenericWifiManagerNatives.getState());
			break;
		case "capability":
			System.out.println("capability " + GenericWifiManagerNatives.getCapability());
			break;
		case "quit":
			return false;
		default:
			System.out.println("commands: join SSID [PASSPHRASE], leave, softap [SSID [PASSPHRASE]], nosoftap, scan, state, capability, quit");
		}
		return true;
	}

	/**
	 * Prints every field of every access point that a scan finds.
	 */
	private static void scan() {
		int count = GenericWifiManagerNatives.scanAPCount();
		System.out.println("scan " + count);
		byte[] ssid = new byte[64];
		byte[] bssid = new byte[6];
		for (int i = 0; i < count; i++) {
			int length = GenericWifiManagerNatives.getScanSsid(i, ssid);
			GenericWifiManagerNatives.getScanBssid(i, bssid);
			StringBuilder mac = new StringBuilder();
			for (byte b : bssid) {
				mac.append(String.format(mac.length() == 0 ? "%02x" : ":%02x", b));
			}
			System.out.println(i + " ssid=" + new String(ssid, 0, Math.max(length, 0), StandardCharsets.UTF_8) + " bssid=" + mac
					+ " channel=" + GenericWifiManagerNatives.getScanChannel(i) + " rssi=" + GenericWifiManagerNatives.getScanRssi(i)
					+ " security=" + GenericWifiManagerNatives.getScanSecurityMode(i) + " wps=" + GenericWifiManagerNatives.getScanWpsMode(i));
		}
	}

	/**
	 * @return The words of a line; quotes keep spaces in a word.
	 */
	private static List<String> words(String line) {
		List<String> words = new ArrayList<String>();
		Matcher matcher = WORD.matcher(line);
		while (matcher.find()) {
			words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
		}
		return words;
	}

	/**
	 * @return The UTF-8 bytes of that word, empty when absent.
	 */
	private static byte[] argument(List<String> words, int index) {
		return index < words.size() ? words.get(index).getBytes(StandardCharsets.UTF_8) : new byte[0];
	}
}
