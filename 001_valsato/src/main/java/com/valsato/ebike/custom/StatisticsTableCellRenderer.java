/*
 * Renders statistics table cells as labels with alternating row backgrounds, padded borders and
 * red text for negative responses. Values in a table whose first column is the
 * diagnostic-parameter header also get the default font and a deeper indent.
 * getTableCellRendererComponent sets each of these properties on every call because the same label
 * is reused for all cells.
 */
package com.valsato.ebike.custom;

import com.valsato.beds.gui.panels.diagnostictab.subtab.AbstractDiagnosticSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.DuSubtab;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.gui.EBikeApplicationPanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class StatisticsTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

	private final transient Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();

	private final AbstractDiagnosticSubtab subtab;

	public StatisticsTableCellRenderer(AbstractDiagnosticSubtab tab) {
		super();
		this.subtab = tab;
	}

	/**
	 * Null values and text containing DISPLAY_VALUE_NOT_AVAILABLE are never flagged. Otherwise a
	 * negative ComplexResponse, or any text containing the localized negative-response string,
	 * counts as invalid.
	 */
	public boolean isInvalidResponse(Object value) {
		if (value == null || value.toString().contains(Constants.DISPLAY_VALUE_NOT_AVAILABLE)) {
			return false;
		} else {
			return ((value instanceof ComplexResponse && ((ComplexResponse) value).isNegative())
					|| value.toString().contains(bundle.getString("EBikeServiceTab.NEGATIVE_RESPONSE")));
		}
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		final JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
				column);
		cell.setName("lblCell");
		if (!isSelected) {
            DuSubtab duSubtab = null;
            if (this.subtab != null && (this.subtab instanceof DuSubtab)) {
    		    duSubtab = (DuSubtab) this.subtab;
            }
            if (duSubtab != null) {
                // Parity is shifted by the subtab's getRowWithChart value: with 1 there, row 0
                // gives 1 and is light gray, and row 1 gives 2 and is white.
                if ((duSubtab.getRowWithChart() + row) % 2 == 0) {
                    cell.setBackground(Color.WHITE);
                } else {
                    cell.setBackground(Color.LIGHT_GRAY);
                }
            } else {
                // Without a DuSubtab, row 0 starts light gray, the reverse of a DuSubtab whose
                // getRowWithChart is 0.
                if (row % 2 == 0) {
                    cell.setBackground(Color.LIGHT_GRAY);
                } else {
                    cell.setBackground(Color.WHITE);
                }
            }
		}
		// The border is reset on every call so that a 35-pixel indent from a previous cell does
		// not carry over to this one.
		cell.setBorder(new EmptyBorder(5, 5, 5, 5));
		if (table.getColumnName(0).equals(bundle.getString("EBikeServiceTab.DiagnosticTable.Column.DIAGNOSTIC_PARAMETER"))) {
			if (value != null) {
				cell.setFont(EBikeApplicationPanel.DEFAULT_FONT);
				cell.setBorder(new EmptyBorder(5, 35, 5, 5));
			}
		}
		if (isInvalidResponse(value)) {
			cell.setForeground(Color.RED);
		} else {
			cell.setForeground(Color.BLACK);
		}
		return cell;
	}
}
