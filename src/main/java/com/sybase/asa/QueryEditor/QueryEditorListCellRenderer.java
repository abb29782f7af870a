package com.sybase.asa.QueryEditor;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Renders list entries with an icon showing whether a column is computed.
 */
public class QueryEditorListCellRenderer extends JLabel implements ListCellRenderer
{
    protected static Border noFocusBorder;

    public QueryEditorListCellRenderer() {
        setOpaque(true);
        setBorder(new EmptyBorder(1, 1, 1, 1));
    }

    public Component getListCellRendererComponent(
	JList list,
	Object value,            // value to display
	int index,               // cell index
	boolean isSelected,      // is the cell selected
	boolean cellHasFocus)    // the list and the cell have the focus
    {
	if (value instanceof ColumnModel) {
	    ColumnModel cm = (ColumnModel)value;
	    if (cm.isComputed()) {
		setIcon(QueryEditor.COMPUTED_ICON);
	    } else {
		setIcon(QueryEditor.COLUMN_ICON);
	    }
	} else {
	    setIcon(QueryEditor.COLUMN_ICON);
	}
	setText(value.toString());

	if (isSelected) {
	    setBackground(list.getSelectionBackground());
	    setForeground(list.getSelectionForeground());
	} else {
	    setBackground(list.getBackground());
	    setForeground(list.getForeground());
	}

	setEnabled(list.isEnabled());
	setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
	setFont(list.getFont());
	return this;
    }
}
