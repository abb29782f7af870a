package com.sybase.resultSetTable;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 *  <p>Table cell renderer for BIT columns: a centered check box, checked for
 *  true, a non-zero number or the text "true" or "1".</p>
 */
class BooleanRenderer extends JCheckBox implements TableCellRenderer {
	private static final Border _noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	/**
	 *  Creates the renderer.
	 */
	BooleanRenderer() {
		super();
		setHorizontalAlignment(JCheckBox.CENTER);
		setBorderPainted(true);
	}

	/**
	 *  Returns the check box showing the value.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		boolean checked;
		if (value instanceof Boolean) {
			checked = ((Boolean) value).booleanValue();
		} else if (value instanceof Number) {
			checked = ((Number) value).intValue() != 0;
		} else {
			checked = value != null && (value.toString().trim().equalsIgnoreCase("true") || value.toString().trim().equals("1"));
		}
		setSelected(checked);
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : _noFocusBorder);
		return this;
	}
}
