/*
 * Renders error code table cells with alternating row backgrounds and a red negative-response
 * marker in column 1. Real error descriptions in column 2 also get a localized tooltip, looked up
 * from the code in column 0 of the same row.
 */
package com.valsato.ebike.custom;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.awt.Color;
import java.awt.Component;
import java.util.MissingResourceException;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorCodeTableCellRenderer extends DefaultTableCellRenderer {
	
	private static final Logger LOGGER = LoggerFactory
			.getLogger(ErrorCodeTableCellRenderer.class);
	private static final long serialVersionUID = 1L;
	
	private final transient Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();
	
	public ErrorCodeTableCellRenderer() {
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		cell.setName("lblCell");
		
		boolean isErrorDescription = false;
		// Column 2 holds the description, and only that column can get a tooltip.
		if (column == 2) {
			isErrorDescription = true;
		}
		if(isErrorDescription){
			// No tooltip for empty cells, the no-error text or the negative-response text.
			if(value != null && !value.equals(bundle.getString("EBikeServiceTab.ErrorCodeTable.NO_ERROR")) &&
					!value.equals(bundle.getString("EBikeServiceTab.NEGATIVE_RESPONSE"))){
				//Load tooltips
				StringBuilder key = new StringBuilder();
				// Drops the first two characters of the column 0 value before building the key.
				String cellText = table.getValueAt(row, 0).toString().substring(2);
				
				// The prefix chooses the component: 01 is DU, 4 is HMI, 02 is BMS, and any other
				// code gets no prefix. For example, code text 0105 gives the key
				// ErrorManagerConfiguration.DU.0105.activity.
				if (cellText.startsWith("01")) {
					key.append("ErrorManagerConfiguration.DU.");
				} else if (cellText.startsWith("4")) {
					key.append("ErrorManagerConfiguration.HMI.");
				} else if (cellText.startsWith("02")) {
					key.append("ErrorManagerConfiguration.BMS.");
				}
				
				key.append(cellText);
				key.append(".activity");
				try {
					String toolTipText = bundle.getString(key.toString());
					cell.setToolTipText(toolTipText);
				} catch (MissingResourceException e) {
					LOGGER.error("error loading language string", e);
					cell.setToolTipText(null);
				}
			}else{
				cell.setToolTipText(null);
			}
		}else{
			// Cleared on every other column because DefaultTableCellRenderer reuses one component
			// for all cells.
			cell.setToolTipText(null);
			cell.setForeground(Color.BLACK);
		}
		
		if (column == 1) {

			// set the color of the label
			// consider null values, because the table gets recreated when
			// it
			// is now known
			if (value != null && value.toString().equals(bundle.getString("EBikeServiceTab.NEGATIVE_RESPONSE"))) {
				cell.setForeground(Color.RED);
			} else {
				cell.setForeground(Color.BLACK);
			}
		}
		if (!isSelected) {
			cell.setBackground(row % 2 == 0 ? Color.WHITE : Color.LIGHT_GRAY);

		}

		cell.setBorder(new EmptyBorder(5, 5, 5, 5));

		return cell;
	}
}
