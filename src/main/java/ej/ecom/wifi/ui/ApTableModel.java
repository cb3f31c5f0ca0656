package ej.ecom.wifi.ui;

import ej.ecom.wifi.mock.MockAP;
import ej.ecom.wifi.mock.MockWifi;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Shows the SSID of each configured access point, one row each, in list order.
 */
@SuppressWarnings("serial")
public class ApTableModel extends AbstractTableModel {

	/**
	 * Rows come from the mock's list on every call; the model keeps no rows of its own.
	 */
	private final MockWifi mockWifi;

	/**
	 * Create the model.
	 * 
	 * @param mockWifi
	 *            The mock whose access points are shown.
	 */
	public ApTableModel(MockWifi mockWifi) {
		this.mockWifi = mockWifi;
	}

	@Override
	public int getRowCount() {
		return this.mockWifi.getMockAPList().size();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int column) {
		return "SSID";
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return this.mockWifi.getMockAPList().get(rowIndex).getSsid();
	}

	/**
	 * Adds an access point at the end of the list.
	 * 
	 * @param ap
	 *            The new access point.
	 */
	public void add(MockAP ap) {
		ArrayList<MockAP> list = this.mockWifi.getMockAPList();
		list.add(ap);
		// The list grows before the event, so the new row is the last index: a list of 2 becomes 3
		// and row 2 is reported.
		fireTableRowsInserted(list.size() - 1, list.size() - 1);
	}

	/**
	 * Refreshes the row of an access point that was changed.
	 * 
	 * @param ap
	 *            The changed access point.
	 */
	public void update(MockAP ap) {
		// The row is looked up with indexOf, so the access point must already be in the list.
		int row = this.mockWifi.getMockAPList().indexOf(ap);
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Removes an access point from the list.
	 * 
	 * @param row
	 *            Its row.
	 */
	public void remove(int row) {
		// The list shrinks before the event, so listeners see the new row count.
		this.mockWifi.getMockAPList().remove(row);
		fireTableRowsDeleted(row, row);
	}
}
