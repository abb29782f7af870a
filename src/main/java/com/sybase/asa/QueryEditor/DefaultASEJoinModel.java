package com.sybase.asa.QueryEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * Join tree for ASE queries. Each child of the root starts a chain of JoinNodes linked through
 * child 0. Each node has a left and a right side (a TableModel or a nested JoinModel), a join type
 * and a condition. An empty table name marks an unused side.
 */
public class DefaultASEJoinModel extends DefaultJoinModel {

    public DefaultASEJoinModel(QueryModel qm) {
        this(false, qm);
    }

    DefaultASEJoinModel(boolean isNested, QueryModel qm) {
        super(isNested, qm);
    }

    /**
     * Add a table to the selected nodes in the model.
     */
    private JoinNode appendTable(JoinNode jNode, Object table, int tableType,
            String jt, String cond) {

        if (jNode != null) {
            // A node directly under the root with an empty left side gets the table on the left.
            // Its join type and condition are cleared because a left table joins to nothing.
            if (jNode.getParent() == (JoinNode) root
                    && jNode.getLeftTable().toString().length() == 0) {

                jNode.setLeftTable(table);
                jNode.setLeftTableType(tableType);
                jNode.setJoinType("");
                jNode.setCondition("");
                fireTreeNodesChanged(this, jNode.getPath(),
                        new int[] { this.getIndexOfChild((JoinNode) root, jNode) },
                        new Object[] { jNode });
            }
            else if (jNode.getRightTable().toString().length() == 0) {
                /**
                 * The currently selected node in the join tree
                 * doesn't have a table on the right, so populate
                 * it now.
                 */
                jNode.setRightTable(table);
                jNode.setRightTableType(tableType);
                // The right side carries the join to the left side, so it takes the join type and
                // condition.
                jNode.setJoinType(jt);
                jNode.setCondition(cond);

                fireTreeNodesChanged(this, jNode.getPath(),
                        new int[] { this.getIndexOfChild((JoinNode) root, jNode) },
                        new Object[] { jNode });
            }
            else {  // node is full - add a child under it
                // The new child has an empty placeholder on the left and the table on the right.
                // It goes in at index 0 so it becomes the next link that getJoinStatement and
                // removeTable follow.
                JoinNode leaf = new JoinNode(this, _queryModel.newTableModel(""), 0,
                        table, 0, jt, cond);
                insertNodeInto(leaf, jNode, 0);

                return leaf;
            }
        }
        else {  // no node selected - add a new node at the top
            // The table goes on the left with an empty placeholder on the right, so the next
            // append fills this node's right side.
            JoinNode leaf = new JoinNode(this, table, 0,
                    _queryModel.newTableModel(""), 0, jt, cond);
            insertNodeInto(leaf, jNode, 0);

            return leaf;
        }

        // The node was filled in place, so the caller keeps using it.
        return jNode;
    }

    /**
     * Append a TableModel to the selected JoinNode.
     * @param jNode the JoinNode that has been selected in the join tree.
     * @param table the TableModel to add to the join tree.
     * @return the JoinNode that receives the table.  It may be different from the
     *          node that was selected if the last successfully used selected node
     *          already had two tables assigned to it.
     */
    public JoinNode appendTable(JoinNode jNode, TableModel table) {
        // Use a JOIN when another table has a join condition with this one,
        // otherwise a cross product
        String jt = "";
        // The join type is "" when no tables exist yet, "," for a cross product, or "JOIN" with
        // the first non-empty condition found. For example, with A and B present and C joining to
        // B, C gets "JOIN" and the condition from B.
        List tables = getTableList();
        int len = tables.size();

        String cond = "";

        if (len > 0) {  // other tables exist
            jt = ",";
            for (int i = 0; i < len; i++) {
                TableModel tab = (TableModel) tables.get(i);
                // Skips the table itself by identity, in case it is already in the list.
                if (table != tab) {
                    cond = table.getJoinCondition(tab);
                    if (cond.length() > 0) {
                        jt = "JOIN";
                        break;
                    }
                }
            }
        }

        // Table type 0 marks a plain TableModel; 1 marks a nested JoinModel.
        return appendTable(jNode, table, 0, jt, cond);
    }

    /**
     * Repackage the last node as a nested join.
     */
    public void makeLastNodeNested(String jt) {
        JoinNode target = getLastNode();

        if (target != null) {
            //
            // Make the second table into a JoinNode
            // If the left side is empty, use the parent's right table instead
            //
            Object left_table = target.getLeftTable();
            boolean fRemoveLeftSide = false;
            boolean fRemoveRightSide = false;
            // The starting value only matters in the branches that replace it.
            JoinNode joinParent = target;  // init to non-null value for conditional below

            if (left_table instanceof TableModel) {
                String text = ((TableModel) left_table).toString();

                // With an empty left side, the parent's right table becomes the left side of the
                // nested join. The target is then removed, and the parent's right side becomes the
                // nested model.
                if (text.length() == 0) {  // get this goofy case out of the way (left empty)
                    fRemoveLeftSide = true;
                    joinParent = target.getParent();
                    left_table = joinParent.getRightTable();
                }
                else {
                    // A filled node below the top level keeps its place. Its two tables move into
                    // the nested model, and the node is left with an empty left side and the
                    // nested model on its right. Only these two cases change the tree.
                    if (target.getParent() != (JoinNode) root) {
                        fRemoveRightSide = true;
                        joinParent = target.getParent();
                    }
                }
            }
                
            Object right_table = target.getRightTable();
            // Each side's type flag is recomputed: 1 for a JoinModel, 0 otherwise.
            JoinNode node = new JoinNode(this, left_table,
                    left_table instanceof JoinModel ? 1 : 0, right_table,
                    right_table instanceof JoinModel ? 1 : 0, target.getJoinType(), target.getCondition());

            // Wrap the node in a nested join model
            JoinModel jm = _queryModel.newJoinModel(true, _queryModel);
            jm.insertNodeInto(node, null, 0);

            if (fRemoveLeftSide) {
                // Child 0 is the target when the chain is linked through first children, as
                // appendTable builds it.
                joinParent.remove(0);  // remove the first child
                left_table = null;
                               // now make the right table the nested join
                joinParent.setRightTable(jm);
                joinParent.setRightTableType(1);
            }
            else if (fRemoveRightSide) {
                // The condition is cleared because it now lives inside the nested node. The
                // caller's join type joins the nested model.
                target.setLeftTable(_queryModel.newTableModel(""));
                target.setLeftTableType(0);
                target.setJoinType(jt);
                target.setRightTable(jm);
                target.setRightTableType(1);
                target.setCondition("");
            }
        }
    }

    /**
     * Remove a table from the join model.
     * Remove any JoinNode that directly contains the table.
     * The other tables of a removed node are appended to the model again.
     */
    public void removeTable(TableModel tab) {
        // Chains are scanned from last to first, so removing one does not shift the indices still
        // to be visited.
        JoinNode node = (JoinNode) root;
        boolean fRemove;
        int i = node.getChildCount();

        for (i = i - 1; i > -1; i--) {
            node = (JoinNode) ((JoinNode) root).getChildren()[i];
            JoinNode parent;

            fRemove = false;

            // Tables that lose their node and must be appended to the model again.
            List makeEmpty = new ArrayList();
            // Walks down one chain through first children until a node is removed or the chain
            // ends. fRemove also ends the loop.
            do {
                //
                // Left side handling
                //
                if (!fRemove) {
                    Object obj = node.getLeftTable();

                    if (obj instanceof TableModel) {
                        if (obj == tab) {
                            fRemove = true;

                            // Need to keep the right table
                            if ((node.getChildCount() == 0) && (node.getRightTable().toString().length() > 0)
                                    && (node.getRightTable() != tab))
                                makeEmpty.add(node.getRightTable());

                            // Removing a node drops its subtree. Every non-empty side along the
                            // first-child path, this node included, is kept for re-appending.
                            if (node.getChildCount() > 0) {
                                JoinNode parent1 = (JoinNode) node;

                                while (parent1 != null) {
                                    if ((parent1.getLeftTable().toString().length() > 0)
                                            && (parent1.getLeftTable() != tab))
                                        makeEmpty.add(parent1.getLeftTable());

                                    if ((parent1.getRightTable().toString().length() > 0)
                                            && (parent1.getRightTable() != tab))
                                        makeEmpty.add(parent1.getRightTable());
                                    
                                    Object[] children = parent1.getChildren();
                                    if ((children != null) && (children.length > 0)) {
                                        parent1 = (JoinNode) children[0];  // go down to the left child
                                    }
                                    else
                                        parent1 = null;
                                }
                            }
                        }
                    }
                    else if (obj instanceof JoinModel) {
                        JoinModel model = (JoinModel) obj;
                        // Nested joins remove the table recursively; the node itself stays.
                        model.removeTable(tab);
                    }
                }
                //
                // Right side handling
                //
                if (!fRemove) {
                    Object obj = node.getRightTable();

                    if (obj instanceof TableModel) {
                        if (obj == tab) {
                            fRemove = true;

                            // Need to keep the left table
                            if ((node.getChildCount() == 0) && (node.getLeftTable().toString().length() > 0)
                                    && (node.getLeftTable() != tab))
                                makeEmpty.add(node.getLeftTable());

                            if (node.getChildCount() > 0) {
                                JoinNode parent1 = (JoinNode) node;

                                while (parent1 != null) {
                                    if ((parent1.getLeftTable().toString().length() > 0)
                                            && (parent1.getLeftTable() != tab))
                                        makeEmpty.add(parent1.getLeftTable());

                                    if ((parent1.getRightTable().toString().length() > 0)
                                            && (parent1.getRightTable() != tab))
                                        makeEmpty.add(parent1.getRightTable());
                                    
                                    Object[] children = parent1.getChildren();
                                    if ((children != null) && (children.length > 0)) {
                                        parent1 = (JoinNode) children[0];  // go down to the left child
                                    }
                                    else
                                        parent1 = null;
                                }
                            }
                        }
                    }
                    else if (obj instanceof JoinModel) {
                        JoinModel model = (JoinModel) obj;
                        model.removeTable(tab);
                    }
                }
                // Matches by substring of the table's text, so any condition containing that text
                // is cleared.
                if (!fRemove && (node.getCondition().indexOf(tab.toString()) != -1))
                    node.setCondition("");
                //
                // Handle dead tables
                //
                if (fRemove) {
                    parent = node.getParent();
                    removeNodeFromParent(node);
                    // A null parent makes appendTable start a new top-level node.
                    if (parent.isRoot())
                        parent = null;  // null to signify that we're back at the root
                    
                    // Insert the remaining tables into the model
                    for (int j = 0, len = makeEmpty.size(); j < len; j++) {
                        // Each kept table is appended to the node returned by the previous append,
                        // so the kept tables form a new chain. TableModels go through
                        // appendTable(JoinNode, TableModel), which picks the join type; nested
                        // models are cross-joined with type 1.
                        if (makeEmpty.get(j) instanceof TableModel)
                            parent = appendTable(parent, (TableModel) makeEmpty.get(j));
                        else  // it had better be a JoinModel
                            parent = appendTable(parent, makeEmpty.get(j), 1,
                                    ",", "");
                    }
                }
                else if (node.getChildren().length > 0)
                    node = (JoinNode) node.getChildren()[0];
                else
                    fRemove = true;
            } while (!fRemove);
        }
    }


    /**
     * Get a join clause.
     */
    public String getJoinStatement() {
        StringBuffer join = new StringBuffer(200);
        StringBuffer unit = new StringBuffer(100);
        StringBuffer ind = new StringBuffer();
        int topLen = ((JoinNode) root).getChildCount(), i;
        JoinNode node = null;

        // An empty tree yields "", not "FROM ".
        if (topLen == 0)
            return "";

        // A nested model is embedded in an outer clause, so only the top level writes FROM.
        if (!isNested())
            join.append("FROM ");        // top level from

        i = 0;
        // Each top-level chain becomes one unit, and units are separated by ",\n". Two chains give
        // "FROM <chain1>,\n<chain2>".
        while (i < topLen) {
            node = (JoinNode) ((JoinNode) root).getChildren()[i];

            // Walk down the first children, adding each node on the way
            while (node.getChildren().length > 0) {
                unit.append(node.toJoin(false));
                node = (JoinNode) node.getChildren()[0];
            }

            // Include the final node
            unit.append(node.toJoin(false));

            if (i < ((JoinNode) root).getChildCount() - 1) {
                join.append(ind).append(unit).append(",\n");
                unit = new StringBuffer(100);
                ind = new StringBuffer();
            } else
                join.append(ind).append(unit);
            i++;
        }

        return join.toString();
    }

    /**
     * Builds a join clause from the given nodes; the first node is skipped.
     */
    String getJoinStatement(JoinNode[] nodes) {
        // Index 0 is skipped, so an empty or single-node array yields "".
        StringBuffer join = new StringBuffer(200);
        StringBuffer unit = new StringBuffer(100);
        StringBuffer ind = new StringBuffer();
        
        for (int i = 1, len = nodes.length; i < len; i++) {
            unit.append(nodes[i].toJoin(false));
        }
        join.append(ind).append(unit);

        return join.toString();
    }
}
