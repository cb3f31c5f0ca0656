/*
 * Shows and edits a MockWifi's simulated Wi-Fi setup in a Swing window: its hardware capability,
 * its list of access points, and which soft AP and client network are active. The frame observes
 * the MockWifi and rebuilds the capability drop-down and both status labels in update, once at
 * construction and again on each notification. The table, the New/Edit/Delete buttons and every
 * ApDialog share one ApTableModel. Edit and double-click use the selected table row as an index
 * into mockWifi.getMockAPList(), so they rely on the rows being in that list's order. When the HIL
 * stop listener fires, the frame disposes itself.
 */
package ej.ecom.wifi.ui;

import com.is2t.hil.HIL;
import com.is2t.hil.StopListener;

import ej.ecom.wifi.mock.MockAP;
import ej.ecom.wifi.mock.MockWifi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

@SuppressWarnings("serial")
public class WifiFrame extends JFrame implements Observer {

	/**
	 * Text fragments for the status labels. CLIENT and SOFT_AP are prefixes joined to a status or
	 * an SSID, so SOFT_AP + DISABLED reads "Soft AP: Disabled".
	 */
	private static final String NOT_JOINED = "Not joined";

	private static final String DISABLED = "Disabled";

	private static final String CLIENT = "Client: ";

	private static final String SOFT_AP = "Soft AP: ";

	/**
	 * Status label for the soft AP. update hides it when the capability is 2.
	 */
	private final JLabel softAP;

	/**
	 * Status label for the client connection. update hides it when the capability is 3.
	 */
	private final JLabel client;

	private final CababilityDropDown capabilityDropDown;

	private final MockWifi mockWifi;

	/**
	 * The same model is handed to every ApDialog, and Delete removes rows through it, so all edits
	 * go through one table model.
	 */
	private final ApTableModel apTableModel;

	/**
	 * Launch the application.
	 */
	public static void start(final MockWifi mockWifi) {
		// The instance is not kept here, because the constructor itself packs and shows the frame.
		new WifiFrame(mockWifi);
	}

	/**
	 * Create the frame.
	 */
	public WifiFrame(final MockWifi mockWifi) {
		// Registered first so that stopping the HIL simulation disposes this window.
		HIL.getInstance().addStopListener(new StopListener() {			
			@Override
			public void stop(boolean isEvalVersion) {
				WifiFrame.this.dispose();
			}
		});
		
		this.mockWifi = mockWifi;
		
		try {
			// If the system look and feel can't be set, the stack trace is printed and the frame
			// is built with the default look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e1) {
			e1.printStackTrace();
		}
		
		setTitle("Wi-Fi configuration");

		this.softAP = new JLabel(SOFT_AP + DISABLED);
		
		this.client = new JLabel(CLIENT + DISABLED);
		
		JLabel lblCapabilities = new JLabel("Hardware capability");
		
		this.capabilityDropDown = new CababilityDropDown(mockWifi);

		JLabel lblTable = new JLabel("Available Wi-Fi access points:");

		this.apTableModel = new ApTableModel(mockWifi);
		final JTable apListTable = new JTable(this.apTableModel);
		// Single selection makes getSelectedRow name exactly one access point for Edit, Delete and
		// double-click.
		apListTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		apListTable.setShowVerticalLines(false);
		JScrollPane apListScrollPane = new JScrollPane(apListTable);

		JButton btnNew = new JButton("New");
		btnNew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Passes null where Edit passes the selected MockAP.
				new ApDialog(WifiFrame.this, null, WifiFrame.this.apTableModel).setVisible(true);
			}
		});

		final JButton btnEdit = new JButton("Edit");
		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int selectedRow = apListTable.getSelectedRow();
				// getSelectedRow returns -1 when nothing is selected, so the click is then
				// ignored.
				if (selectedRow >= 0) {
					MockAP ap = mockWifi.getMockAPList().get(selectedRow);
					new ApDialog(WifiFrame.this, ap, WifiFrame.this.apTableModel).setVisible(true);
				}
			}
		});
		// Starts disabled because no row is selected yet. The table's mouse listener enables it.
		btnEdit.setEnabled(false);

		final JButton buttonDelete = new JButton("Delete");
		buttonDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				int selectedRow = apListTable.getSelectedRow();
				if (selectedRow >= 0) {
					// Removal goes through the shared model by row index, not through the MockWifi
					// list directly.
					WifiFrame.this.apTableModel.remove(selectedRow);
				}
			}
		});
		buttonDelete.setEnabled(false);

		apListTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				// The listener is attached only to apListTable, so the cast holds.
				JTable table = (JTable) mouseEvent.getSource();
				int selectedRow = table.getSelectedRow();

				updateButtons(selectedRow);
				
				// A double-click on a selected row opens the same edit dialog as the Edit button.
				if (mouseEvent.getClickCount() == 2 && selectedRow != -1) {
					MockAP ap = mockWifi.getMockAPList().get(selectedRow);
					new ApDialog(WifiFrame.this, ap, WifiFrame.this.apTableModel).setVisible(true);
				}
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				// Runs the press handling again once the click completes, with that event's click
				// count.
				this.mousePressed(e);
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				// The selection may have changed by the time the button is released, so the
				// buttons are synced again.
				updateButtons(((JTable) e.getSource()).getSelectedRow());
			}
			
			// Edit and Delete are enabled exactly when a row is selected, since -1 means no
			// selection.
			private void updateButtons(int selectedRow) {
				if (selectedRow == -1) {
					buttonDelete.setEnabled(false);
					btnEdit.setEnabled(false);
				}
				else {
					buttonDelete.setEnabled(true);
					btnEdit.setEnabled(true);	
				}
			}
		});
		
		JButton btnSaveSettings = new JButton("Save");
		btnSaveSettings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Save asks the mock to write its properties. Nothing in the frame changes.
				WifiFrame.this.mockWifi.saveProperties();
			}
		});
		
		JPanel panel = new JPanel();
		GroupLayout groupLayout = new GroupLayout(panel);
		panel.setLayout(groupLayout);
		setContentPane(panel);
		// Horizontally: the capability row, the table label and table on the left with a column of
		// equal-width buttons on the right, then the two status labels side by side.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addGroup(groupLayout.createSequentialGroup()
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
									.addGroup(groupLayout.createSequentialGroup()
										.addComponent(lblCapabilities, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(ComponentPlacement.RELATED)
										.addComponent(capabilityDropDown, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE))
									.addComponent(lblTable, GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE)
									.addComponent(apListScrollPane, GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE))
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
									.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
										.addComponent(btnNew, GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE)
										.addComponent(btnSaveSettings, Alignment.LEADING, 0, 0, Short.MAX_VALUE)
										.addComponent(buttonDelete, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(btnEdit, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE))))
							.addGroup(groupLayout.createSequentialGroup()
								.addComponent(this.softAP, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
								.addGap(10)
								.addComponent(this.client, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)))
						.addContainerGap())
				);
		// Vertically: the capability row, then the status labels, then the buttons offset 55 down
		// beside the table label and a table 255 high. A flexible gap pushes Save to the bottom.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(this.capabilityDropDown, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGroup(groupLayout.createSequentialGroup()
								.addGap(3)
								.addComponent(lblCapabilities)))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(this.softAP)
							.addComponent(this.client))
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
							.addGroup(groupLayout.createSequentialGroup()
								.addGap(55)
								.addComponent(btnNew)
								.addGap(18)
								.addComponent(btnEdit)
								.addGap(18)
								.addComponent(buttonDelete)
								.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(btnSaveSettings))
							.addGroup(groupLayout.createSequentialGroup()
								.addGap(18)
								.addComponent(lblTable, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(apListScrollPane, GroupLayout.PREFERRED_SIZE, 255, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(10, Short.MAX_VALUE))
				);
		// Calling update(null, null) fills the widgets from the current state right away. update
		// ignores its arguments and reads everything from mockWifi.
		mockWifi.addObserver(this);
		update(null, null);
		
		// Sizes the frame to the laid-out components once everything has been added, then centres
		// and shows it.
		pack();
		setLocationRelativeTo(null);		
		setVisible(true);
	}

	@Override
	public void update(Observable o, Object arg) {
		MockAP currentAp = this.mockWifi.getCurrentAp();
		int capability = this.mockWifi.getCapability();

		// The capability value is used directly as the drop-down index, so it has to be a valid
		// index of CababilityDropDown.
		this.capabilityDropDown.setSelectedIndex(capability);
		
		switch (capability) {
		case 2: // soft AP label hidden
			this.softAP.setVisible(false);
			this.client.setVisible(true);
			break;
		case 3: // client label hidden
			this.softAP.setVisible(true);
			this.client.setVisible(false);
			break;
		default:
			this.softAP.setVisible(true);
			this.client.setVisible(true);
			break;
		}

		// Both texts are reset before the state switch so any part the state doesn't cover shows
		// its default. For example, in state CLIENT the soft AP label stays "Soft AP: Disabled".
		this.softAP.setText(SOFT_AP + DISABLED);
		this.client.setText(CLIENT + NOT_JOINED);
		
		switch (this.mockWifi.getState()) {
			case BOTH:
				updateClient(currentAp);
				updateSoftAp();
				break;
			case CLIENT:
				updateClient(currentAp);
				break;
			case SOFTAP:
				updateSoftAp();
				break;
			default:
				break;
		}
	}

	private void updateSoftAp() {
		// Reads the soft AP from the mock on each call. A null soft AP shows as "Soft AP:
		// Disabled".
		MockAP currentSoftAp = this.mockWifi.getSoftAp();							
		if (currentSoftAp != null) {
			this.softAP.setText(SOFT_AP + currentSoftAp.getSsid());
		}
		else {		
			this.softAP.setText(SOFT_AP + DISABLED);			
		}
	}	


	/**
	 * Uses the AP that update already read. A null AP means not joined, which gives "Client: Not
	 * joined".
	 */
	private void updateClient(MockAP currentAp) {
		if (currentAp != null) {
			this.client.setText(CLIENT + currentAp.getSsid());
		}
		else {
			this.client.setText(CLIENT + NOT_JOINED);
		}
	}
}
