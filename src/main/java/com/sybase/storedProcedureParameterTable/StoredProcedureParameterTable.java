package com.sybase.storedProcedureParameterTable;

import com.sybase.util.Dbg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * Table of stored procedure parameters in which only column 1 is ever selected or edited, and TAB
 * or SHIFT+TAB walks the rows before leaving the table.
 */
public class StoredProcedureParameterTable extends JTable
{

    // Action name for canceling the editor
    static final String ACTN_CANCEL_EDITING     =   "0"; //$NON-NLS-1$


    private TabAction _tabAction = null;
    private ShiftTabAction _shiftTabAction =null;
    // The cell editor
    ParamTableCellEditor _cellEditor = null;

    // Construct the table and initialize the model and column width
    public StoredProcedureParameterTable(Connection conn, String catalog, String owner, String procedureName)
            throws SQLException
    {
        super();

        try
        {
            // Building the model may throw SQLException; it is logged only when debug output is on
            // and is always rethrown, so no half-built table is returned.
            StoredProcedureParameterTableModel model =
                    new StoredProcedureParameterTableModel( conn, catalog, owner, procedureName );

            setModel( model );

            // Allow a single row to be selected only
            setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

            // Inits cell editor
            _cellEditor = new ParamTableCellEditor( this, model._bundle.getString( StoredProcedureParameterTableMessages.DEFAULT ) );
            // Registered for Object.class, so it serves every column whose class resolves to
            // Object under the default editor lookup.
            setDefaultEditor( Object.class, _cellEditor ); //$NON-NLS-1$

            // Disable column reordering
            getTableHeader().setReorderingAllowed( false );

            // Disable row selection
            setRowSelectionAllowed( false );

            // We always select the cell in column 1 of each row
            changeSelection( 0, 1, false, false );

        }
        catch ( SQLException e )
        {
            if ( dbgEnabled() )
                Dbg.printlnEx(e, "Could not create table model"); //$NON-NLS-1$ 

            throw e;
        }


        InputMap inputMap = getInputMap();
        // Distinct action names keep the standard JTable actions in the ActionMap, which handleTab
        // and handleShiftTab look up and reuse.
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0 ), "spptTAB" ); //$NON-NLS-1$
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, InputEvent.SHIFT_MASK ), "shift spptTAB" ); //$NON-NLS-1$
        ActionMap actionMap = getActionMap();
        _tabAction = new TabAction( this );
        actionMap.put("spptTAB", _tabAction); //$NON-NLS-1$
        _shiftTabAction = new ShiftTabAction( this );
        actionMap.put("shift spptTAB", _shiftTabAction); //$NON-NLS-1$

        Dimension size = super.getPreferredScrollableViewportSize();
        // Viewport shows eight rows; with a 16-pixel row height this is 128 pixels. The width from
        // the superclass is kept.
        size.height= 8*getRowHeight();
        super.setPreferredScrollableViewportSize(size);
    }

    // We want editors to grab focus 
    public boolean editCellAt( int row, int column )
    {
        // Focus is requested only when editing actually started and an editor component exists.
        boolean ret = super.editCellAt( row, column );

        if ( ret )
        {
            Component c = getEditorComponent();

            if ( c != null )
                c.requestFocusInWindow();
        }

        return ret;
    }

    // We always select the cell in column 1 no matter what cell is clicked
    public void changeSelection(int row, int col, boolean toggle, boolean extend)
    {
        // Every selection change, whether from the mouse, the keyboard or the constructor, lands
        // on column 1 whatever column was asked for.
        super.changeSelection( row, 1, toggle, extend );
    }

    public String getToolTipText( MouseEvent e )
    {
        String tip = null;
        java.awt.Point p = e.getPoint();
        
        int row = rowAtPoint( p );
        // rowAtPoint gives -1 below the last row; the tip then stays null and no tooltip is shown.
        if ( row != -1 )
        {
            TableModel tableMdl = getModel();
            if ( tableMdl != null && tableMdl instanceof StoredProcedureParameterTableModel )
                tip = ((StoredProcedureParameterTableModel)tableMdl).getToolTipText(row);
        }

        return tip;
    }
    
    // This will return the proper call statement to
    // call the stored procedure with the arguments as specified in the table
    public String getCallStatement()
    {
        String result = null;       
        // Commits text still in the editor first; otherwise the last typed value would be missing
        // from the statement.
        if ( isEditing() ) 
            getCellEditor().stopCellEditing();
            
        TableModel tableMdl = getModel();
        // Stays null if the model was replaced by one of another type.
        if ( tableMdl != null && tableMdl instanceof StoredProcedureParameterTableModel )
            result = ((StoredProcedureParameterTableModel)tableMdl).getCallStatement();

        return result;
    }

    // Action bound to the TAB key; moves to the next row or
    // out of the table after the last row.
    static class TabAction extends AbstractAction
    {
        private final StoredProcedureParameterTable table;
        public void actionPerformed( ActionEvent e )
        {
           table.handleTab( e );          
        }
        TabAction( StoredProcedureParameterTable tbl )
        {
            table = tbl;
        }
    }

    final void handleTab( ActionEvent e )
    {
            // The editing row wins over the selected row; both are -1 when nothing is active.
            int row = getEditingRow();
            if ( row == -1 )
                row = getSelectedRow();
 
            // With no row, or any row but the last, TAB moves down through the table's own
            // "selectNextRow" action; only on the last row does focus leave the table. If that
            // action is absent, nothing happens.
            if ( row == -1 || row != getRowCount()-1 )
            {
                ActionListener leftArrow = (ActionListener)(getActionMap().get("selectNextRow")); //$NON-NLS-1$
                if ( leftArrow != null)
                    leftArrow.actionPerformed( e );
            }
            else
               transferFocus();
    }

    // Action bound to SHIFT+TAB; moves to the previous row or
    // out of the table before the first row.
    static class ShiftTabAction extends AbstractAction
    {
        private final StoredProcedureParameterTable table;
        public void actionPerformed( ActionEvent e )
        {
            table.handleShiftTab( e );              
        }
        ShiftTabAction( StoredProcedureParameterTable tbl )
        {
            table = tbl;
        }
    }

    final void handleShiftTab( ActionEvent e )
    {
        int row = getEditingRow();      
        if ( row == -1 )
            row = getSelectedRow();
                            
        // Mirror of handleTab: moves up unless on row 0, where focus goes to the previous
        // component.
        if ( row == -1 || row != 0 )
        {
            ActionListener rightArrow = (ActionListener)(getActionMap().get("selectPreviousRow")); //$NON-NLS-1$
            if ( rightArrow != null )           
                rightArrow.actionPerformed( e ); 
        }       
        else
            transferFocusBackward();        
    }
    
    static boolean dbgEnabled()
    {
        return false && Dbg.isMessageTypeEnabled("com.sybase.storedProcedureParameterTable"); //$NON-NLS-1$
    }

    

    // The celleditor for this table
    public static class ParamTableCellEditor extends AbstractCellEditor implements TableCellEditor
            , ItemListener, ActionListener
    {
        /**
         * Back-reference used to write cell values and to cancel editing.
         */
        private final StoredProcedureParameterTable table;
        // cell intermediate value
        private String _data;

        // Edit component
        private JComboBox _comboBox;
        private JTextField _comboBoxEditor;

        // Renderer for the combo
        private DefaultListCellRenderer _comboBoxRenderer;

        // Row and column of current editor
        private int _row;
        private int _column;

        // Default string 
        private String _defaultString;

        public ParamTableCellEditor(StoredProcedureParameterTable tbl, String defaultString)
        {
            super();
            table = tbl;

            _defaultString = defaultString;
            _comboBox = new JComboBox();
            // Holds because the combo's editor component is a JTextField; the text is always read
            // and written through it.
            _comboBoxEditor = (JTextField)_comboBox.getEditor().getEditorComponent();
            _comboBoxRenderer = new DefaultListCellRenderer();

            // Setup combobox
            _comboBox.setEditable( true );
            // The default string is the only list entry; picking it changes the item state and
            // writes the current value to the model.
            _comboBox.addItem( _defaultString );
            // Border as if an editor not a combobox
            _comboBox.setBorder( BorderFactory.createCompoundBorder
                    ( BorderFactory.createLineBorder( _comboBox.getForeground(), 1 )
                    , BorderFactory.createEmptyBorder( 1, 1, 1, 1 )
                    )
            );

            // Setup the listeners
            _comboBox.addItemListener( this );
            // ESC is bound both on the combo and on its text field, so it cancels whichever of
            // them has focus; the command string is checked in actionPerformed.
            _comboBox.registerKeyboardAction( this, ACTN_CANCEL_EDITING,
                    KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
                    JComponent.WHEN_FOCUSED );
            _comboBoxEditor.registerKeyboardAction(this, ACTN_CANCEL_EDITING, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }

        /**
         * Removes the listeners and drops the components; this editor must not be used afterwards,
         * because its methods would dereference the null fields.
         */
        public void releaseResources()
        {
            _comboBox.removeItemListener( this );

            _comboBox.unregisterKeyboardAction(KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ) );
            _comboBoxEditor.unregisterKeyboardAction(KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ) );

            _comboBox = null;
            _comboBoxEditor = null;
            _comboBoxRenderer = null;
        }

        // Take the value from the editor's text field
        public boolean stopCellEditing()
        {
            // The typed text, not the selected list item, becomes the committed value.
            _data = _comboBoxEditor.getText();
            return super.stopCellEditing();
        }

        // This does the actual work of changing a cell
        public Component getTableCellEditorComponent( JTable aTable
                , Object value, boolean isSelected, int row, int column )
        {
            // A null cell opens as an empty field.
            if ( value == null )
                _data = ""; //$NON-NLS-1$
            else
                _data = value.toString();

            // Store the row and column locally so that the actual action
            // listener can use it
            _row = row;
            // Kept so that itemStateChanged writes to the cell being edited, not to one picked
            // later.
            _column = column;

            // Initially we do not want to set the value into datamodel,
            // so remove the listener while setting the text
            _comboBox.removeItemListener( this );
            // Set the initial value 
            _comboBoxEditor.setText( _data );
            // Now we can register the listener
            _comboBox.addItemListener( this );

            return _comboBox;
        }

        // This is called whenever the editor needs the value from the field
        public Object getCellEditorValue()
        {
            return _data;
        }

        // Invoked when the combo's item state changes
        public void itemStateChanged(ItemEvent e)
        {
            // Set the correct value in table model
            table.setValueAt( _data, _row, _column );
        }

        // Allow ESC to stop editing
        public void actionPerformed( ActionEvent e )
        {
            // Only the cancel command coming from this editor's own components stops editing.
            Object o = e.getSource();
            if ( (o == _comboBox || o == _comboBoxEditor ) 
                && e.getActionCommand().equals( StoredProcedureParameterTable.ACTN_CANCEL_EDITING ) )
                table._cellEditor.cancelCellEditing();
        }
    }
}
