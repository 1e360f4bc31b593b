package com.valsato.ebike.custom;

import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.gui.EBikeApplicationPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class is used to represent cell content that contains text that cannot
 * fit into one grid without disturbing the table appearance.
 * This class calculates the height and the width of the cells and it accommodates the
 * text in a way that bettery suits the available content space.
 */
public class WordWrapCellRenderer extends JTextArea implements TableCellRenderer {

    private static final long serialVersionUID = -3788536252477784006L;

    private static final int MIN_RIGHT_BORDER = 3;
    private static final int RIGHT_BORDER_OFFSET_NO_SCROLLBAR = 4;

    private final transient MultilineTextCalculator multilineTextCalculator;

    /**
     * Contains all the current cell sizes for a specific {@link JTable}. It has
     * to be a member of {@link WordWrapCellRenderer} since we iterate through all
     * the cells in this class to find the maximum height in a row.
     *
     */
    private final transient Map<JTable, Map<Object, Map<Object, Integer>>> cellSizes = new HashMap<>();

    /**
     * Constructor of {@link WordWrapCellRenderer}
     */
    public WordWrapCellRenderer() {
        multilineTextCalculator = new MultilineTextCalculator();
		setLineWrap(true);
		setWrapStyleWord(true);

		setFont(EBikeApplicationPanel.DEFAULT_FONT);
    }

    /**
     * The value must be a ComplexResponse, a String or null. Any other type fails the String cast
     * below.
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, boolean isSelected, final boolean hasFocus, final int row,
    		final int column) {
        //Fetch the content
        final String cellText;

        if (value instanceof ComplexResponse) {
            cellText = ((ComplexResponse) value).toString();
        } else {
            cellText = (String) value;
        }

        setText(cellText);

        int rightBorder = MIN_RIGHT_BORDER;
        // modify the right border only for last column and if the table is scrollable with vertical scrollbar
        if (column == (table.getColumnCount() - 1) && table.getParent().getParent() instanceof JScrollPane) {
            JScrollPane parent = (JScrollPane) table.getParent().getParent();
            if (!parent.getVerticalScrollBar().isShowing()) {
                // vertical scrollbar is present but is not currently shown, adjust the border to fit the table
                rightBorder = Integer.max(MIN_RIGHT_BORDER, parent.getVerticalScrollBar().getBounds().width - RIGHT_BORDER_OFFSET_NO_SCROLLBAR);
            }
        }
        setBorder(new EmptyBorder(MIN_RIGHT_BORDER, MIN_RIGHT_BORDER, MIN_RIGHT_BORDER, rightBorder));

		// Text and border must be set before this call, because the height calculation reads
		// getText() and getInsets().
		setTableSize(table, column, row);
		setForegroundColor(value);
        // Set background color of the cell
        if (!isSelected) {
            // set grey or white for each other respectve row starting with white
            setBackground(row % 2 == 0 ? Color.WHITE : Color.LIGHT_GRAY);
        }

        return this;
    }
    
	/**
	 * The usable width is the column width minus the left and right insets, e.g. 200 - 3 - 3 =
	 * 194. Null or empty text gives 0 and leaves the row count from the previously rendered cell.
	 */
	private int calculateHeightAndSetRows(final JTable table, final int column) {
		//Now calculate hight and set the numbers of rows
		final TableColumnModel columnModel = table.getColumnModel();

		final Insets insets = getInsets();
		final int width = columnModel.getColumn(column).getWidth() - insets.left - insets.right;

		int height = 0;
		final String text = getText();
		if(text != null && !text.isEmpty()) {
			multilineTextCalculator.doCalculation(text, getFontMetrics(getFont()), width);
			setRows(multilineTextCalculator.getLineCount());
			height = multilineTextCalculator.getHeight() + insets.bottom + insets.top;
		}
		return height;
	}
    
	private void setTableSize(final JTable table, final int column, final int row) {
        // Calculate height of the cell
		int preferredHeight = calculateHeightAndSetRows(table, column);

        // Save cell calculations to our cellSizes map
        addSize(table, row, column, preferredHeight);

        // The row height is the maximum cached height over every wrapping column of the row, not
        // just this cell's height.
        preferredHeight = findTotalMaximumRowSize(table, row);

        // If the current height of the row does not fit for this cell then we have to re-size it
        if (preferredHeight != table.getRowHeight(row)) {
            table.setRowHeight(row, preferredHeight);
        }
	}
    
    /**
     * Saves a cell size in a cache for later use.
     *
     * @param table  - {@link JTable} the table of the cell
     * @param row    - row of the cell
     * @param column - column of the cell
     * @param height - the calculated height of the cell
     */
    private void addSize(final JTable table, final int row, final int column, final int height) {
        // The cache is keyed table -> row -> column, with boxed ints as keys. A new height for the
        // same cell overwrites the old one.
        Map<Object, Map<Object, Integer>> rowsMap = cellSizes.get(table);
        if (rowsMap == null) {
            cellSizes.put(table, rowsMap = new HashMap<>());
        }

        Map<Object, Integer> rowHeightsMap = rowsMap.get(row);
        if (rowHeightsMap == null) {
            rowsMap.put(row, rowHeightsMap = new HashMap<>());
        }

        rowHeightsMap.put(column, height);
    }

    /**
     * Finds the maximum required height of the row.
     * Note that we should iterate the whole table and find the maximum height for all the requried cells.
     *
     * @param table - {@link JTable} the given table to check
     * @param row   - The row for which we have to find the maximum
     */
    private int findTotalMaximumRowSize(final JTable table, final int row) {
        int maxHeight = 0;
        for (final Enumeration<TableColumn> columns = table.getColumnModel().getColumns(); columns.hasMoreElements();) {
            final TableColumn tc = columns.nextElement();
            final TableCellRenderer cellRenderer = tc.getCellRenderer();
            // Only renderers installed on a TableColumn are seen here. A renderer set as the
            // table's default returns null from getCellRenderer and is skipped. Each instance
            // keeps its own cache.
            if (!(cellRenderer instanceof WordWrapCellRenderer)) {
                continue;
            }
            final WordWrapCellRenderer wordWrapCellRenderer = (WordWrapCellRenderer) cellRenderer;
            final int preferredSize = wordWrapCellRenderer.findPreferredRowSize(table, row);
            maxHeight = Math.max(maxHeight, preferredSize);
        }
        return maxHeight;
    }

    /**
     * Finds the maximum size for a row on a given {@link JTable}.
     * If the size hasn't been calculated yet it returns 0. Otherwise
     * it returns the largest cached cell height, but at least the default
     * table row height {@link JTable#getRowHeight()}
     *
     * @param table - {@link JTable} the given table to check
     * @param row   - The row for which we have to find the size to return
     */
    private int findPreferredRowSize(final JTable table, final int row) {
        final Map<Object, Map<Object, Integer>> rows = cellSizes.get(table);
        if (rows == null) {
            return 0;
        }
        final Map<Object, Integer> rowHeights = rows.get(row);
        if (rowHeights == null) {
            return 0;
        }

        // The result is floored at the table's default row height. With a default of 16 and cached
        // heights 12 and 40 the result is 40; with only 10 cached it is 16.
        int preferredHeight = table.getRowHeight();
        for(final Map.Entry<Object, Integer> entry : rowHeights.entrySet()) {
            final int cellHeight = entry.getValue();
            if (cellHeight > preferredHeight) {
                preferredHeight = cellHeight;
            }
        }

        return preferredHeight;
    }
    
    /**
     * Sets the foreground color of the cell.
     * Sets black color if the response is positive or red color otherwise
     */
    private void setForegroundColor(final Object value) {
        // Values that are not a ComplexResponse are shown in black.
        if (value instanceof ComplexResponse) {
            if (((ComplexResponse) value).isPositive()) {
            	setForeground(Color.BLACK);
            } else {
            	setForeground(Color.RED);
            }
        } else {
            setForeground(Color.BLACK);
        }
    }
}
