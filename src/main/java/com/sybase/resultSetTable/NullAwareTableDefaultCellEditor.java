package com.sybase.resultSetTable;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 *  <p>The default cell editor of a NullAwareTable.  A NULL value is edited as
 *  empty text and the value returned is never null (the table model turns
 *  empty text into NULL or DEFAULT itself).  In a text field, Enter and Tab are
 *  left to the table, which finishes the row and asks the host to save it, or
 *  moves the editor to the next column.</p>
 */
class NullAwareTableDefaultCellEditor extends DefaultCellEditor {
	/**
	 *  An editor on a text field that leaves Tab to the table.
	 */
	NullAwareTableDefaultCellEditor() {
		this(new JTextField() {
			public boolean isManagingFocus() {
				return true;
			}
		});
	}

	/**
	 *  An editor on the given text field.
	 *
	 * @param  textField  the text field
	 */
	NullAwareTableDefaultCellEditor(JTextField textField) {
		super(textField);
		textField.removeActionListener(delegate);
	}

	/**
	 *  An editor on the given check box.
	 *
	 * @param  checkBox  the check box
	 */
	NullAwareTableDefaultCellEditor(JCheckBox checkBox) {
		super(checkBox);
	}

	/**
	 *  Returns the edited value; empty text, never null.
	 */
	public Object getCellEditorValue() {
		Object value = super.getCellEditorValue();
		return value == null ? "" : value;
	}
}
