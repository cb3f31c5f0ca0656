package ej.ecom.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ej.ecom.wifi.mock.MockAP;
import ej.ecom.wifi.mock.MockWifi;
import ej.ecom.wifi.mock.MockWifi.WifiState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window that the mock opens, driven as a person does (needs a display: Xvfb).
 */
public class WifiFrameTest {

	private static MockWifi		mockWifi;

	private static WifiFrame	frame;

	/**
	 * Starts the mock with the window on.
	 */
	@BeforeClass
	public static void start() throws Exception {
		File file = new File(Files.createTempDirectory("wifi").toFile(), "wifi.properties");
		// The UI property is not set here, so the window opens.
		System.setProperty("com.is2t.wifi.mock.wificonfig", file.getPath());
		mockWifi = MockWifi.INSTANCE;
		// The window is found among all open frames; the last match wins.
		for (Frame each : Frame.getFrames()) {
			if (each instanceof WifiFrame) {
				frame = (WifiFrame) each;
			}
		}
	}

	/**
	 * The drop-down sets the capability, and the capability selects the item and hides a label.
	 */
	@Test
	public void capabilityFollowsTheDropDown() throws Exception {
		JComboBox<?> dropDown = find(frame, JComboBox.class, null);
		// The listener runs inside invokeAndWait, so the capability is set before the assert.
		onEdt(() -> dropDown.setSelectedIndex(3));
		assertEquals(3, mockWifi.getCapability());
		assertFalse(label("Client: ").isVisible());

		// Called off the event thread; the asserts right after expect the drop-down and labels
		// already updated.
		mockWifi.setCapability(2);
		assertEquals(2, dropDown.getSelectedIndex());
		assertFalse(label("Soft AP: ").isVisible());
		assertTrue(label("Client: ").isVisible());
	}

	/**
	 * New adds what the fields say, or a generated access point when all are empty.
	 */
	@Test
	public void newAddsAnAccessPoint() throws Exception {
		List<MockAP> list = mockWifi.getMockAPList();
		int size = list.size();
		// Fields fill in dialog order: SSID, passphrase, BSSID, channel. The empty BSSID and the
		// malformed "x" channel become null and are generated.
		fillAndClick(open(button("New")::doClick), "OK", "Lab", "lab-pw", "", "x");
		MockAP ap = list.get(size);
		assertEquals("Lab", ap.getSsid());
		assertEquals("lab-pw", ap.getPassphrase());
		// With a null security mode, the asserts expect 10 with a passphrase and 6 without one.
		assertEquals(10, ap.getSecurityMode());
		assertEquals("Lab", find(frame, JTable.class, null).getValueAt(size, 0));

		// With no values, every field stays empty and every value is generated.
		fillAndClick(open(button("New")::doClick), "OK");
		ap = list.get(size + 1);
		assertTrue(ap.getSsid().matches("New AP \\d+"));
		assertNull(ap.getPassphrase());
		assertEquals(6, ap.getSecurityMode());
		assertEquals(0, ap.getWpsMode());
	}

	/**
	 * Edit (a double click here) changes the same access point; Cancel changes nothing.
	 */
	@Test
	public void editChangesTheAccessPointInPlace() throws Exception {
		MockAP ap = mockWifi.getMockAPList().get(0);
		// Two clicks open the edit dialog; text typed before Cancel must not reach the access
		// point.
		fillAndClick(open(rowPress(0, 2)), "Cancel", "Cancelled");
		assertFalse("Cancelled".equals(ap.getSsid()));

		// The empty passphrase becomes null.
		fillAndClick(open(rowPress(0, 2)), "OK", "Changed", "", "01:02:03:04:05:06", "4");
		assertSame(ap, mockWifi.getMockAPList().get(0));
		assertEquals("Changed", ap.getSsid());
		assertNull(ap.getPassphrase());
		assertEquals("01:02:03:04:05:06", ap.getBSSIDAsString());
		assertEquals(4, ap.getChannel());
		assertEquals("Changed", find(frame, JTable.class, null).getValueAt(0, 0));
	}

	/**
	 * Delete removes the selected access point.
	 */
	@Test
	public void deleteRemovesTheSelectedAccessPoint() throws Exception {
		MockAP ap = mockWifi.getMockAPList().get(0);
		int size = mockWifi.getMockAPList().size();
		// One click only selects row 0 for Delete.
		onEdt(rowPress(0, 1));
		onEdt(button("Delete")::doClick);
		assertEquals(size - 1, mockWifi.getMockAPList().size());
		assertFalse(mockWifi.getMockAPList().contains(ap));
	}

	/**
	 * The labels show the joined access point and the soft AP.
	 */
	@Test
	public void labelsFollowTheState() {
		MockAP ap = mockWifi.getMockAPList().get(0);
		mockWifi.setCurrentAp(ap);
		mockWifi.setState(WifiState.BOTH);
		assertEquals("Client: " + ap.getSsid(), label("Client: ").getText());
		assertEquals("Soft AP: " + mockWifi.getSoftAp().getSsid(), label("Soft AP: ").getText());

		mockWifi.setCurrentAp(null);
		mockWifi.setState(WifiState.STARTED);
		assertEquals("Client: Not joined", label("Client: ").getText());
		assertEquals("Soft AP: Disabled", label("Soft AP: ").getText());
	}

	/**
	 * Runs the action on the event thread and waits for the dialog it opens.
	 */
	private static ApDialog open(Runnable action) throws Exception {
		// invokeLater is used because the modal dialog blocks the action until it closes. Polling
		// gives up after 100 × 50 ms, or 5 s.
		SwingUtilities.invokeLater(action);
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof ApDialog && window.isShowing()) {
					return (ApDialog) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * Types the values into the first fields of the dialog, then clicks a button.
	 */
	private static void fillAndClick(ApDialog dialog, String button, String... values) throws Exception {
		onEdt(() -> {
			List<JTextField> fields = new ArrayList<JTextField>();
			collect(dialog, JTextField.class, fields);
			for (int i = 0; i < values.length; i++) {
				fields.get(i).setText(values[i]);
			}
		});
		onEdt(find(dialog, AbstractButton.class, button)::doClick);
		// OK and Cancel both dispose the dialog, so it must no longer be displayable.
		assertFalse(dialog.isDisplayable());
	}

	/**
	 * @return A mouse press on a row of the table, with that click count.
	 */
	private static Runnable rowPress(int row, int clickCount) {
		return () -> {
			JTable table = find(frame, JTable.class, null);
			Rectangle cell = table.getCellRect(row, 0, true);
			// The press lands one pixel inside the cell; the click count decides between select
			// and edit.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, cell.x + 1, cell.y + 1, clickCount, false, MouseEvent.BUTTON1));
		};
	}

	/**
	 * @return The window's button of that text.
	 */
	private static AbstractButton button(String text) {
		return find(frame, AbstractButton.class, text);
	}

	/**
	 * @return The window's label that starts with the prefix.
	 */
	private static JLabel label(String prefix) {
		List<JLabel> labels = new ArrayList<JLabel>();
		collect(frame, JLabel.class, labels);
		for (JLabel label : labels) {
			if (label.getText().startsWith(prefix)) {
				return label;
			}
		}
		throw new AssertionError(prefix);
	}

	/**
	 * @return The first component of that type, and that text when one is given.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		collect(container, type, found);
		for (T each : found) {
			// A text is only cast and compared for buttons, so pass null for any other type.
			if (text == null || text.equals(((AbstractButton) each).getText())) {
				return each;
			}
		}
		throw new AssertionError(type + " " + text);
	}

	/**
	 * Adds the components of that type below the container.
	 */
	private static <T extends Component> void collect(Container container, Class<T> type, List<T> found) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			// The search is depth-first, so "first" means first in this order.
			if (child instanceof Container) {
				collect((Container) child, type, found);
			}
		}
	}

	/**
	 * Runs on the event thread and waits.
	 */
	private static void onEdt(Runnable runnable) throws Exception {
		// invokeAndWait must not be called from the event thread itself.
		SwingUtilities.invokeAndWait(runnable);
	}
}
