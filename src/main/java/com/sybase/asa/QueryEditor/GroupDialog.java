/*
 * Modal dialog for building or editing one cube, rollup or set grouping element as an ordered list
 * of columns. The user picks columns from the owning QueryEditor's shared column tree, by button
 * or double click, or writes a computed expression. The chosen columns are arranged in a
 * one-column table with add, delete and move buttons. A caller opens the dialog through one of the
 * two showGroupDialog overloads, which block until a handler hides it and then return OK or
 * CANCEL. On OK the rows become the column list of a new or existing group model, which is handed
 * back to the QueryEditor; destroy detaches the dialog from the shared tree and must be the last
 * call.
 */
package com.sybase.asa.QueryEditor;

import com.sybase.util.Platform;
import com.sybase.util.SybButton;
import com.sybase.util.SybLabel;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Acts as its own listener for the buttons, for clicks on the tree and for keys on the table. Each
 * handler routes the event by comparing its source with the fields below.
 */
class GroupDialog
    extends JDialog
    implements MouseListener, KeyListener, ActionListener, WindowListener
{
    /**
     * Owning editor. It supplies the shared column tree, the cell renderer and editor, help, the
     * expression editor and the GROUP BY model. destroy sets it to null.
     */
    QueryEditor             __parentForm                               = null;

    /**
     * Size reported by getPreferredSize once init has computed it; it stays null until then.
     */
    private Dimension       _preferredSize;


    private SybButton       _addButton                                 = new SybButton( QueryEditor.ADD_ICON );

    private SybButton       _deleteButton                              = new SybButton( QueryEditor.DELETE_ICON );

    private SybButton       _moveUpButton                              = new SybButton( QueryEditor.MOVE_UP_ICON );

    private SybButton       _moveDownButton                            = new SybButton( QueryEditor.MOVE_DOWN_ICON );

    private SybButton       _computeColumnButton                       = new SybButton( QueryEditor.COMPUTED_ICON );


    private SybLabel        _selectedColumnsLabel                      = new SybLabel();

    /**
     * Holds the chosen columns, one ColumnModel per row in column 0. init replaces this
     * placeholder model with a one-column model.
     */
    JTable                  _selectedColumns                           = new JTable( new QueryEditorTableModel(
                                                                                           new Vector(),
                                                                                           new Vector(
                                                                                                   2 ) ) );


    /**
     * Localised title for the current type, also passed as the caption of the expression editor.
     */
    private String          _title                                     = "";


    private SybButton       _okButton                                  = new SybButton();

    private SybButton       _cancelButton                              = new SybButton();


    /**
     * Values stored in _returnValue and returned by showGroupDialog.
     */
    static final int        CANCEL                                     = 0;

    static final int        OK                                         = 1;

    /**
     * Result read by showGroupDialog once the modal dialog is hidden. Each hiding path in this
     * class sets it to OK or CANCEL first.
     */
    int                     _returnValue;


    /**
     * True when OK should create a new group model and pass it to addGroupByColumn. False when OK
     * should update _groupByModel in place and pass it to updateGroupBy.
     */
    private boolean         _newGroupElement;

    /**
     * Model being edited when _newGroupElement is false; null for a new element.
     */
    private GroupByModel    _groupByModel                              = null;


    /**
     * One of CUBE, ROLLUP or SET. It picks the title and label text, which model class OK builds,
     * and whether an empty column list is refused.
     */
    private int             _type;

    /**
     * Type codes accepted by setType; any other value gets the cube title.
     */
    static final int        CUBE                                       = 0;

    static final int        ROLLUP                                     = 1;

    static final int        SET                                        = 2;

    // for trees

    private QueryEditorTreeCellRenderer _queryEditorTreeCellRenderer;


    /**
     * frame constructor
     */
    GroupDialog( Frame parentFrame,
            QueryEditor queryEditor )
    {
        // All set-up is shared with the dialog constructor through init, which also centres the
        // dialog on this frame.
        super( parentFrame );
        init( parentFrame, queryEditor );
    }


    /**
     * dialog constructor
     */
    GroupDialog( Dialog parentDialog,
            QueryEditor queryEditor )
    {
        // Same set-up as the frame constructor, centred on the parent dialog instead.
        super( parentDialog );
        init( parentDialog, queryEditor );
    }


    /**
     * Builds the whole dialog: key bindings, four panels in one grid, button and table settings,
     * layout constraints and the fixed size. It must run before any show call, because the
     * listeners and the table model it installs are what the other methods rely on.
     */
    private void init( Window parentWin,
            QueryEditor queryEditor )
    {
        __parentForm = queryEditor;

        setModal( true );
        // _type is still 0 here, so the dialog starts with the CUBE title and label until a show
        // call sets the real type.
        setType( _type );

        // F1 anywhere in the dialog asks the parent editor for context help.
        Action help = new AbstractAction()
        {

            public void actionPerformed( ActionEvent e )
            {

                __parentForm.showContextHelp();
            }
        };
        KeyStroke keystrokeh = KeyStroke.getKeyStroke(
                KeyEvent.VK_F1,
                0 );
        // WHEN_IN_FOCUSED_WINDOW on the root pane makes the F1 binding work from whichever
        // component has focus.
        InputMap inputMaph = getRootPane().getInputMap(
                JComponent.WHEN_IN_FOCUSED_WINDOW );
        ActionMap ActionMaph = getRootPane().getActionMap();
        if( inputMaph != null && ActionMaph != null )
        {
            inputMaph.put(
                    keystrokeh,
                    "help" );
            ActionMaph.put(
                    "help",
                    help );
        }

        Action cancel = new AbstractAction()
        {

            public void actionPerformed( ActionEvent e )
            {

                _returnValue = CANCEL;
                setVisible( false );
            }
        };
        // This keystroke is bound later on the cancel button's window-wide input map, so Escape
        // cancels from anywhere in the dialog.
        KeyStroke keystrokec = KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE,
                0 );



        // create the GridBagLayout for the dialog and set our Layout to it
        Container framePane = this.getContentPane();
        GridBagLayout gbl = new GridBagLayout();
        // Main grid: the tree panel sits in column 0, the button column in 1 and the selected
        // columns in 2. The OK/Cancel row sits beneath, spanning all three.
        framePane.setLayout( gbl );


        // create and setup the parent panel + add it to the dialog
        // create the GridBagLayout for the parent panel and set out layout to it
        GridBagLayout parentGbl = new GridBagLayout();
        JPanel parentPanel = new JPanel();
        parentPanel.setLayout( parentGbl );
        framePane.add( parentPanel );

        // create the label for the list of available columns...
        SybLabel availableColumnsLabel = new SybLabel();
        parentPanel.add( availableColumnsLabel );

        // create the scrollpane for the all the available columns
        JScrollPane availableColumnsScrollPane = new JScrollPane();
        parentPanel.add( availableColumnsScrollPane );
        // The column tree belongs to the parent editor. The dialog shows it here and gives it a
        // mouse listener and renderer, which destroy removes again.
        availableColumnsScrollPane.getViewport().add( __parentForm._groupDialogColumns );

        // create & setup a GridBag Layout for the move buttons
        GridBagLayout availableColumnsGbl = new GridBagLayout();
        JPanel availableColumnsPanel = new JPanel();
        availableColumnsPanel.setLayout( availableColumnsGbl );
        framePane.add( availableColumnsPanel );

        // add and setup the buttons (+ other components within there panels)
        availableColumnsPanel.add( _addButton );
        availableColumnsPanel.add( _deleteButton );
        availableColumnsPanel.add( _moveUpButton );
        availableColumnsPanel.add( _moveDownButton );
        JLabel buttonLabel = new JLabel( " " );
        // Blank spacer placed above the buttons. Its weighty of 1, set further down, pushes the
        // buttons to the bottom of their column.
        availableColumnsPanel.add( buttonLabel );
        availableColumnsPanel.add( _computeColumnButton );

        // create the GridBagLayout for the selected columns panel and set out layout to it
        GridBagLayout selectedColumnsGbl = new GridBagLayout();
        JPanel selectedColumnsPanel = new JPanel();
        selectedColumnsPanel.setLayout( selectedColumnsGbl );
        framePane.add( selectedColumnsPanel );

        selectedColumnsPanel.add( _selectedColumnsLabel );
        JScrollPane selectedColumnsScrollPane = new JScrollPane();
        selectedColumnsPanel.add( selectedColumnsScrollPane );
        selectedColumnsScrollPane.getViewport().add( _selectedColumns );

        // give the viewport the table's background
        selectedColumnsScrollPane.getViewport().
                setBackground( _selectedColumns.getBackground() );


        availableColumnsLabel.setText( QueryEditor.getI18NMessage( "grouppage.available_columns" ) );
        ( ( JLabel )availableColumnsLabel ).setLabelFor( __parentForm._groupDialogColumns );


        // setup the scrollers...
        if( Platform.isMacOS() )
        {
            // On macOS both scroll bars are always shown. Other platforms show them only when the
            // tree overflows.
            availableColumnsScrollPane.
                    setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
            availableColumnsScrollPane.
                    setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
        }
        else
        {
            availableColumnsScrollPane.
                    setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
            availableColumnsScrollPane.
                    setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        }


        /******************************************************************
         * Setup the Available Columns Tree
         * 
         ******************************************************************/
        // Create a cellRenderer for the available columns lists
        _queryEditorTreeCellRenderer = new QueryEditorTreeCellRenderer( __parentForm );
        
        _queryEditorTreeCellRenderer.setClosedIcon( QueryEditor.TABLE_ICON );
        _queryEditorTreeCellRenderer.setLeafIcon( QueryEditor.COLUMN_ICON );
        _queryEditorTreeCellRenderer.setOpenIcon( QueryEditor.TABLE_ICON );

        // Add an mouse listener and setup the tree so that we can display the handles
        __parentForm._groupDialogColumns.addMouseListener( this );
        // Root handles let each first-level node be expanded or collapsed.
        __parentForm._groupDialogColumns.setShowsRootHandles( true );
        __parentForm._groupDialogColumns.setCellRenderer( _queryEditorTreeCellRenderer );

        // setup the add button
        ( ( AbstractButton )_addButton ).addActionListener( this );
        ( ( AbstractButton )_addButton ).setRolloverIcon( QueryEditor.ADD_ROLLOVER_ICON );
        // The mnemonic is the first character of the localised text; the other buttons follow the
        // same rule.
        _addButton.setMnemonic( QueryEditor.getI18NMessage( "grouppage.add_>>_mnemonic" ).charAt(
                0 ) );
        _addButton.setToolTipText( QueryEditor.toHTML( QueryEditor.getI18NMessage( "grouppage.add_the_selected_column_to_the_list" ) ) );
        _addButton.getAccessibleContext().setAccessibleDescription( QueryEditor.getI18NMessage( "grouppage.add_the_selected_column_to_the_list" ) );

        // setup the delete button
        ( ( AbstractButton )_deleteButton ).addActionListener( this );
        ( ( AbstractButton )_deleteButton ).setRolloverIcon( QueryEditor.DELETE_ROLLOVER_ICON );
        _deleteButton.setMnemonic( QueryEditor.getI18NMessage( "grouppage.<<_delete_mnemonic" ).charAt(
                0 ) );
        _deleteButton.setToolTipText( QueryEditor.toHTML( QueryEditor.getI18NMessage( "grouppage.delete_the_selected_column_from_the_list" ) ) );
        _deleteButton.getAccessibleContext().setAccessibleDescription( QueryEditor.getI18NMessage( "grouppage.delete_the_selected_column_from_the_list" ) );

        // setup the move up button
        ( ( AbstractButton )_moveUpButton ).addActionListener( this );
        ( ( AbstractButton )_moveUpButton ).setRolloverIcon( QueryEditor.MOVE_UP_ROLLOVER_ICON );
        _moveUpButton.setMnemonic( QueryEditor.getI18NMessage( "grouppage.move_up_mnemonic" ).charAt(
                0 ) );
        _moveUpButton.setToolTipText( QueryEditor.toHTML( QueryEditor.getI18NMessage( "grouppage.move_the_selected_column_up_one_in_the_list" ) ) );
        _moveUpButton.getAccessibleContext().setAccessibleDescription( QueryEditor.getI18NMessage( "grouppage.move_the_selected_column_up_one_in_the_list" ) );

        // setup the move down button
        ( ( AbstractButton )_moveDownButton ).addActionListener( this );
        ( ( AbstractButton )_moveDownButton ).setRolloverIcon( QueryEditor.MOVE_DOWN_ROLLOVER_ICON );
        _moveDownButton.setMnemonic( QueryEditor.getI18NMessage( "grouppage.move_down_mnemonic" ).charAt(
                0 ) );
        _moveDownButton.setToolTipText( QueryEditor.toHTML( QueryEditor.getI18NMessage( "grouppage.move_the_selected_column_down_one" ) ) );
        _moveDownButton.getAccessibleContext().setAccessibleDescription( QueryEditor.getI18NMessage( "grouppage.move_the_selected_column_down_one" ) );

        // setup the computed column button
        ( ( AbstractButton )_computeColumnButton ).addActionListener( this );
        ( ( AbstractButton )_computeColumnButton ).setRolloverIcon( QueryEditor.COMPUTED_ROLLOVER_ICON );
        _computeColumnButton.setMnemonic( QueryEditor.getI18NMessage( "grouppage.compute_column_mnemonic" ).charAt(
                0 ) );
        _computeColumnButton.setToolTipText( QueryEditor.toHTML( QueryEditor.getI18NMessage( "grouppage.add_a_computed_column" ) ) );
        _computeColumnButton.getAccessibleContext().setAccessibleDescription( QueryEditor.getI18NMessage( "grouppage.add_a_computed_column" ) );




        _selectedColumnsLabel.setLabelFor( _selectedColumns );

        if( Platform.isMacOS() )
        {
            selectedColumnsScrollPane.
                    setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
            selectedColumnsScrollPane.
                    setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
        }
        else
        {
            selectedColumnsScrollPane.
                    setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
            selectedColumnsScrollPane.
                    setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        }

        // set the table properties
        _selectedColumns.setShowHorizontalLines( false );
        _selectedColumns.setShowVerticalLines( false );
        _selectedColumns.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
        // Single selection keeps getSelectedRow meaningful for delete, the move buttons and the
        // key handler, which each act on one row.
        _selectedColumns.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        _selectedColumns.addKeyListener( this );
        // Replaces the placeholder model with a one-column model. The renderer and editor lines
        // that follow depend on that column 0 existing.
        _selectedColumns.setModel( new QueryEditorTableModel(
                0,1 ) );
        // Column 0 uses the parent editor's renderer and editor for this dialog, so cells can be
        // edited in place. For that reason the move, delete and select paths stop any edit before
        // changing rows.
        _selectedColumns.getColumnModel().getColumn( 0 ).setCellRenderer(
                __parentForm._editorPanelCellRendererGroupDialog );
        _selectedColumns.getColumnModel()
                .getColumn( 0 ).setCellEditor(
                        __parentForm._editorPanelCellEditorGroupDialog );

        _selectedColumns.setRowSelectionAllowed( true );
        // No header is shown; the label above the table serves as its caption.
        _selectedColumns.setTableHeader( null );


        // create the GridBagLayout for the ok/cancel button  panel
        // and set out layout to it
        GridBagLayout okCancelGbl = new GridBagLayout();
        JPanel okCancelPanel = new JPanel();
        okCancelPanel.setLayout( okCancelGbl );
        framePane.add( okCancelPanel );

        // add the ok and cancel buttons to the dialog's panel
        okCancelPanel.add( _okButton );
        okCancelPanel.add( _cancelButton );
        // This stretch label takes grid column 0 with all the spare width, which pushes OK and
        // Cancel to the right.
        SybLabel stretchLabel = new SybLabel( " " );
        okCancelPanel.add( stretchLabel );

        // setup the ok button
        ( ( AbstractButton )_okButton ).addActionListener( this );
        _okButton.setText( QueryEditor.getI18NMessage( "groupdialog.ok" ) );
        _okButton.getAccessibleContext().setAccessibleDescription( QueryEditor.getI18NMessage( "groupdialog.ok_description" ) );

        // setup the cancel button
        ( ( AbstractButton )_cancelButton ).addActionListener( this );
        _cancelButton.setText( QueryEditor.getI18NMessage( "groupdialog.cancel" ) );

        // WHEN_IN_FOCUSED_WINDOW lets Escape fire wherever focus sits in the dialog. The action
        // sets CANCEL before hiding.
        InputMap inputMapc = ( ( JComponent )_cancelButton ).getInputMap(
                JComponent.WHEN_IN_FOCUSED_WINDOW );
        ActionMap ActionMapc = ( ( JComponent )_cancelButton ).getActionMap();
        if( inputMapc != null && ActionMapc != null )
        {
            inputMapc.put(
                    keystrokec,
                    "cancel" );
            ActionMapc.put(
                    "cancel",
                    cancel );
        }


        _cancelButton.getAccessibleContext().setAccessibleDescription( QueryEditor.getI18NMessage( "groupdialog.cancel_description" ) );

        // Both list panels get the selected panel's preferred width and the button column's
        // preferred height, so the tree and the table appear at the same size side by side.
        Dimension parentPanelSize = new Dimension(
                ( int )selectedColumnsPanel.getPreferredSize().
                        getWidth(), ( int )availableColumnsPanel.getPreferredSize().getHeight() );
        parentPanel.setPreferredSize( parentPanelSize );
        selectedColumnsPanel.setPreferredSize( parentPanelSize );


        // create the GridBagConstraints and set up the main layout manager for the dialog
        GridBagConstraints gbc = new GridBagConstraints();
        // One constraints object is reused for every panel. setConstraints stores a copy, so each
        // change below only affects components registered after it.
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.insets = QueryEditor._insets_5_5_5_5;
        gbc.weighty = 1;
        gbl.setConstraints(
                availableColumnsPanel,
                gbc );

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        // Weight on columns 0 and 2 (column 2 inherits weightx 1 below) lets the tree and the
        // table share extra width. The button column at 1 was registered with weightx 0.
        gbc.weightx = 1;
        gbl.setConstraints(
                parentPanel,
                gbc );

        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.gridx = 2;
        gbl.setConstraints(
                selectedColumnsPanel,
                gbc );

        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.gridx = 0;
        gbc.gridy = 1;
        // Spans all three columns under the lists. weightx is reset to 0, while fill BOTH and
        // weighty 1 carry over from the earlier settings.
        gbc.gridwidth = 3;
        gbc.weightx = 0;
        gbl.setConstraints(
                okCancelPanel,
                gbc );


        // setup the parent panel GridBag layout

        GridBagConstraints subgbc = new GridBagConstraints();
        subgbc.anchor = GridBagConstraints.WEST;
        subgbc.gridx = 0;
        subgbc.gridy = 0;
        parentGbl.setConstraints(
                availableColumnsLabel,
                subgbc );

        subgbc.fill = GridBagConstraints.BOTH;
        subgbc.gridy = 1;
        subgbc.weightx = 1;
        subgbc.weighty = 1;
        parentGbl.setConstraints(
                availableColumnsScrollPane,
                subgbc );


        // setup the move buttons GridBag layout
        GridBagConstraints addGbc = new GridBagConstraints();
        // The buttons fill their column's width so they come out equally wide. Their rows are set
        // by gridy, not by the order in which they were added to the panel.
        addGbc.fill = GridBagConstraints.HORIZONTAL;
        addGbc.gridx = 0;
        addGbc.gridy = 1;
        // Add sits in row 1 with no top inset; compute, delete, up and down follow in rows 2 to 5
        // with insets of 5 all round.
        addGbc.insets = QueryEditor._insets_0_5_5_5;
        addGbc.weightx = 1;
        availableColumnsGbl.setConstraints(
                _addButton,
                addGbc );

        addGbc.gridy = 2;
        addGbc.insets = QueryEditor._insets_5_5_5_5;
        availableColumnsGbl.setConstraints(
                _computeColumnButton,
                addGbc );

        addGbc.gridy = 3;
        availableColumnsGbl.setConstraints(
                _deleteButton,
                addGbc );

        addGbc.gridy = 4;
        availableColumnsGbl.setConstraints(
                _moveUpButton,
                addGbc );

        addGbc.anchor = GridBagConstraints.SOUTH;
        addGbc.gridy = 5;
        availableColumnsGbl.setConstraints(
                _moveDownButton,
                addGbc );


        addGbc.anchor = GridBagConstraints.CENTER;
        addGbc.gridy = 0;
        addGbc.insets = QueryEditor._insets_0_0_0_0;
        // The row 0 spacer takes all the vertical slack in the column.
        addGbc.weighty = 1;
        availableColumnsGbl.setConstraints(
                buttonLabel,
                addGbc );


        // set up the selected columnsPanel's GridBag layout
        GridBagConstraints sgbc = new GridBagConstraints();
        sgbc.anchor = GridBagConstraints.WEST;
        sgbc.gridx = 0;
        sgbc.gridy = 0;
        selectedColumnsGbl.setConstraints(
                _selectedColumnsLabel,
                sgbc );

        sgbc.fill = GridBagConstraints.BOTH;
        sgbc.gridy = 1;
        sgbc.weightx = 1;
        sgbc.weighty = 1;
        selectedColumnsGbl.setConstraints(
                selectedColumnsScrollPane,
                sgbc );


        // setup the ok/cancel GridBag layout
        GridBagConstraints okgbc = new GridBagConstraints();
        okgbc.anchor = GridBagConstraints.NORTHWEST;
        okgbc.gridx = 1;
        okgbc.gridy = 0;
        okgbc.insets = QueryEditor._insets_5_5_5_5;
        // Widens OK by 25 pixels of internal padding; Cancel gets none.
        okgbc.ipadx = 25;
        okCancelGbl.setConstraints(
                _okButton,
                okgbc );
        GridBagConstraints cancelgbc = new GridBagConstraints();
        cancelgbc.anchor = GridBagConstraints.NORTHWEST;
        cancelgbc.gridx = 2;
        cancelgbc.gridy = 0;
        cancelgbc.insets = QueryEditor._insets_5_5_5_5;
        okCancelGbl.setConstraints(
                _cancelButton,
                cancelgbc );

        new GridBagConstraints().anchor = GridBagConstraints.NORTHWEST;

        GridBagConstraints stretchgbc = new GridBagConstraints();
        stretchgbc.anchor = GridBagConstraints.NORTHWEST;
        stretchgbc.fill = GridBagConstraints.HORIZONTAL;
        stretchgbc.gridx = 0;
        stretchgbc.gridy = 0;
        stretchgbc.weightx = 1;
        okCancelGbl.setConstraints(
                stretchLabel,
                stretchgbc );


        // Width follows the parent QueryEditor, and height is the button column plus the OK/Cancel
        // row plus 50. For example, a parent 600 wide with a 220-high button column and a 35-high
        // OK row gives 600 by 305. Because getPreferredSize returns this field, pack sizes the
        // dialog to it.
        _preferredSize = new Dimension(
                ( int )__parentForm.getPreferredSize().
                        getWidth(), ( int )availableColumnsPanel.getPreferredSize().getHeight() + ( int )okCancelPanel.getPreferredSize().getHeight() + 50 );

        // Not resizable, since the size is pinned through getPreferredSize.
        pack();
        setResizable( false );
        setLocationRelativeTo( parentWin );
    } // init


    /**
     * Records the type, then sets the title and the selected-columns label from it. An unknown
     * value gets the cube title but keeps the previous label text, because the second switch has
     * no default.
     */
    void setType( int dialogType )
    {
        _type = dialogType;

        switch( _type )
        {
        case CUBE:
            _title = QueryEditor.getI18NMessage( "groupdialog.cube_title" );
            break;

        case ROLLUP:
            _title = QueryEditor.getI18NMessage( "groupdialog.rollup_title" );
            break;

        case SET:
            _title = QueryEditor.getI18NMessage( "groupdialog.set_title" );
            break;

        default:
            _title = QueryEditor.getI18NMessage( "groupdialog.cube_title" );
            break;

        }
        setTitle( _title );

        switch( _type )
        {
        case CUBE:
            _selectedColumnsLabel.
                    setText( QueryEditor.getI18NMessage( "groupdialog.group_by_cube_columns" ) );
            break;

        case ROLLUP:
            _selectedColumnsLabel.
                    setText( QueryEditor.getI18NMessage( "groupdialog.group_by_rollup_columns" ) );
            break;

        case SET:
            _selectedColumnsLabel.
                    setText( QueryEditor.getI18NMessage( "groupdialog.group_by_set_columns" ) );
            break;
        }
    } // setType


    /**
     * Opens the dialog empty for a new element of the given type. setVisible blocks because the
     * dialog is modal, so the returned value is whatever the closing handler stored.
     */
    int showGroupDialog( int dialogType )
    {
        _newGroupElement = true;
        _groupByModel = null;

        setType( dialogType );
        clearSelectedTable();

        // pack applies the size from getPreferredSize before the dialog is shown.
        pack();
        setVisible( true );

        return _returnValue;
    } // showGroupDialog


    /**
     * Opens the dialog on an existing element. The type comes from the model's class, and the
     * table is filled with the model's columns in order. OK then updates that same object rather
     * than creating a new one.
     */
    int showGroupDialog( GroupByModel groupByModel )
    {
        _newGroupElement = false;
        _groupByModel = groupByModel;

        if( _groupByModel instanceof CubeGroupByModel )
        {
            setType( CUBE );
            CubeGroupByModel modelElement = ( CubeGroupByModel )_groupByModel;
            // The model reference taken before clearing stays valid, since clearing only removes
            // rows.
            QueryEditorTableModel tableModel = ( QueryEditorTableModel )_selectedColumns.getModel();
            clearSelectedTable();

            List columns = modelElement.getColumns();
            int columnsCount = columns.size();

            for( int i = 0; i < columnsCount; i++ )
            {
                // Each column becomes one single-cell row, which is what the OK handler reads back
                // from column 0.
                tableModel.addRow( new Object[] { columns.get( i ) } );
            } // for
        } // if CubeGroupByModel
        else if( _groupByModel instanceof RollupGroupByModel )
        {
            setType( ROLLUP );
            RollupGroupByModel modelElement = ( RollupGroupByModel )_groupByModel;
            QueryEditorTableModel tableModel = ( QueryEditorTableModel )_selectedColumns.getModel();
            clearSelectedTable();

            List columns = modelElement.getColumns();
            int columnsCount = columns.size();

            for( int i = 0; i < columnsCount; i++ )
            {
                tableModel.addRow( new Object[] { columns.get( i ) } );
            } // for
        } // if RollupGroupByModel
        else if( _groupByModel instanceof SetGroupByModel )
        {
            setType( SET );
            SetGroupByModel modelElement = ( SetGroupByModel )_groupByModel;
            QueryEditorTableModel tableModel = ( QueryEditorTableModel )_selectedColumns.getModel();
            clearSelectedTable();

            List columns = modelElement.getColumns();
            int columnsCount = columns.size();

            for( int i = 0; i < columnsCount; i++ )
            {
                tableModel.addRow( new Object[] { columns.get( i ) } );
            } // for
        } // if SetGroupByModel


        pack();
        setVisible( true );

        return _returnValue;
    } // showGroupDialog


    /**
     * Empties the table from the last row down, so a removal never shifts a row still to be
     * visited; with 3 rows it removes index 2, then 1, then 0.
     */
    private void clearSelectedTable()
    {
        // reset the table
        QueryEditorTableModel tableModel = ( QueryEditorTableModel )_selectedColumns.getModel();
        for( int i = tableModel.getRowCount() - 1; i > -1; i-- )
        {
            tableModel.removeRow( i );
        } // for


    } // clearSelectedTable


    /**
     * Removes the listeners and the renderer placed on the shared tree, then drops the component
     * references. After this the dialog cannot be shown again, because most fields are null.
     */
    void destroy()
    {
        ( ( AbstractButton )_addButton ).removeActionListener( this );

        ( ( AbstractButton )_deleteButton ).removeActionListener( this );

        ( ( AbstractButton )_moveUpButton ).removeActionListener( this );

        ( ( AbstractButton )_moveDownButton ).removeActionListener( this );

        ( ( AbstractButton )_computeColumnButton ).removeActionListener( this );


        _selectedColumns.removeMouseListener( this );

        _selectedColumns.removeKeyListener( this );
        
        __parentForm._groupDialogColumns.removeMouseListener( this );

        // The tree outlives the dialog, so its renderer is reset before the dialog's renderer is
        // destroyed.
        __parentForm._groupDialogColumns.setCellRenderer( null );
        _queryEditorTreeCellRenderer.destroy();
        _queryEditorTreeCellRenderer = null;
        
        __parentForm = null;

        _addButton = null;
        _deleteButton = null;
        _moveUpButton = null;
        _moveDownButton = null;
        _computeColumnButton = null;

        _selectedColumnsLabel = null;

        _selectedColumns = null;

    } // destroy


    /*************************************************************************
     * Mouse Listener Methods
     * 
     *************************************************************************/

    public void mouseExited( MouseEvent e )
    {
    } // mouseExited


    /**
     * Double clicking a leaf in the shared tree adds the selected columns, the same as the add
     * button. A click outside any row gives -1 and is ignored. The node is taken from the
     * selection path rather than the clicked row, since the first click of the pair has already
     * selected it.
     */
    public void mouseClicked( MouseEvent e )
    {
        if( e.getSource() == __parentForm._groupDialogColumns )
        {
            int rowIndex = __parentForm._groupDialogColumns.
                    getRowForLocation( e.getX(), e.getY() );
            TreePath path = __parentForm._groupDialogColumns.getSelectionPath();
            if( rowIndex != -1 )
            {
                if( e.getClickCount() == 2 )
                {
                    DefaultMutableTreeNode node = ( DefaultMutableTreeNode )path.
                                                          getLastPathComponent();

                    if( __parentForm._groupDialogColumns.getModel().isLeaf( node ) )
                    {
                        addSelectedColumns();
                    } // if leaf
                } // double click
            } // rowIndex != -1
        } // if tree
    } // mouseClicked


    public void mouseEntered( MouseEvent e )
    {
    } // mouseEntered


    public void mousePressed( MouseEvent e )
    {
    } // mousePressed


    public void mouseReleased( MouseEvent e )
    {
    } // mouseReleased


    /*************************************************************************
     * Key Listener Methods
     * 
     *************************************************************************/

    public void keyPressed( KeyEvent e )
    {
        // Only keys on the selected-columns table are handled.
        if( e.getSource() == _selectedColumns )
        {
            int keyCode = e.getKeyCode();


            // Escape hides the form
            if( keyCode == KeyEvent.VK_ESCAPE )
            {
                // Same effect as the window-wide Escape binding. Consuming the event keeps the
                // table's own key bindings from also acting on it.
                _returnValue = CANCEL;
                setVisible( false );
                // consume the key
                e.consume();
            }





            // F2, Enter and Space on column 0 of a selected row open a computed column in the
            // parent's editor. For a plain column nothing opens, but the key is still consumed, so
            // the table neither starts its own edit nor moves the selection.
            if( keyCode == KeyEvent.VK_F2
                    || keyCode == KeyEvent.VK_ENTER
                    || keyCode == KeyEvent.VK_SPACE )
            {

                int row = _selectedColumns.getSelectedRow();
                int column = _selectedColumns.getSelectedColumn();
                if( row != -1 && column == 0 )
                {
                    ColumnModel columnModel;
                    columnModel = ( ColumnModel )_selectedColumns.getModel().
                            getValueAt( row, 0 );
                    if( columnModel.isComputed() )
                    {
                        __parentForm.editComputedColumn( columnModel );
                    }
                    // swallow the key
                    e.consume();
                }

            }
        } // if src
    } // keyPressed


    public void keyReleased( KeyEvent e )
    {
    } // keyReleased


    public void keyTyped( KeyEvent e )
    {
    } // keyTyped


    /*************************************************************************
     * Action Listener Methods
     * 
     *************************************************************************/

    public void actionPerformed( ActionEvent e )
    {
        // Each branch handles one button, chosen by the event source.
        Object source = e.getSource();
        if( source == _addButton )
        {
            addSelectedColumns();
        }
        else if( source == _deleteButton )
        {

            removeGroupColumn( _selectedColumns.getSelectedRow() );
        }
        else if( source == _moveUpButton )
        {

            // Moving up needs a row above, so row 0 or no selection (-1) does nothing.
            int row = _selectedColumns.getSelectedRow();
            if( row > 0 )
            {
                // finish any edit in progress
                if( _selectedColumns.isEditing() )
                {
                    // Commits an in-place edit to its own row before the rows shift.
                    _selectedColumns.getCellEditor().stopCellEditing();
                }

                // The next call's arguments are evaluated left to right. With row 3 it receives 3,
                // 3, 2 and leaves row at 2, so the moved column stays selected at its new index.
                QueryEditorTableModel model = ( QueryEditorTableModel )_selectedColumns.getModel();

                // swap current w/ prev row
                model.moveRow( row, row--, row );
                selectRow( row );
            }
        }
        else if( source == _moveDownButton )
        {

            int row = _selectedColumns.getSelectedRow();
            // Moving down needs a row below; with 4 rows only rows 0 to 2 can move.
            if( row > -1 && row < _selectedColumns.getRowCount() - 1 )
            {
                // finish any edit in progress
                if( _selectedColumns.isEditing() )
                {
                    _selectedColumns.getCellEditor().stopCellEditing();
                }

                // As with moving up, row 1 makes the next call receive 1, 1, 2 and leaves row at
                // 2.
                QueryEditorTableModel model = ( QueryEditorTableModel )_selectedColumns.getModel();

                // swap current w/ next row
                model.moveRow( row, row++, row );
                selectRow( row );
            }
        }
        else if( source == _computeColumnButton )
        {
            ExpressionEditor expressionEditor = __parentForm.getExpressionEditor();
            int returnValue;

            // Modal expression editor titled with this dialog's title; only a return of 1 counts
            // as accepted.
            returnValue = expressionEditor.showExpressionEditor( _title );


            // user did not accept the expression, so just return
            if( returnValue != 1 )
            {   
                return;
            }

            String expression = expressionEditor.getExpression();

            // A missing or empty expression adds nothing.
            if( expression == null || expression.length() <= 0 )
            {   
                return;
            }

            // The new column is built from a null first argument, the expression text and true.
            // addColumn appends it unless the model already contains an equal entry.
            ColumnModel columnModel = new DefaultColumnModel(
                    null,
                    expression,
                    true );

            addColumn( columnModel );
        }
        else if( source == _okButton )
        {

            GroupByModel group = null;
            int columnCount = 0;
            // Builds the group from the table rows, in their displayed order.
            QueryEditorTableModel model = ( QueryEditorTableModel )_selectedColumns.getModel();

            // count the selected columns
            columnCount = model.getRowCount();

            // check that there is at least one column
            if( columnCount == 0 && ( _type == CUBE || _type == ROLLUP ) )
            {
                
                // Cube and rollup require at least one column, while a set may be empty. The
                // question offers to go back: Yes returns with the dialog still open, and any
                // other answer cancels and closes it.
                int userResponse = -1;   
                
            if (_type == CUBE)    
                userResponse =
                        JOptionPane.showConfirmDialog(
                                this,
                                QueryEditor.getI18NMessage( "groupdialog.CUBE_error" ),
                                getTitle(),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.ERROR_MESSAGE );
            else
                userResponse =
                    JOptionPane.showConfirmDialog(
                            this,
                            QueryEditor.getI18NMessage( "groupdialog.ROLLUP_error" ),
                            getTitle(),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE );
            
                if( userResponse == JOptionPane.YES_OPTION )
                {
                    return;
                }

                _returnValue = CANCEL;
                setVisible( false );
                return;
            }

            // Rows are copied in display order, so the move buttons decide the column order of the
            // group.
            List selectedColumns = new ArrayList( columnCount );
            for( int i = 0; i < columnCount; i++ )
            {
                selectedColumns.add( model.getValueAt( i, 0 ) );
            }

            // When editing, the existing object is reused, so the parent's element changes in
            // place before updateGroupBy is called. A new element gets a fresh model of the
            // dialog's type.
            switch( _type )
            {
            case CUBE:
            {
                CubeGroupByModel columnModel;

                if( _newGroupElement )
                {
                    columnModel = new CubeGroupByModel();
                }
                else
                {
                    // The cast holds because the editing overload chose _type from this model's
                    // class.
                    columnModel = ( CubeGroupByModel )_groupByModel;
                }

                columnModel.setColumns( selectedColumns );
                group = columnModel;
                break;
            }
            case ROLLUP:
            {
                RollupGroupByModel columnModel;

                if( _newGroupElement )
                {
                    columnModel = new RollupGroupByModel();
                }
                else
                {
                    columnModel = ( RollupGroupByModel )_groupByModel;
                }

                columnModel.setColumns( selectedColumns );
                group = columnModel;
                break;
            }
            case SET:
            {
                SetGroupByModel columnModel;

                if( _newGroupElement )
                {
                    columnModel = new SetGroupByModel();
                }
                else
                {
                    columnModel = ( SetGroupByModel )_groupByModel;
                }

                columnModel.setColumns( selectedColumns );
                group = columnModel;
                break;
            }

            } // switch


            // A new element is added through the parent editor; an edited one is passed to the
            // query model's updateGroupBy.
            if( _newGroupElement )
            {
                __parentForm.addGroupByColumn( group );
            }
            else
            {
                __parentForm._model.updateGroupBy( group );
            }

            // OK is stored only after the parent has been updated.
            _returnValue = OK;
            setVisible( false );
        }
        else if( source == _cancelButton )
        {
            _returnValue = CANCEL;
            setVisible( false );
        }
    }


    /*************************************************************************
     * Window Listener Methods
     * 
     *************************************************************************/

    public void windowClosed( WindowEvent e )
    {
    } // windowClosed


    public void windowOpened( WindowEvent e )
    {
    } // windowOpened


    /**
     * Treats a close request on this dialog as cancel; events from other windows are ignored.
     */
    public void windowClosing( WindowEvent e )
    {
        // if this is from the dialog itself then return cancel and hide.
        if( e.getSource() == this )
        {
            _returnValue = CANCEL;
            setVisible( false );
        }
    } // windowClosing


    public void windowIconified( WindowEvent e )
    {
    } // windowIconified


    public void windowActivated( WindowEvent e )
    {
    } // windowActivated


    public void windowDeiconified( WindowEvent e )
    {
    } // windowDeiconified


    public void windowDeactivated( WindowEvent e )
    {
    } // windowDeactivated


    /**
     * Removes the given row and selects the row that takes its place, or the new last row. For
     * example, with 3 rows, removing index 2 selects index 1, and removing the only row leaves
     * nothing selected. -1 means no selection and does nothing.
     */
    void removeGroupColumn( int selectedRow )
    {
        if( selectedRow != -1 )
        {
            QueryEditorTableModel model;

            // finish any edit in progress
            if( _selectedColumns.isEditing() )
            {
                _selectedColumns.getCellEditor().stopCellEditing();
            }
            model = ( QueryEditorTableModel )_selectedColumns.getModel();

            model.removeRow( selectedRow );

            if( selectedRow >= model.getRowCount() )
            {
                selectedRow = model.getRowCount() - 1;
            }

            if( selectedRow > -1 )
            {
                selectRow( selectedRow );
            } // if -1
        }
    } // removeGroupColumn


     
    /**
     * Adds the columns behind every selected tree path. A table node adds each of its child
     * columns, and a leaf adds one column. Duplicates are dropped in addColumn.
     */
    private void addSelectedColumns()
    {
        // add one or more columns.
        // If the user selected a table or two+ columns there may be more than
        // one column to add. Columns already in the list are not added again.
        
        if( __parentForm._groupDialogColumns.getSelectionCount() <= 0 )
        {
            // Nothing is selected in the tree.
            return;
        }

        
        TreePath[] selectedPaths = __parentForm._groupDialogColumns.getSelectionPaths();

        // Guards against a null array as well as an empty selection count.
        if( selectedPaths == null )
        {
            return;
        } // null

        int pathCount = selectedPaths.length;
        
        for( int pathIndex = 0; pathIndex < pathCount; pathIndex++ )
        {
            DefaultMutableTreeNode hotNode = ( DefaultMutableTreeNode )selectedPaths[pathIndex].getLastPathComponent();
            
            // A non-leaf is treated as a table, and each direct child must hold a ColumnModel as
            // its user object.
            if( !__parentForm._groupDialogColumns.getModel().isLeaf( hotNode ) )
            {
                // Add every column below this table
                int childCount = hotNode.getChildCount();
                for( int k = 0; k < childCount; k++ )
                {
                    ColumnModel cm = ( ColumnModel )( ( DefaultMutableTreeNode )hotNode.
                            getChildAt( k ) ).getUserObject();
                    
                    addColumn(cm);
                    
                } // for each child
            } // is not a leaf( ie a table)
            else 
            {
                // a leaf directly below the root is at depth 1, otherwise take the node at depth 2
                ColumnModel cm;
                // A two-component path (root, column) takes index 1. Longer paths take index 2,
                // which is the column in a root, table, column path.
                if( selectedPaths[pathIndex].getPathCount() == 2 )
                {
                    cm = ( ColumnModel )( ( DefaultMutableTreeNode )selectedPaths[pathIndex].
                            getPathComponent( 1 ) ).getUserObject();
                }
                else
                {
                    cm = ( ColumnModel )( ( DefaultMutableTreeNode )selectedPaths[pathIndex].
                            getPathComponent( 2 ) ).getUserObject();
                }
                addColumn(cm);
            } // is a leaf
        } // for pathIndex    
    } // addSelectedColumns
    
    /**
     * Appends one column row unless the model already contains it, then selects the last row
     * either way. After a duplicate the selection therefore lands on the last row, not on the
     * existing entry.
     */
    private void addColumn(ColumnModel cm)
    {
        QueryEditorTableModel model;

        Vector row;

        model = ( QueryEditorTableModel )_selectedColumns.getModel();
        if( model.
                contains( cm ) )

        {
            // column already here
        } // if already here
        else
        {
            row = new Vector( 1 );
            row.add( cm );
            model.addRow( row );
        } // if !dup

        int lastRowIndex = model.getRowCount() - 1;
        // Guard for an empty table, where -1 would otherwise be passed.
        if( lastRowIndex > -1 )
        {
            selectRow( lastRowIndex );
        }
    } // addColumn
    

    /**
     * Selects a single row after committing any edit, then scrolls it into view.
     */
    void selectRow( int row )
    {
        try
        {
            // finish any edit in progress
            if( _selectedColumns.isEditing() )
            {
                _selectedColumns.getCellEditor().stopCellEditing();
            }

            // JTable throws IllegalArgumentException for an index outside its rows, such as -1 or
            // the row count. The catch below turns that into no change of selection.
            _selectedColumns.

                    setRowSelectionInterval(
                            row,
                            row );

            Rectangle cellRect = _selectedColumns.
                    getCellRect( row, 0, false );

            // move the rect down a pixel to avoid the lines between the rows
            cellRect.y++;

            _selectedColumns.scrollRectToVisible( cellRect );
        }
        catch( IllegalArgumentException e )
        {
            // no row selected ...
        }
    } // selectRow
    
    /**
     *  Provide the larger editor windows a preferred size so that the window is 
     *  the same width as the main Query Editor Window
     */    
    public Dimension getPreferredSize()
    {
       // Before init has set _preferredSize, any layout call falls back to the parent editor's
       // preferred size.
       if (_preferredSize == null)
            return __parentForm.getPreferredSize();
        else
           return _preferredSize;
    }

    
} // GroupDialog
