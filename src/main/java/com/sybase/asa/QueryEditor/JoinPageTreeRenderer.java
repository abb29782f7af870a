/*
 * Renders each join tree node with a tooltip holding the join statement of the owning page's
 * current model.
 */
package com.sybase.asa.QueryEditor;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

final class JoinPageTreeRenderer extends DefaultTreeCellRenderer
{
    private final JoinPage owner;

    public final Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded , boolean leaf , int row, boolean hasFocus )
    {
        super.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, hasFocus );

        setToolTipText( QueryEditor.toHTML( ( (JoinModel)owner._treeTable.getTreeTableModel() ).getJoinStatement() ) );
        // The root row and any non-leaf node get the join icon, while other leaves keep the
        // default leaf icon.
        if (leaf  && row != 0 )
        {
        }
        else
            setIcon( QueryEditor.JOINED_TABLE_ICON );
        return this;
    }

    JoinPageTreeRenderer(JoinPage page)
    {
        owner = page;
    }

}
