/*
 * Renders diagnosis table cells. Embedded chart panels are returned as their own components,
 * header values are unwrapped and drawn bold, negative responses are red, and rows get alternating
 * white and light gray backgrounds. When the renderer belongs to a DuSubtab, the stripe pattern
 * flips after that subtab's chart row.
 */
package com.valsato.ebike.custom;

import com.valsato.beds.gui.panels.diagnostictab.subtab.AbstractDiagnosticSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.DuSubtab;
import com.valsato.beds.service.tableEvaluator.impl.THead;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.PnTableWithChartImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class DiagnosisTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * Null when the no-argument constructor is used; then the stripes never flip.
	 */
	private AbstractDiagnosticSubtab subtab;

	public DiagnosisTableCellRenderer() {
		super();
	}

	public DiagnosisTableCellRenderer(AbstractDiagnosticSubtab tab) {
		super();
		subtab = tab;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// A chart panel is used directly as the cell component and skips all styling below.
		if (value instanceof PnTableWithChartImpl) {
			return (JPanel) value;
		}

		boolean isHead = false;
		if (value instanceof THead) {
			isHead = true;
			value = ((THead) value).getValue();
		}
		JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		cell.setName("lblCell");
		if (value instanceof ComplexResponse) {
			// Red only for a negative response whose text does not contain the not-available
			// marker.
			if (!((ComplexResponse) value).isPositive()
					&& !value.toString().contains(
							Constants.DISPLAY_VALUE_NOT_AVAILABLE)) {
				cell.setForeground(Color.RED);
			} else {
				cell.setForeground(Color.BLACK);
			}
			cell.setText(((ComplexResponse) value).toString());
		} else {
			cell.setForeground(Color.BLACK);
			cell.setText(value != null ? value.toString() : "");
		}

		if (!isSelected) {
			DuSubtab duSubTab = null;
			if (subtab != null && subtab instanceof DuSubtab) {
				duSubTab = (DuSubtab) subtab;
			}
			// Rows after the chart row use the opposite parity. For example, with chart row 3, row
			// 3 is light gray, row 4 is also light gray and row 5 is white.
			if (duSubTab != null && row > duSubTab.getRowWithChart()) {
				cell.setBackground(row % 2 == 0 ? Color.LIGHT_GRAY : Color.WHITE);
			} else {
				cell.setBackground(row % 2 == 0 ? Color.WHITE : Color.LIGHT_GRAY);
			}
		}

		cell.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Only the first column gets a font: bold for headers, and for other rows the default font
		// with a 35 pixel left indent.
		if (column == 0) {
			if (isHead) {
				cell.setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD));
			} else {
				cell.setFont(EBikeApplicationPanel.DEFAULT_FONT);
				cell.setBorder(new EmptyBorder(5, 35, 5, 5));
			}
		}
		return cell;
	}
}
