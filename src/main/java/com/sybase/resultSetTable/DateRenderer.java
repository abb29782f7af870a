package com.sybase.resultSetTable;

import java.text.DateFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows values right-aligned in the default locale's date-only format, so any time-of-day part is
 * not shown.
 */
class DateRenderer extends DefaultTableCellRenderer {
	DateFormat formatter;

	DateRenderer() {
		super();
		formatter = DateFormat.getDateInstance();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public void setValue(Object value) {
		// Format the value as a date.
		try {
			// format throws IllegalArgumentException for values that are neither dates nor
			// numbers; value is non-null in the catch because null never reaches format.
			setText((value == null) ? "" : formatter.format(value));
		}
		catch (IllegalArgumentException e) {
			// Default to generic display. This happens when the value
			// cannot be formatted as a date.
			setText(value.toString());
		}
	}
}
