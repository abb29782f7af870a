package com.sybase.asa.QueryEditor;

import com.sybase.sortableTable.SortableTable;
import com.sybase.util.DialogUtils;
import com.sybase.util.Platform;
import com.sybase.util.SybButton;
import com.sybase.util.SybLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * This page of the query editor dialog handles the
 * selection of tables.
 */
class TablePage extends JPanel implements ItemListener,MouseListener,
                                          KeyListener,ActionListener,
                                          DocumentListener,
                                          javax.swing.event.TableModelListener {

    //
    // Private data
    //

    // Query editor
    private QueryEditor         __parentForm        = null;
    JTextField         _tablePattern       = new JTextField();
    JTextField         _ownerPattern       = new JTextField();
    JComboBox          _tableType          = new JComboBox();
    SortableTable      _matchingTables     = new SortableTable(
        new MatchingTablesTableModel(new Vector<Vector>(),new Vector<Vector>(3))
    );
    private SybButton __addButton        = null;
    private SybButton __deleteButton     = null;
    private SybButton __derivedTableButton  = null;
    // The table of selected tables
    JTable             _selectedTables = new JTable(new QueryEditorTableModel(new Vector(), new Vector(4)) );

    boolean _created;

    /**
     * Builds the contents of the TablePage
     *
     * @param parentForm The parent QueryEditor
     *
     */
    void create(QueryEditor parentForm) {
        __parentForm = parentForm;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints;
        setLayout(layout);

        JLabel tablePatternLabel          = new SybLabel(QueryEditor.getI18NMessage("tablepage.table_pattern"));
        JLabel ownerPatternLabel          = new SybLabel(QueryEditor.getI18NMessage("tablepage.owner_pattern"));
        JPanel blankPanel                 = new JPanel();
        JLabel tableTypeLabel             = new SybLabel(QueryEditor.getI18NMessage("tablepage.table_type"));
        JLabel matchingTablesLabel        = new SybLabel(QueryEditor.getI18NMessage("tablepage.matching_tables"));
        JPanel tableButtonPanel           = new JPanel();
        JLabel tableButtonPanelSpacer     = new JLabel(" ");
        JLabel selectedTablesLabel        = new SybLabel(QueryEditor.getI18NMessage("tablepage.selected_tables"));
        JPanel selectedTablesPanel        = new JPanel();

        // Scrollpanes that hold the tables
        JScrollPane matchingTablesScrollPane     = new JScrollPane();
        JScrollPane selectedTablesScrollPane     = new JScrollPane();

        // Buttons to transfer items between lists
        this.__addButton          = new SybButton(QueryEditor.ADD_ICON);
        this.__deleteButton       = new SybButton(QueryEditor.DELETE_ICON);
        this.__derivedTableButton = new SybButton(QueryEditor.QUERY_EDITOR_ICON);

        // Object for the top panel
        GridBagLayout topLayoutManager = new GridBagLayout();
        JPanel topPanel = new JPanel();
        topPanel.setLayout(topLayoutManager);
        add(topPanel);

        topPanel.add(tablePatternLabel);
        topPanel.add(ownerPatternLabel);
        topPanel.add(this._tablePattern);
        topPanel.add(this._ownerPattern);
        topPanel.add(blankPanel);
        topPanel.add(tableTypeLabel);
        topPanel.add(this._tableType);

        // Object for the matching tables panel
        GridBagLayout matchingTablesLayoutManager = new GridBagLayout();
        JPanel matchingTablesPanel = new JPanel();
        matchingTablesPanel.setLayout(matchingTablesLayoutManager);
        add(matchingTablesPanel);

        matchingTablesPanel.add(matchingTablesLabel);
        matchingTablesPanel.add(matchingTablesScrollPane);
        matchingTablesScrollPane.getViewport().add(this._matchingTables);

        // Object for the table button panel
        GridBagLayout tableButtonLayoutManager = new GridBagLayout();
        tableButtonPanel.setLayout(tableButtonLayoutManager);
        add(tableButtonPanel);

        tableButtonPanel.add(tableButtonPanelSpacer);
        tableButtonPanel.add(this.__addButton);
        tableButtonPanel.add(this.__deleteButton);
        tableButtonPanel.add(this.__derivedTableButton);

        // Object for the selected tables panel
        GridBagLayout selectedTablesLayoutManager = new GridBagLayout();
        selectedTablesPanel.setLayout(selectedTablesLayoutManager);
        add(selectedTablesPanel);

        selectedTablesPanel.add(selectedTablesScrollPane);
        selectedTablesScrollPane.getViewport().add( this._selectedTables );
        selectedTablesScrollPane.getViewport().setBackground(this._selectedTables.getBackground());

        selectedTablesPanel.add(selectedTablesLabel);

        tablePatternLabel.setLabelFor(this._tablePattern);
        ownerPatternLabel.setLabelFor(this._ownerPattern);

        this._tablePattern.getDocument().addDocumentListener(this);
        this._tablePattern.getAccessibleContext().setAccessibleDescription(QueryEditor.getI18NMessage("tablepage.table_pattern"));
        this._ownerPattern.getDocument().addDocumentListener(this);
        this._ownerPattern.getAccessibleContext().setAccessibleDescription(QueryEditor.getI18NMessage("tablepage.owner_pattern"));

        // Add the table type selection combo.
        tableTypeLabel.setLabelFor(this._tableType);
        // The listener is attached before the initial type is selected. This lets that selection
        // trigger a matching tables update like any user choice.
        this._tableType.addItemListener(this);
        this._tableType.setEditable(false);
        if ((this.__parentForm._initialTableType != null) && (this.__parentForm._initialTableType.length() > 0)) {
          this._tableType.setSelectedItem(this.__parentForm._initialTableType);
        }

        // Add the table list
        matchingTablesLabel.setLabelFor(this._matchingTables);
        // On macOS both scroll bars are always shown. Elsewhere they appear only when the content
        // overflows.
        if (Platform.isMacOS()) {
            matchingTablesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            matchingTablesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        } else {
            matchingTablesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            matchingTablesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }
        // The viewport takes the table's background so the space below the last row matches the
        // rows.
        matchingTablesScrollPane.getViewport().setBackground(this._matchingTables.getBackground());
        this._matchingTables.addMouseListener(this);
        this._matchingTables.setShowHorizontalLines(false);
        this._matchingTables.setShowVerticalLines(false);
        this._matchingTables.setAutoResizeMode(SortableTable.AUTO_RESIZE_OFF);
        this._matchingTables.getTableHeader().setReorderingAllowed(false);
        this._matchingTables.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // F2 is dropped from the matching table's key bindings. F2 is handled in keyPressed only
        // for the selected tables.
        this._matchingTables.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));

        // Add the add button
        this.__addButton.addActionListener(this);
        this.__addButton.setRolloverIcon(QueryEditor.ADD_ROLLOVER_ICON);
        // The mnemonic is the first character of the localized text, so that message must not be
        // empty.
        this.__addButton.setMnemonic(QueryEditor.getI18NMessage("tablepage.add_>>_mnemonic").charAt(0));
        this.__addButton.setToolTipText(QueryEditor.toHTML(QueryEditor.getI18NMessage("tablepage.add_the_selected_table_to_the_list")));
        this.__addButton.getAccessibleContext().setAccessibleDescription(QueryEditor.getI18NMessage("tablepage.add_the_selected_table_to_the_list"));

        // Add the delete button
        this.__deleteButton.addActionListener(this);
        this.__deleteButton.setRolloverIcon(QueryEditor.DELETE_ROLLOVER_ICON);
        this.__deleteButton.setMnemonic(QueryEditor.getI18NMessage("tablepage.<<_delete_mnemonic").charAt(0));
        this.__deleteButton.setToolTipText(QueryEditor.toHTML(QueryEditor.getI18NMessage("tablepage.remove_the_selected_table_from_the_list")));
        this.__deleteButton.getAccessibleContext().setAccessibleDescription(QueryEditor.getI18NMessage("tablepage.remove_the_selected_table_from_the_list"));

        // Add the derived table button
        this.__derivedTableButton.addActionListener(this);
        this.__derivedTableButton.setRolloverIcon(QueryEditor.QUERY_EDITOR_ROLLOVER_ICON);
        this.__derivedTableButton.setMnemonic(QueryEditor.getI18NMessage("tablepage.derived_table_mnemonic").charAt(0));
        this.__derivedTableButton.setToolTipText(QueryEditor.toHTML(QueryEditor.getI18NMessage("tablepage.create_a_derived_table")));
        this.__derivedTableButton.getAccessibleContext().setAccessibleDescription(QueryEditor.getI18NMessage("tablepage.create_a_derived_table"));
        if (Platform.isMacOS()) {
            selectedTablesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            selectedTablesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        } else {
            selectedTablesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            selectedTablesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }

        // Add the table list
        selectedTablesLabel.setLabelFor( this._selectedTables );
        this._selectedTables.addKeyListener(this);
        this._selectedTables.setShowHorizontalLines(false);
        this._selectedTables.setShowVerticalLines(false);
        this._selectedTables.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this._selectedTables.getTableHeader().setReorderingAllowed(false);
        this._selectedTables.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Register to listen for changes in the table of selected tables, so that we can respond to changes in correlation names
        this._selectedTables.getModel().addTableModelListener(this);

        // Constraints for the top level panel
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = 0;
        // The top panel spans all three grid columns: matching tables in column 0, buttons in
        // column 1, selected tables in column 2.
        constraints.gridwidth = 3;
        constraints.insets = QueryEditor._insets_5_5_5_5;
        constraints.weightx = 1.0;
        layout.setConstraints(topPanel, constraints);

        // Constraints for the matching tables panel
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 4;
        constraints.weighty = 1.0;
        layout.setConstraints(matchingTablesPanel, constraints);

        // Constraints for the selected tables panel
        constraints.anchor = GridBagConstraints.NORTHEAST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx = 2;
        layout.setConstraints(selectedTablesPanel, constraints);

        // Constraints for the table button panel
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 1;
        constraints.insets = QueryEditor._insets_0_0_0_0;
        // Zero weights keep the button column at its preferred size, so extra space goes to the
        // two lists.
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        layout.setConstraints(tableButtonPanel, constraints);

        // Constraints for the top panel
        GridBagConstraints topConstraints = new GridBagConstraints();

        topConstraints.anchor = GridBagConstraints.WEST;
        topConstraints.gridx = 0;
        topConstraints.gridy = 0;
        topConstraints.insets = QueryEditor._insets_0_5_5_5;
        topLayoutManager.setConstraints(tablePatternLabel,topConstraints);

        topConstraints.fill = GridBagConstraints.HORIZONTAL;
        topConstraints.gridx = 1;
        topLayoutManager.setConstraints(ownerPatternLabel,topConstraints);

        topConstraints.gridx = 0;
        topConstraints.gridy = 1;
        topConstraints.weighty = 0.0;
        topLayoutManager.setConstraints(this._tablePattern,topConstraints);

        topConstraints.gridx = 1;
        topLayoutManager.setConstraints(this._ownerPattern,topConstraints);

        topConstraints.fill = GridBagConstraints.BOTH;
        topConstraints.gridx = 3;
        topConstraints.gridy = 0;
        topConstraints.insets = QueryEditor._insets_0_0_0_0;
        topConstraints.ipadx = 0;
        topConstraints.gridheight = 2;
        topConstraints.weightx = 1.0;
        // The blank panel in column 3 takes all extra width, which keeps the pattern fields and
        // type combo at the left.
        topLayoutManager.setConstraints(blankPanel,topConstraints);

        topConstraints.fill = GridBagConstraints.NONE;
        topConstraints.gridx = 2;
        topConstraints.insets = QueryEditor._insets_0_5_5_5;
        topConstraints.gridheight = 1;
        topConstraints.weightx = 0.0;
        topConstraints.weighty = 0.0;
        topLayoutManager.setConstraints(tableTypeLabel,topConstraints);

        topConstraints.gridy = 1;
        topLayoutManager.setConstraints(this._tableType,topConstraints);

        // Constraints for the Matching Tables Panel
        GridBagConstraints matchingTablesConstraints = new GridBagConstraints();
        matchingTablesConstraints.anchor = GridBagConstraints.WEST;
        matchingTablesConstraints.gridx = 0;
        matchingTablesConstraints.gridy = 0;
        matchingTablesLayoutManager.setConstraints(matchingTablesLabel,matchingTablesConstraints);

        matchingTablesConstraints.fill = GridBagConstraints.BOTH;
        matchingTablesConstraints.gridy = 1;
        matchingTablesConstraints.gridheight = 5;
        matchingTablesConstraints.weightx = 1.0;
        matchingTablesConstraints.weighty = 1.0;
        matchingTablesLayoutManager.setConstraints(matchingTablesScrollPane,matchingTablesConstraints);

        // Constraints for the table button panel
        GridBagConstraints tableButtonConstraints = new GridBagConstraints();
        tableButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
        tableButtonConstraints.gridx = 0;
        tableButtonConstraints.gridy = 1;
        tableButtonConstraints.insets = QueryEditor._insets_5_5_5_5;
        tableButtonConstraints.weightx = 1.0;
        tableButtonLayoutManager.setConstraints(this.__addButton,tableButtonConstraints);

        tableButtonConstraints.gridy = 2;
        // The derived table button sits between add and delete on screen, even though it was added
        // to the panel last.
        tableButtonLayoutManager.setConstraints(this.__derivedTableButton, tableButtonConstraints);

        tableButtonConstraints.gridy = 3;
        tableButtonLayoutManager.setConstraints(this.__deleteButton,tableButtonConstraints);

        tableButtonConstraints.gridy = 0;
        tableButtonConstraints.insets = QueryEditor._insets_0_5_5_5;
        // The spacer in row 0 gets the panel's extra height.
        tableButtonConstraints.weighty = 1.0;
        tableButtonLayoutManager.setConstraints(tableButtonPanelSpacer,tableButtonConstraints);

        // Constraints for the selected tables panel
        GridBagConstraints selectedTableConstraints = new GridBagConstraints();
        selectedTableConstraints.anchor = GridBagConstraints.NORTHWEST;
        selectedTableConstraints.gridx = 0;

        selectedTableConstraints.gridy = 0;
        selectedTablesLayoutManager.setConstraints(selectedTablesLabel,selectedTableConstraints);

        selectedTableConstraints.fill = GridBagConstraints.BOTH;
        selectedTableConstraints.gridy = 1;
        selectedTableConstraints.gridheight = 5;
        selectedTableConstraints.weightx = 1.0;
        selectedTableConstraints.weighty = 1.0;
        selectedTablesLayoutManager.setConstraints(selectedTablesScrollPane,selectedTableConstraints);

        // This is set only after the whole page has been built.
        this._created = true;
    }

    /**
     * This removes every listener that create attached, then drops the references. After this the
     * page cannot be created again: create does not rebuild the pattern fields, combo or tables,
     * and any callback that still arrives would find null fields.
     */
    void destroy() {
        this._selectedTables.getModel().removeTableModelListener(this);
        this._tablePattern.getDocument().removeDocumentListener(this);
        this._ownerPattern.getDocument().removeDocumentListener(this);
        this._tableType.removeItemListener(this);
        this._matchingTables.removeMouseListener(this);
        this.__addButton.removeActionListener(this);
        this.__deleteButton.removeActionListener(this);
        this.__derivedTableButton.removeActionListener(this);
        this._selectedTables.removeKeyListener(this);
        DialogUtils.removeComponents(this);

        this.__parentForm = null;
        this._tablePattern = null;
        this._ownerPattern = null;
        this._tableType = null;
        this._matchingTables = null;
        this.__addButton = null;
        this.__deleteButton = null;
        this.__derivedTableButton = null;
        this._selectedTables = null;
    }

    //
    // Listener implementations
    //

    /**
     * Implement the <code>ItemListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void itemStateChanged(ItemEvent e) {
        // A combo box change fires a DESELECTED event for the old item and a SELECTED event for
        // the new one. Reacting only to SELECTED refreshes the list once per change.
        if (e.getSource() == this._tableType && e.getStateChange() == ItemEvent.SELECTED)
            this.__parentForm.updateMatchingTables(this._tableType.getSelectedItem().toString());
    }

    /**
     * Implement the <code>MouseListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void mouseExited(MouseEvent e) {}

    /**
     * Implement the <code>MouseListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void mouseClicked(MouseEvent e) {
        // Rows are single-selection, so the first click of a double-click has already selected the
        // row that gets added. A double-click on empty space gives row -1 and is ignored.
        if (e.getClickCount() == 2) {
            if(e.getSource() == this._matchingTables) {
                int row = this._matchingTables.rowAtPoint(e.getPoint());
                if(row != -1) {
                    addSelectedTable();
                }
            }
        }
    }

    /**
     * Implement the <code>MouseListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void mouseEntered(MouseEvent e) {}

    /**
     * Implement the <code>MouseListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void mousePressed(MouseEvent e) {}

    /**
     * Implement the <code>MouseListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void mouseReleased(MouseEvent e) {}

    /**
     * Implement the <code>KeyListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == this._selectedTables) {
            // Derived table editing is performed when the selected tables are
            // pressed using the F2, Enter or Space keys
            switch(e.getKeyCode()) {
                case KeyEvent.VK_F2:
                case KeyEvent.VK_ENTER:
                case KeyEvent.VK_SPACE:
                    int row = this._selectedTables.getSelectedRow();
                    int col = this._selectedTables.getSelectedColumn();
                    // F2, Enter and Space open the derived table editor only on the columns before
                    // the correlation name column. This leaves the alias column free for normal
                    // cell editing. The limit is 3 when the database column is shown and 2
                    // otherwise.
                    if (this.__parentForm.showDatabaseOnTablesPage()) {
                        // Check if the row is non-negative and the column
                        // is one of the first three columns
                        if (row != -1 && col < 3)
                            editDerivedTable(row);
                    } else {
                        // Check if the row is non-negative and the column
                        // is one of the first two columns
                        if (row != -1 && col < 2)
                            editDerivedTable(row);
                    }
                    break;
            }
        }
    }

    /**
     * Implement the <code>KeyListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void keyReleased(KeyEvent e) {}

    /**
     * Implement the <code>KeyListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void keyTyped(KeyEvent e) {}

    /**
     * Edits the derived table associated with the selected table
     *
     * @param tableRow the table row
     *
     */
    private void editDerivedTable(int tableRow) {
        // Column 0 of the selected tables holds the TableModel object itself. Its display text is
        // what the user sees.
        TableModel table = ((TableModel)this._selectedTables.getValueAt(tableRow, 0));
        // Only computed (derived) tables can be edited
        if (table.isComputed()) {
            this.__parentForm.editDerivedTable(table);
        }
    }

    /**
     * Implement the <code>ActionListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void actionPerformed(ActionEvent e) {
        final Object source = e.getSource();

        if(source == this.__addButton) {
            addSelectedTable();
        } else if(source == this.__deleteButton) {
            final int selectedRow = this._selectedTables.getSelectedRow();
            if(selectedRow != -1) {
                String label;
                if(this._selectedTables.getValueAt(selectedRow,1) != null && ((String)this._selectedTables.getValueAt(selectedRow,1)).length() > 0) {
                    label = this._selectedTables.getValueAt(selectedRow,1).toString() + "." + this._selectedTables.getValueAt(selectedRow,0).toString();
                } else {
                    label = this._selectedTables.getValueAt(selectedRow,0).toString();
                }

                // Get the selected table model from the selected table model
                final TableModel tableModel = (TableModel)((QueryEditorTableModel)this._selectedTables.getModel()).getValueAt(selectedRow, 0);

                // Make sure the current edit is stopped before removing the row
                if (this._selectedTables.isEditing())
                    this._selectedTables.getCellEditor().stopCellEditing();

                // Start preparing to remove the table
                ((QueryEditorTableModel)this._selectedTables.getModel()).removeRow(selectedRow);

                int rowToSelect = selectedRow;

                // Fix the selected row
                if (((QueryEditorTableModel)this._selectedTables.getModel()).getRowCount() == rowToSelect) {
                    rowToSelect -= 1;
                }

                if (rowToSelect > -1) {
                    this._selectedTables.setRowSelectionInterval(rowToSelect, rowToSelect);
                }

                // Do processing for tables removed
                this.__parentForm._model.setQuietMode(true);

                // Remove the table from the available columns tree on the Columns page
                DefaultTreeModel columnsTreeTreeModel = (DefaultTreeModel)this.__parentForm._columnPage._availableColumns.getModel();
                // Each tree root here holds one child per selected table, in the same order as the
                // rows of the selected tables. That is why the removed row index also picks the
                // matching child in the columns, group, order, expression and having trees. Adding
                // or reordering tables must keep all of these trees in step with the rows.
                columnsTreeTreeModel.removeNodeFromParent((DefaultMutableTreeNode)columnsTreeTreeModel.getChild((MutableTreeNode)columnsTreeTreeModel.getRoot(),selectedRow));

                // Remove the selected columns that belong to the removed table
                QueryEditor.ColumnPageTableModel selectedColumnsTableModel = (QueryEditor.ColumnPageTableModel)this.__parentForm._columnPage._selectedColumns.getModel();
                // The loop walks from the last row to the first so that removing a row does not
                // shift rows not yet checked. The group and order loops below follow the same
                // rule.
                for(int i = selectedColumnsTableModel.getRowCount()-1;i > -1;i--) {
                    if(((ColumnModel)selectedColumnsTableModel.getValueAt(i,0)).getTableModel() == tableModel) {
                        selectedColumnsTableModel.removeRow(i);
                    }
                }

                // Remove the INTO variables of the removed table's columns
                if (this.__parentForm.showIntoTab()) {
                    this.__parentForm._intoPage.removeColumns(tableModel);
                }

                // Remove the table from the available columns tree on the Group Page
                DefaultTreeModel groupTreeModel = (DefaultTreeModel)this.__parentForm._groupPage._availableColumns.getModel();
                groupTreeModel.removeNodeFromParent((DefaultMutableTreeNode)groupTreeModel.getChild((MutableTreeNode)groupTreeModel.getRoot(),selectedRow));

                // Remove the group-by columns that belong to the removed table
                this.__parentForm._groupPage._selectedColumns.clearSelection();
                for(int groupByTree = this.__parentForm._groupPage._selectedColumns.getRowCount()-1;groupByTree > -1;groupByTree--) {
                    Object o = this.__parentForm._groupPage._selectedColumns.getValueAt(groupByTree,0);
                    if(o instanceof SimpleGroupByModel) {
                        if(((SimpleGroupByModel)o).getColumnModel().getTableModel() == tableModel) {
                            this.__parentForm._groupPage.removeGroupColumn(groupByTree);
                        }
                    } else if(o instanceof CubeGroupByModel) {
                        List cubeCols = ((CubeGroupByModel)o).getColumns();
                        for(int cube=cubeCols.size()-1;cube > -1;cube--) {
                            if(((ColumnModel)cubeCols.get(cube)).getTableModel() == tableModel) {
                                cubeCols.remove(cube);
                            }
                        }
                        // A cube or rollup entry is removed only when none of its columns remain.
                        // If some columns are left, the entry is kept with the remaining columns.
                        // Set entries only lose their columns here and are never removed by this
                        // loop.
                        if(cubeCols.size() == 0) {
                            this.__parentForm._groupPage.removeGroupColumn(groupByTree);
                        }
                    } else if(o instanceof RollupGroupByModel) {
                        List rollCols = ((RollupGroupByModel)o).getColumns();
                        for(int roll=rollCols.size()-1;roll > -1;roll--) {
                            if(((ColumnModel)rollCols.get(roll)).getTableModel() == tableModel) {
                                rollCols.remove(roll);
                            }
                        }
                        if(rollCols.size() == 0) {
                            this.__parentForm._groupPage.removeGroupColumn(groupByTree);
                        }
                    } else if(o instanceof SetGroupByModel) {
                        List roll = ((SetGroupByModel)o).getColumns();
                        for(int r=roll.size()-1;r > -1;r--) {
                            if(((ColumnModel)roll.get(r)).getTableModel() == tableModel) {
                                roll.remove(r);
                            }
                        }
                    }
                }
                // After removals row 0 is reselected. The same is done for the order page below.
                this.__parentForm._groupPage.selectRow(0);

                // Remove the table from the available columns tree on the Order Page
                DefaultTreeModel orderTreeModel = (DefaultTreeModel)this.__parentForm._orderPage._availableColumns.getModel();
                orderTreeModel.removeNodeFromParent((DefaultMutableTreeNode)orderTreeModel.getChild((MutableTreeNode)orderTreeModel.getRoot(),selectedRow));

                // Remove the order-by columns that belong to the removed table
                this.__parentForm._orderPage._selectedColumns.clearSelection();
                for(int orderSelectedCols = this.__parentForm._orderPage._selectedColumns.getRowCount()-1;orderSelectedCols > -1;orderSelectedCols--) {
                    if(((OrderModel)this.__parentForm._orderPage._selectedColumns.getValueAt(orderSelectedCols,0)).getTableModel()  == tableModel) {
                        this.__parentForm._orderPage.removeOrderColumn(orderSelectedCols);
                    }
                }

                this.__parentForm._orderPage.selectRow(0);

                // Remove the table columns from the expression editor column tree model
                final MutableTreeNode expressionRoot = (MutableTreeNode)this.__parentForm._expressionEditorColumnsTreeModel.getRoot();
                final int expressionTableIndex  = selectedRow;
                final DefaultMutableTreeNode expressionTableNode = (DefaultMutableTreeNode)this.__parentForm._expressionEditorColumnsTreeModel.getChild(expressionRoot,expressionTableIndex);
                this.__parentForm._expressionEditorColumnsTreeModel.removeNodeFromParent(expressionTableNode);

                // Remove the table columns from the having clause editor column tree model
                final MutableTreeNode havingRoot = (MutableTreeNode)this.__parentForm._groupDialogColumnsTreeModel.getRoot();
                final int tableIndex  = selectedRow;
                final DefaultMutableTreeNode tableNode = (DefaultMutableTreeNode)this.__parentForm._groupDialogColumnsTreeModel.getChild(havingRoot,tableIndex);
                this.__parentForm._groupDialogColumnsTreeModel.removeNodeFromParent(tableNode);

                // Remove the table from the join page
                this.__parentForm._model.setQuietMode(false);
                this.__parentForm._joinPage.removeTable(tableModel);
                this.__parentForm._model.removeTable(tableModel);

                // Test if we have no tables (i.e. an empty query model)
                if (this._selectedTables.getRowCount() == 0) {
                    // Set the model to a empty new query model
                    this.__parentForm.setModel(this.__parentForm.newQueryModel());
                } else {
                    // Check if there are no columns remaining, add an all columns selection
                    if (this.__parentForm._model.getColumns().size() == 0) {
                        // Add all columns for the first table in the model
                        this.__parentForm.addColumn(this.__parentForm._columnPage,"*",((TableModel)this.__parentForm._model.getTables().get(0)).getName());
                    }
                }
            }
        } else if (source == this.__derivedTableButton) {
            // Opens a query editor in order to create a new derived table
            QueryEditorDialog derivedTable = __parentForm.getDerivedTableEditor("");
            derivedTable.setModel( __parentForm.newQueryModel() );
            // The nested editor starts from a new empty query model. A table is added only if the
            // dialog is closed with OK and the resulting SQL is not blank.
            try {
                int status = derivedTable.open();
                // Check if the edits to the derived table were OK'd, if not, return
                if (status != JOptionPane.OK_OPTION)
                    return;

                String sql = derivedTable.getModel().getSQLQuery();
                // If the sql is not a non-empty string, return
                if (sql.trim().length() <= 0)
                    return;

                // The derived query is wrapped in parentheses so it can be used as a table in the
                // FROM clause. The nested editor's column strings become its column aliases.
                DefaultTableModel derivedTableModel = new DefaultTableModel("( " + sql + " )", true);
                derivedTableModel.setColumnAliases(derivedTable.getColumnStrings());

                // Add the Default Table Model
                this.__parentForm.addTable(derivedTableModel);
            } catch (Exception ex) {
                // Any failure while building the derived table is printed and then dropped, so no
                // table is added and the dialog stays open.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Implement the <code>DocumentListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void changedUpdate(DocumentEvent e) {
        // Every edit to either pattern field refilters the matching tables using the current table
        // type.
        this.__parentForm.updateMatchingTables((String)this._tableType.getSelectedItem());
    }

    /**
     * Implement the <code>DocumentListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void insertUpdate(DocumentEvent e) {
        this.__parentForm.updateMatchingTables((String)this._tableType.getSelectedItem());
    }

    /**
     * Implement the <code>DocumentListener</code> interface.
     *
     * @param e The event to handle
     *
     */
    public void removeUpdate(DocumentEvent e) {
        this.__parentForm.updateMatchingTables((String)this._tableType.getSelectedItem());
    }

    //
    // Private methods
    //

    /**
     * Adds the selected table to the query
     *
     */
    private void addSelectedTable() {
        final int selectedRow = this._matchingTables.getSelectedRow();

        // Ensure a table is selected and table exists
        if(selectedRow !=-1 && this._matchingTables.getRowCount() > 0) {
            if (this.__parentForm.showDatabaseOnTablesPage()) {
                // Columns 0 and 1 of a matching row are passed through, plus column 2 only when
                // the database column is shown. Otherwise null is passed in its place.
                this.__parentForm.addTable(this._matchingTables.getValueAt(selectedRow,0).toString(),this._matchingTables.getValueAt(selectedRow,1).toString(), this._matchingTables.getValueAt(selectedRow,2).toString() );
            } else {
                this.__parentForm.addTable(this._matchingTables.getValueAt(selectedRow,0).toString(),this._matchingTables.getValueAt(selectedRow,1).toString(), null);
            }
        }
    }

    /**
     * Implement the <code>TableModelListener</code>
     *
     * @param e The event to handle
     *
     */
    public void tableChanged(javax.swing.event.TableModelEvent e) {
        // Only edits made through the cell editor are handled, so changes the program makes to the
        // model while no editor is active do not start a rename.
        if (e.getType() == TableModelEvent.UPDATE && _selectedTables.isEditing()) {
            // If we are editing the correlation name, update it within the model
            final int column = e.getColumn();
            // The correlation name column is column 3 when the database column is shown, and
            // column 2 otherwise. These numbers must stay in step with the column limits in
            // keyPressed.
            if( (this.__parentForm.showDatabaseOnTablesPage() && column == 3) || column == 2  ) {
                final int row = e.getFirstRow();
                final String newAlias = _selectedTables.getModel().getValueAt(row,column).toString();
                final TableModel tableModel = ((TableModel)_selectedTables.getModel().getValueAt(row,0));

                // Check if the name has changed
                if (!tableModel.getAlias().equals(newAlias)) {
                    // Test if the alias is being used and complain
                    if (this.__parentForm._model.isAliasInUse(newAlias)) {
                        JOptionPane.showMessageDialog(this,"The correlation name " + newAlias + " is already being used.  Please choose a unique name.","Correlation name already in use",JOptionPane.ERROR_MESSAGE);
                        // Reset the value of the alias to what it was previously
                        _selectedTables.setValueAt(tableModel.getAlias(),row,column);
                    } else {
                        // Rename the table in the rest of the editor
                        String originalTableName = tableModel.getTableAsPrefix();
                        tableModel.setAlias(newAlias);
                        if (originalTableName.length()==0) {
                            originalTableName = tableModel.getFullName();
                        }
                        final String newTableName = tableModel.getTableAsPrefix();
                        this.__parentForm.renameTable(originalTableName,newTableName);
                    }
                }
            }
        }
    }

    /**
     * The matching list is read-only. Tables are chosen with the add button or a double-click,
     * never by editing cells.
     */
    static class MatchingTablesTableModel extends javax.swing.table.DefaultTableModel {

        //
        // Constructor
        //
        MatchingTablesTableModel(Vector data, Vector columnNames) {
            super(data, columnNames);
        }

        //
        // Public methods
        //

        /**
         * Overidden to always return a value of false, because we don't want to allow cell editing
         *
         * @param row The row to check
         * @param column The column to check
         *
         */
        public boolean isCellEditable(final int row, final int column) {
            return false;
        }
    }
}
