/*
 * Builds and runs the join editor page: a tree table whose rows are join nodes, with columns for
 * left table, join type, right table and join condition, plus Add and Delete buttons. create must
 * run first. It stores the parent form, lays out the panels, builds both table-choice combo boxes
 * and then calls setupColumns to attach editors, renderers and listeners. Changes made through the
 * buttons or the join type combo go into the JoinModel and are reported to the parent form's query
 * model through fireQueryChanged. setModel swaps in a new model by rebuilding the tree table, and
 * destroy detaches listeners and nulls the page's references.
 */
package com.sybase.asa.QueryEditor;

import com.sybase.treeTable.JTreeTable;
import com.sybase.treeTable.TreeTableModel;
import com.sybase.util.DialogUtils;
import com.sybase.util.Platform;
import com.sybase.util.SybButton;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class JoinPage extends JPanel implements ActionListener, ItemListener, TreeWillExpandListener
{

     /**
      * Parent editor form, set by create and cleared by destroy; every change event and every new
      * table or join model is obtained through it.
      */
     QueryEditor        __parentForm = null;

    private JPanel      _joinTreePanel          = new JPanel();
    private JScrollPane _joinTreeScrollPane     = new JScrollPane();
    private JPanel      _buttonPanel            = new JPanel();
    private SybButton   _addButton              = new SybButton();
    private SybButton   _deleteButton           = new SybButton();

    /**
     * Static, so this one combo box and its listeners are shared by every JoinPage; setupColumns
     * refills it, and destroy must remove this page's listeners or the static field keeps the page
     * reachable.
     */
    private static JComboBox _joinTypes         = new JComboBox();

    /**
     * Choice lists for the left and right table columns; updateTableLists keeps index 0 as a blank
     * table model and index 1 as a join model, and TableCellEditor relies on that index 1
     * position.
     */
    TableChoiceComboBox _leftTableList;
    TableChoiceComboBox _rightTableList;

    /**
     * Set by create; until then setModel only stores the model and updateTableLists does nothing.
     */
    private boolean            _created;

    CustomJTreeTable    _treeTable;

    private JoinModel          _joinModel;

    private TableCellEditor    _leftTableCellEditor;
    private TableCellEditor    _rightTableCellEditor;


    /**
     * Renderer for column 1: an ImageIcon value is shown as an icon with no text, any other
     * non-null value as text with the same text as its tooltip, and null as an empty cell with no
     * tooltip.
     */
    DefaultTableCellRenderer   _imageRenderer = new DefaultTableCellRenderer() {
        public final Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

            if( value == null )
            {
                setIcon(null);
                setText("");
                setToolTipText( null );
            }
            else if( value instanceof ImageIcon )
            {
                setIcon( (ImageIcon)value );
                setText("");
                setToolTipText( null );
            }
            else
            {
                setIcon(null);
                setText( value.toString() );
                setToolTipText( value.toString() );
            }

            return this;

        }
    };

    /**
     * Tree renderer that reads this page's current tree table, so the same instance keeps working
     * after setModel replaces the table.
     */
    DefaultTreeCellRenderer    _treeRenderer = new JoinPageTreeRenderer( this );

    /**
     * Plain text field editor for the join condition column (column 4).
     */
    DefaultCellEditor          _conditionEditor = new DefaultCellEditor( new JTextField() )
    {
    }
    ;

    /**
     * One shared tooltip renderer used by columns 2, 3 and 4.
     */
    TableCellTipRenderer       _tipRenderer = new TableCellTipRenderer();

    /**
     * Static, so it is reassigned by each setupColumns call of any page.
     */
    static TableModel         NESTED_JOIN;
    /**
     *
     * @param p_joinModel The model shold be filled with item to display
     */
    void setModel(JoinModel p_joinModel)
    {
        // Before create has run only this field is set, and create later overwrites it with its
        // own argument.
        _joinModel = p_joinModel;

        if( _created )
        {
            // Unhook this page from the old tree table before it is dropped; setupColumns below
            // attaches fresh editors, renderers and the expansion listener to the new one.
            _treeTable.getTree().removeTreeWillExpandListener( this );
            _treeTable.getTree().setCellRenderer( null );
            TableColumnModel cm = _treeTable.getColumnModel();
            TableColumn firstCol = cm.getColumn(1);
            TableColumn secondCol = cm.getColumn(2);
            TableColumn thirdCol = cm.getColumn(3);
            TableColumn forthCol = cm.getColumn(4);
            firstCol.setCellEditor( null );
            firstCol.setCellRenderer( null );
            secondCol.setCellEditor( null );
            thirdCol.setCellEditor( null );
            forthCol.setCellEditor( null );

            // The tree table is built around its model, so a new model needs a new
            // CustomJTreeTable in the viewport.
            _joinTreeScrollPane.getViewport().remove( _treeTable );
            _treeTable = new CustomJTreeTable( _joinModel );
            _joinTreeScrollPane.getViewport().add( _treeTable );

            // Same scroll bar policy as create: always shown on macOS, shown as needed elsewhere.
            if( Platform.isMacOS() )
            {
                _joinTreeScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
                _joinTreeScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
            }
            else
            {
                _joinTreeScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
                _joinTreeScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
            }
            _treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            setupColumns();

            // First expand every row present at the start, then keep expanding the current last
            // row while expansion adds rows; e.g. a collapsed root gives 1 row, expanding row 0
            // gives 2, row 1 is expanded next, and the loop stops once the count no longer grows.
            if( _treeTable != null )
            {
                int _rows = _treeTable.getRowCount();
                for( int i = 0; i < _rows; i++ )
                    _treeTable.getTree().expandRow(i);
                while( _rows < _treeTable.getRowCount() )
                    _treeTable.getTree().expandRow((_rows = _treeTable.getRowCount()) - 1 );
            }
            updateUI();
            // Rebuild both choice lists so they match the query model's current tables.
            updateTableLists();
        }
    }

    void updateTableLists()
    {
        // Items are index 0 a blank table model, index 1 a fresh join model, then each table of
        // the query model in order, so with 3 tables each list holds 5 items.
        if( _created )
        {
            _leftTableList.removeAllItems();
            _leftTableList.addItem( __parentForm.getModel().newTableModel(" ") );
            _leftTableList.addItem( __parentForm.getModel().newJoinModel(true, __parentForm.getModel()) );
            _rightTableList.removeAllItems();
            _rightTableList.addItem( __parentForm.getModel().newTableModel(" ") );
            _rightTableList.addItem( __parentForm.getModel().newJoinModel(true, __parentForm.getModel()) );
            int len = __parentForm._model.getTables().size();

            for (int i = 0; i < len; i++) {
                _leftTableList.addItem( __parentForm._model.getTables().get( i ) );
                _rightTableList.addItem( __parentForm._model.getTables().get( i ) );
            }
        }
    }

    /**
     *
     * @param parentForm the parent.
     * @param p_joinModel The model shold be filled with item to display
     */
    void create( final QueryEditor parentForm, JoinModel p_joinModel)
    {
        __parentForm = parentForm;
        _joinModel = p_joinModel;
        // Set before any further work so that later setModel and updateTableLists calls act
        // instead of returning early.
        _created = true;

        //JoinPage - The layout manager for the top level JPanel.
        GridBagLayout joinPageLayout = new GridBagLayout();

        GridBagLayout c = joinPageLayout;
        this.setLayout( c );

        //JoinTreePanel - The divided panel that contains the tree graphic and the
        //addTable and deleteTable buttons.
        GridBagLayout joinTreePanelLayout = new GridBagLayout();
        _joinTreePanel.setLayout( joinTreePanelLayout );
        // The page holds the tree panel; the tree panel holds the scroll pane and, below it, the
        // button panel.
        this.add( _joinTreePanel );
        _joinTreePanel.add( _joinTreeScrollPane );
        _treeTable = new CustomJTreeTable( _joinModel );
        _joinTreeScrollPane.getViewport().add( _treeTable );

        //the scroll pane needs a background color, and the way we get it is to try the scrolled object first.
        _joinTreeScrollPane.getViewport().setBackground( _treeTable.getBackground() );

        if( Platform.isMacOS() )
        {
            _joinTreeScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
            _joinTreeScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
        }
        else
        {
            _joinTreeScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
            _joinTreeScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        }
        _treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        /*addTableButton and deleteTableButton holders.*/
        GridBagLayout buttonPanelLayout = new GridBagLayout();
        _buttonPanel.setLayout( buttonPanelLayout );
        _joinTreePanel.add( _buttonPanel );

        _buttonPanel.add( _addButton );
        _buttonPanel.add( _deleteButton );

        //two buttons. just set the text and tool tips for each button.

        _addButton.addActionListener( this );
        _addButton.setText( QueryEditor.getI18NMessage("joinpage.add") );
        _addButton.setVerticalAlignment(SwingConstants.CENTER);
        _addButton.setHorizontalAlignment(SwingConstants.CENTER);
        _addButton.setVerticalTextPosition(AbstractButton.CENTER);
        _addButton.setHorizontalTextPosition(AbstractButton.RIGHT);
        _addButton.setToolTipText( QueryEditor.getI18NMessage("joinpage.add_tip") );

        _deleteButton.addActionListener( this );
        _deleteButton.setText( QueryEditor.getI18NMessage("joinpage.delete") );
        _deleteButton.setVerticalAlignment(SwingConstants.CENTER);
        _deleteButton.setHorizontalAlignment(SwingConstants.CENTER);
        _deleteButton.setVerticalTextPosition(AbstractButton.CENTER);
        _deleteButton.setHorizontalTextPosition(AbstractButton.RIGHT);
        _deleteButton.setToolTipText( QueryEditor.getI18NMessage("joinpage.delete_tip") );

        // The tree panel fills the whole page and takes all extra space, since both weights are
        // 1.0.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridheight = 5;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        c.setConstraints( _joinTreePanel, constraints );

        // The scroll pane spans grid rows 0 to 3 and grows in both directions; its internal
        // padding enlarges its minimum size.
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridheight = 4;
        constraints.insets = QueryEditor._insets_5_5_5_5;
        constraints.ipadx = 65;
        constraints.ipady = 84;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        joinTreePanelLayout.setConstraints( _joinTreeScrollPane, constraints );

        // The button panel takes row 4 below the scroll pane, at its natural size.
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 4;
        joinTreePanelLayout.setConstraints( _buttonPanel, constraints );

        // Add and Delete sit side by side in the button panel at columns 0 and 1 with equal
        // horizontal weight.
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = QueryEditor._insets_5_5_5_5;
        constraints.ipadx = 25;
        constraints.weightx = 1.0;
        buttonPanelLayout.setConstraints( _addButton, constraints );

        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = QueryEditor._insets_5_5_5_5;
        constraints.ipadx = 25;
        constraints.weightx = 1.0;
        buttonPanelLayout.setConstraints( _deleteButton, constraints );

        // The combo boxes must exist before updateTableLists fills them and before setupColumns
        // wraps them in cell editors.
        _leftTableList = new TableChoiceComboBox( __parentForm );
        _rightTableList = new TableChoiceComboBox( __parentForm );

        updateTableLists();
        // These listeners go on the static combo box, so destroy has to remove them.
        _joinTypes.addActionListener( this );
        _joinTypes.addItemListener( this );
        setupColumns();
    }

    void setupColumns()
    {
        // Runs from create and again on each setModel, each time against a new tree table, so it
        // also builds new cell editors for that table's columns.
        _treeTable.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        //This tells JTreeTable to include gridlines in the table.
        _treeTable.setShowGrid(true);
        _treeTable.getTableHeader().setReorderingAllowed(false);

        // Registers this page so it can veto collapses in treeWillCollapse; setModel and destroy
        // remove it from the old tree.
        _treeTable.getTree().addTreeWillExpandListener( this );
        _treeTable.getTree().getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        _treeTable.getTree().setShowsRootHandles(false);
        ToolTipManager.sharedInstance().registerComponent( _treeTable.getTree() );
        _treeTable.getTree().setCellRenderer( _treeRenderer );

        // Set up editors, renderers and tool tips for column headers.
        TableColumnModel cm = _treeTable.getColumnModel();
        // Going by their header tooltips, columns 1 to 4 hold the left table, join type, right
        // table and join condition; column 0 gets no editor or renderer here.
        TableColumn firstCol = cm.getColumn(1);
        TableColumn secondCol = cm.getColumn(2);
        TableColumn thirdCol = cm.getColumn(3);
        TableColumn forthCol = cm.getColumn(4);

        // Both table columns get a TableCellEditor around their own combo box, holding a back
        // reference to this page.
        _leftTableCellEditor = new TableCellEditor(this,  _leftTableList );
        firstCol.setCellEditor( _leftTableCellEditor);
        firstCol.setCellRenderer( _imageRenderer );
        secondCol.setCellEditor(new DefaultCellEditor(_joinTypes));
        secondCol.setCellRenderer( _tipRenderer );
        _rightTableCellEditor = new TableCellEditor( this,  _rightTableList );
        thirdCol.setCellEditor( _rightTableCellEditor );
        thirdCol.setCellRenderer( _tipRenderer );
        forthCol.setCellRenderer( _tipRenderer );
        forthCol.setCellEditor( _conditionEditor );

        // A tooltip is applied only when the column already has its own DefaultTableCellRenderer
        // as header renderer; otherwise the instanceof check skips it.
        TableCellRenderer headerRenderer = firstCol.getHeaderRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer)
            ((DefaultTableCellRenderer)headerRenderer).
            setToolTipText( QueryEditor.toHTML( QueryEditor.getI18NMessage("joinpage.choose_the_first_table") ) );

        headerRenderer = secondCol.getHeaderRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer)
            ((DefaultTableCellRenderer)headerRenderer).
            setToolTipText( QueryEditor.toHTML( QueryEditor.getI18NMessage("joinpage.choose_the_join_type") ) );

        headerRenderer = thirdCol.getHeaderRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer)
            ((DefaultTableCellRenderer)headerRenderer).
            setToolTipText( QueryEditor.toHTML( QueryEditor.getI18NMessage("joinpage.choose_the_second_table") ) );

        headerRenderer = forthCol.getHeaderRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer)
            ((DefaultTableCellRenderer)headerRenderer).
            setToolTipText( QueryEditor.toHTML( QueryEditor.getI18NMessage("joinpage.type_a_join_condition") ) );

        // Put the localized join types in the combo box
        String[] joinTypes = __parentForm.getJoinTypes();
        _joinTypes.addItem( "" );
        ((DefaultComboBoxModel)_joinTypes.getModel()).removeAllElements();
        // The combo is static and this method runs on each setModel, so it is emptied above before
        // the localized join types are added, which keeps them from being appended again.
        for( int i = 0; i < joinTypes.length; i++ )
            _joinTypes.addItem( joinTypes[i] );

        // Table model standing in for a nested join
        NESTED_JOIN = __parentForm.getModel().newTableModel("Nested Join");
    }

    /**
     * Dispatches on the event source: the two buttons change the tree, and a join type selection
     * is reported to the query model with change code 23.
     */
    public void actionPerformed( ActionEvent evt )
    {
        Object source = evt.getSource();
        if( source == _addButton )
        {
            addNode();
        }
        else if( source == _deleteButton )
        {
            removeCurrentNode();
        }
        else if( source == _joinTypes )
        {
            __parentForm._model.fireQueryChanged(__parentForm._model, 23, evt);
        }
    }

    /**
     * A new join type can render wider than the old one, so columns are resized to fit.
     */
    public void itemStateChanged( final ItemEvent e )
    {
        if( e.getSource() == _joinTypes )
        {
            sizeColumns();
        }
    }

    /**
     * Builds a blank join node with empty table models and join type "" and places it under the
     * selected node, or under the root when nothing is selected; the two-argument addNode decides
     * whether it is inserted.
     */
    void addNode()
    {
        JoinNode newChild = null;
        TreePath currentSelection = _treeTable.getTree().getSelectionPath();
        JoinNode currentNode = null;
        if( currentSelection == null )
        {
            currentNode = (JoinNode)( (JoinModel)_treeTable.getTreeTableModel() ).getRoot();
        }
        else
        {
            currentNode = (JoinNode)currentSelection.getLastPathComponent();
        }
        newChild = new JoinNode
            (
             (JoinModel)_treeTable.getTreeTableModel(),
             __parentForm.getModel().newTableModel(""),
             0,
             __parentForm.getModel().newTableModel(""),
             0,
             "",
             ""
            );
        addNode( currentNode, newChild );
    }

    /**
     * Only the root's first child is changed: it gets firstTable as its right table and join type
     * ",". With no children, nothing changes and no event is fired.
     */
    void changeFirstNode(TableModel firstTable)
    {
        JoinNode currentNode = (JoinNode) (
                                      (JoinModel)_treeTable.getTreeTableModel() ).getRoot();
        if ( currentNode.getChildCount() > 0 )
        {
            currentNode = (JoinNode)currentNode.getChildren()[0];
            currentNode.setRightTable(firstTable);
            currentNode.setJoinType( "," );

            sizeColumns();
            __parentForm._model.fireQueryChanged( __parentForm._model, 19,  null);
        }
    }

    /**
     * A null child is replaced by a blank node whose join type is "," instead of the "" used by
     * the no-argument addNode.
     */
    void addNode( JoinNode currentNode,  JoinNode newChild )
    {
        if( newChild == null )
        {
            newChild = new JoinNode
                (
                 (JoinModel)_treeTable.getTreeTableModel(),
                 __parentForm.getModel().newTableModel(""),
                 0,
                 __parentForm.getModel().newTableModel(""),
                 0,
                 ",",
                 ""
                );
        }

        // A null parent means the root.
        if( currentNode == null )
        {
            currentNode = (JoinNode) ( (JoinModel)_treeTable.getTreeTableModel() ).getRoot();
        }
        // only the root or a node without children may get a new child
        if( !currentNode.isRoot() )
        {
            // So a non-root node that already has a child silently gets nothing, and no change
            // event is fired.
            if( currentNode.getChildCount() > 0 )
                return;
        }
        ( (JoinModel)_treeTable.getTreeTableModel() ).insertNodeInto( newChild, currentNode, currentNode.getChildCount() );

        // Scroll the new row into view, then widen columns so it fits.
        _treeTable.getTree().scrollPathToVisible( new TreePath( newChild.getPath() ) );
        sizeColumns();
        __parentForm.getModel().fireQueryChanged(__parentForm.getModel(), 19, null);
    }

    /**
     * Without a selection, or when the root (which has no parent) is selected, nothing is removed
     * and no event is fired; otherwise the node is removed and change code 20 is fired.
     */
    void removeCurrentNode()
    {
        TreePath currentSelection = _treeTable.getTree().getSelectionPath();
        if( currentSelection != null )
        {
            JoinNode currentNode = (JoinNode)currentSelection.getLastPathComponent();
            if( currentNode.getParent() != null )
            {
                ( (JoinModel)_treeTable.getTree().getModel() ).removeNodeFromParent( currentNode );
                __parentForm.getModel().fireQueryChanged(__parentForm.getModel(), 20, null);
            }
        }
    }

    /**
     * Measures only the rendered cell of the last row in each of the five columns and adds 4
     * pixels, and it only ever widens: with a preferred width of 75, a rendered width of 80 gives
     * 84, while a rendered width of 60 gives 64 and leaves 75.
     */
    void sizeColumns()
    {
        // Set the column widths
        TableColumnModel cm = _treeTable.getColumnModel();
        TableColumn col = cm.getColumn( 0 );
        // Row index of the last row, one less than the model's row count.
        int _r = _treeTable.getModel().getRowCount() - 1;
        int width = _treeTable.getCellRenderer( _r, 0).getTableCellRendererComponent(_treeTable,
                _treeTable.getValueAt(_r, 0), true, true, _r, 0).
            getPreferredSize().width + 4;
        if (width > col.getPreferredWidth()) col.setPreferredWidth(width);

        col = cm.getColumn( 1 );
        width = _treeTable.getCellRenderer( _r, 1).getTableCellRendererComponent(_treeTable,
                _treeTable.getValueAt(_r, 1), true, true, _r, 1).
            getPreferredSize().width + 4;
        if (width > col.getPreferredWidth()) col.setPreferredWidth(width);

        col = cm.getColumn( 2 );
        width = _treeTable.getCellRenderer(_r,  2).getTableCellRendererComponent(_treeTable,
                _treeTable.getValueAt(_r, 2), true, true, _r, 2).
            getPreferredSize().width + 4;
        if (width > col.getPreferredWidth()) col.setPreferredWidth(width);

        col = cm.getColumn( 3 );
        width = _treeTable.getCellRenderer( _r, 3).getTableCellRendererComponent(_treeTable,
                _treeTable.getValueAt(_r, 3), true, true, _r, 3).
            getPreferredSize().width + 4;
        if (width > col.getPreferredWidth()) col.setPreferredWidth(width);

        col = cm.getColumn( 4 );
        width = _treeTable.getCellRenderer( _r, 4).getTableCellRendererComponent(_treeTable,
                _treeTable.getValueAt(_r, 4), true, true, _r, 4).
            getPreferredSize().width + 4;
        if (width > col.getPreferredWidth()) col.setPreferredWidth(width);
    }

    public void treeWillExpand( TreeExpansionEvent tee ){}

    /**
     * Vetoing every collapse keeps all join nodes expanded, so every join row stays visible.
     */
    public void treeWillCollapse( TreeExpansionEvent tee ) throws ExpandVetoException
    {
        throw new ExpandVetoException( tee );
    }

    public void treeExpanded( TreeExpansionEvent tee )
    {}

    public void treeCollapsed( TreeExpansionEvent tee )
    {}

    public void setVisible( boolean b )
    {
        // Showing the page expands each row present at that moment.
        if( b && _treeTable != null )
        {
            int _rows = _treeTable.getRowCount();
            for( int i = 0; i < _rows; i++ )
                _treeTable.getTree().expandRow(i);
        }

        if( !b && _leftTableCellEditor != null ) //if we are going away, close open cell editors (none once destroyed).
        {
            try
            {
                // An IllegalArgumentException from stopping an editor is swallowed so that hiding
                // still goes on.
                _leftTableCellEditor.stopCellEditing();
                _rightTableCellEditor.stopCellEditing();
            }
            catch( IllegalArgumentException iae )
            {
            }
        }

        try
        {
            super.setVisible( b );
        }
        finally
        {
            // updateUI runs even if super.setVisible throws.
            updateUI();
        }
    }

    /**
     * Adds the table to each list only if that exact object (compared with ==, not equals) is not
     * already in it, so repeated calls add no duplicates.
     */
    void addTable( TableModel table )
    {
        boolean found = false;
        int len = _leftTableList.getItemCount();
        for( int i = 0; i < len; i ++ )
            if( _leftTableList.getItemAt( i ) == table )
            {
                found = true;
                break;
            }
        if( !found )
            _leftTableList.addItem( table );

        found = false;
        len = _rightTableList.getItemCount();
        for( int i = 0; i < len; i ++ )
            if( _rightTableList.getItemAt( i ) == table )
            {
                found = true;
                break;
            }
        if( !found )
            _rightTableList.addItem( table );
    }

    void removeTable( TableModel table )
    {
        // A selection of the table is cleared before the table is removed from both lists.
        if( _leftTableList.getSelectedItem() == table )
            _leftTableList.setSelectedIndex( -1 );
        if( _rightTableList.getSelectedItem() == table )
            _rightTableList.setSelectedIndex( -1 );
        _leftTableList.removeItem( table );
        _rightTableList.removeItem( table  );
    }

    /**
     * Must follow create, because it uses the tree table, editors and parent form that create
     * built. Listeners come off first, above all those on the static join type combo, which would
     * otherwise keep this page reachable. The fields are then nulled, and the null checks in
     * setVisible keep a later hide from touching the destroyed editors.
     */
    void destroy()
    {
        _joinTypes.removeActionListener( this );
        _joinTypes.removeItemListener( this );
        _addButton.removeActionListener( this );
        _deleteButton.removeActionListener( this );

        _treeTable.getTree().removeTreeWillExpandListener( this );
        _treeTable.getTree().setCellRenderer( null );
        TableColumnModel cm = _treeTable.getColumnModel();
        TableColumn firstCol = cm.getColumn(1);
        TableColumn secondCol = cm.getColumn(2);
        TableColumn thirdCol = cm.getColumn(3);
        TableColumn forthCol = cm.getColumn(4);
        firstCol.setCellEditor( null );
        firstCol.setCellRenderer( null );
        secondCol.setCellEditor( null );
        thirdCol.setCellEditor( null );
        forthCol.setCellEditor( null );

        DialogUtils.removeComponents(this);

        // Editors are destroyed after the components are removed; their destroy nulls the combo
        // box, editor component and delegate.
        _leftTableCellEditor.destroy();
        _rightTableCellEditor.destroy();

        __parentForm = null;

        _joinTreePanel            = null;
        _joinTreeScrollPane       = null;
        _buttonPanel              = null;
        _addButton                = null;
        _deleteButton             = null;
        _leftTableList            = null;
        _rightTableList           = null;
        _treeTable                = null;
        _joinModel                = null;
        _leftTableCellEditor      = null;
        _rightTableCellEditor     = null;
        _imageRenderer            = null;
        _treeRenderer             = null;
        _conditionEditor          = null;
    }

    /**
     * Shows the cell value as text and as its tooltip, but sets no new tooltip for row 0 or for a
     * null value.
     */
    static class TableCellTipRenderer extends DefaultTableCellRenderer
    {

        public TableCellTipRenderer()
        {
            super();
            setBorder(QueryEditor.NO_FOCUS_BORDER);
        }

        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

            if( value == null || row == 0 )
            {
            }
            else
            {
                setToolTipText( value.toString() );
            }
            return this;
        }

    }

    /**
     * Edits a table column through a TableChoiceComboBox; each edit start may swap the join entry
     * at index 1 for the cell's JoinModel value.
     */
    static class TableCellEditor extends DefaultCellEditor
    {
        private final JoinPage owner;
        TableChoiceComboBox _comboBox;

        TableCellEditor( JoinPage page, TableChoiceComboBox tableCombo )
        {
            super(tableCombo);
            owner = page;
            _comboBox = tableCombo;
        }

        public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
        {
            // a join model value replaces the join entry at position 1 of the combo box
            if ( value instanceof JoinModel )
            {
                // When the value differs from the left list's item 1, it is inserted at index 1
                // and the old entry, pushed to index 2, is removed, so the list keeps its length.
                if (value != owner._leftTableList.getItemAt( 1 ) )
                {
                    _comboBox.insertItemAt( value, 1 );
                    _comboBox.removeItemAt( 2 );
                }
            }
            // Set before delegate.setValue, which selects the value in the combo box and so may
            // fire its selection events.
            _comboBox._ignoreTableChange = true;
            delegate.setValue( value );
            return editorComponent;
        }

        /**
         * Called from JoinPage.destroy to drop the combo box, editor component and delegate.
         */
        void destroy()
        {
            _comboBox = null;
            editorComponent = null;
            delegate = null;
        }

    }

    /**
     * JTreeTable that adjusts editing for keyboard use.
     */
    static class CustomJTreeTable extends JTreeTable
    {
        CustomJTreeTable( TreeTableModel treeTableModel )
        {
            super( treeTableModel );
        }

        public boolean editCellAt( int row, int column, EventObject e )
        {
            boolean result = super.editCellAt( row, column, e );
            //when editing was not started by a mouse click,
            //let the editor select the cell here.
            if( result )
            {
                if( !( e instanceof MouseEvent ) )
                    getCellEditor().shouldSelectCell(e);
            }
            return result;
        }

        /**
         * While a combo box editor is active, Down opens its popup if closed and returns false
         * instead of running a table binding; any other key goes to the normal key binding.
         */
        protected boolean processKeyBinding( javax.swing.KeyStroke keyStroke, java.awt.event.KeyEvent e, int i, boolean b )
        {
            //the down arrow opens the popup of a combo box editor
            Component comp = getEditorComponent();
            if( comp != null && comp instanceof JComboBox )
            {
                if( e.getKeyCode() == KeyEvent.VK_DOWN )
                {
                    JComboBox editorComp = (JComboBox)this.editorComp;
                    if( !editorComp.isPopupVisible() )
                        editorComp.showPopup();
                    return false;
                }
            }
            return super.processKeyBinding( keyStroke, e, i, b );
        }

    }
}
