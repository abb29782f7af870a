/*
 * Draws each node of the query editor's tree by letting the default Swing renderer set up the
 * label first, then overriding the icon and text for primary-key nodes, for non-leaf nodes whose
 * text is the alias of a table with a full name starting with "(", and for nodes holding a
 * ColumnModel. Table lookups go through the parent form's model, which destroy releases.
 */
package com.sybase.asa.QueryEditor;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class QueryEditorTreeCellRenderer extends DefaultTreeCellRenderer
{
	private QueryEditor __parentForm = null;

	QueryEditorTreeCellRenderer(QueryEditor parentForm)
	{
		__parentForm = parentForm;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof QueryEditorMutableTreeNode
				&& ((QueryEditorMutableTreeNode) value).isPrimaryKey())
		{
			// The disabled icon is set as well, so the key icon still shows when the tree is
			// disabled.
			setDisabledIcon(QueryEditor.PRIMARY_KEY_ICON);
			setIcon(QueryEditor.PRIMARY_KEY_ICON);
		}
		else if (leaf == false && value != null && value.toString() != null)
		{
			TableModel selectedTable = __parentForm._model.getTableFromAlias(value.toString());
			if (selectedTable != null)
				if (selectedTable.getFullName().startsWith("("))
					setIcon(QueryEditor.QUERY_EDITOR_ICON);
		}

		// The cast assumes every value is a DefaultMutableTreeNode. A column node gets its icon
		// here even after the branches above, and an empty alias falls back to the column name.
		if (((DefaultMutableTreeNode) value).getUserObject() instanceof ColumnModel)
		{
			ColumnModel col = (ColumnModel) ((DefaultMutableTreeNode) value).getUserObject();
			if (col.isComputed())
				setIcon(QueryEditor.COMPUTED_ICON);
			else
				setIcon(QueryEditor.COLUMN_ICON);

			if (col.getAlias().length() > 0)
				setText(col.getAlias());
			else
				setText(col.getName());
		}
		else
			setText(value.toString());
		return this;
	}

	void destroy()
	{
		__parentForm = null;

		removeNotify();
	}
}
