package com.sybase.asa.common;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A DefaultTableCellRenderer with less overhead: property change
 * notifications, repaint and invalidate are no-ops.
 */

public class FastCellRenderer extends DefaultTableCellRenderer {


	/**
	 * Override since we don't want to send our parents a message.
	 * @see javax.swing.JComponent#firePropertyChange
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    }

	/**
	 * Lets the default renderer configure this component and returns it.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass sets the text, colours and border on this component; the same instance is
		// reused for every cell.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		return this;
	}

	/**
	 * Only the UI delegate paints, so no border or children are drawn.
	 */
	public void paint(Graphics g) {
		ui.update(g, this);
	}

	/**
	 * Overridden as a no-op to save overhead.
	 */
	public void repaint() {
    }

	/**
	 * Overridden as a no-op to save overhead.
	 */
	public void invalidate() {
    }
}
