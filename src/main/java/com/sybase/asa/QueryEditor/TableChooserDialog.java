/*
 * A modal dialog lists candidate tables and returns the one the user picks. chooseTable creates it
 * with a Dialog or Frame owner and shows it, which blocks until the dialog is hidden, then calls
 * destroy and returns _selectedTable. The OK button or a double-click stores the list entry for
 * the selected row, and Escape stores null. Rows are built from tableList in order, so a model row
 * index is also an index into that list.
 */
package com.sybase.asa.QueryEditor;

import com.sybase.sortableTable.SortableTable;
import com.sybase.util.Platform;
import com.sybase.util.SybButton;
import com.sybase.util.SybLabel;
import com.sybase.util.UIUtils;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class TableChooserDialog extends  JDialog
                          implements WindowListener,
		                     ActionListener,
		                     MouseListener
{
    
    // fields
    
    private QueryEditor                 __parentForm;
    
    /**
     * The table starts with an empty placeholder model, which init replaces once the rows are
     * known.
     */
    SybButton                   _okButton    = new SybButton();
    SortableTable               _matchingTables  
		= new SortableTable(new TablePage.MatchingTablesTableModel((Vector<Vector>)(new Vector()), (Vector<String>)(new Vector(3))));
    /**
     * The result read by chooseTable; it stays null unless OK or a double-click sets it, and
     * Escape resets it to null.
     */
    TableModel _selectedTable = null;
    /**
     * The source list, kept so a model row index can be turned back into the TableModel it came
     * from.
     */
    List _tableList;

    // constructors

    // for dialogs

    private
    TableChooserDialog(Dialog parent, QueryEditor parentForm,
        TableModel table, final List tableList )
    {
        super( parent );
        init( parent, parentForm, table, tableList );
    }

    // for Frames
    private
    TableChooserDialog(Frame parent, QueryEditor parentForm,
        TableModel table, final List tableList)
    {
        super( parent );
        init( parent, parentForm, table, tableList );
    }

    private void
    init( Window parentForm, QueryEditor qryEditor, 
      TableModel table, List tableList )
    {
	this.__parentForm = qryEditor;
        _tableList = tableList;

	// Because the dialog is modal, setVisible(true) in chooseTable does not return until one of
	// the handlers hides the dialog.
	setModal( true );
	setTitle( QueryEditor.getI18NMessage( "queryeditor.nested_join" ) );
	// close the dialog and set the selected table to null
	AbstractAction closeAction = new AbstractAction()
	    {
		public final void
		actionPerformed( ActionEvent e )
		{
		    _selectedTable = null;
		    setVisible( false );
		}
	    };
	KeyStroke closeKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
	Container container = getContentPane();
		
	GridBagLayout gbl = new GridBagLayout();
	container.setLayout( gbl );
	addWindowListener( this );
		
        SybLabel selectTableLabel = new SybLabel( QueryEditor.getI18NMessage( "tablechooserdialog.selectTable" ), SwingConstants.CENTER );
	container.add( selectTableLabel, 0 );	
	
	// create the label that displays the table name and the matching table label
        String tableStr = table.getFullName();
	// An alias is shown after the full name, so full name X with alias t is displayed as "X AS t".
	if ( table.getAlias().length() > 0 )
	{
	    tableStr = new StringBuffer( String.valueOf( tableStr ) ).append( " AS " ).append( table.getAlias() ).toString();
	}
        SybLabel displayLabel = new SybLabel( tableStr, SwingConstants.CENTER );

	container.add( displayLabel );
		
	JScrollPane scroll = new JScrollPane();
	container.add( scroll );
	scroll.getViewport().add( _matchingTables );
	// On macOS both scrollbars are always shown; elsewhere they appear only when the content
	// overflows.
	if ( Platform.isMacOS() )
	{
	    scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	    scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
	}
	else
	{
	    scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	    scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
	scroll.getViewport().setBackground( _matchingTables.getBackground() );

		
	_matchingTables.addMouseListener( this );
	_matchingTables.setShowHorizontalLines( false );
	_matchingTables.setShowVerticalLines( false );
	_matchingTables.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
	_matchingTables.getTableHeader().setReorderingAllowed( false );
	_matchingTables.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	_matchingTables.unregisterKeyboardAction( KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0 ) );
		
	container.add( _okButton );
        ( (AbstractButton)_okButton ).addActionListener( this );
	_okButton.setText( QueryEditor.getI18NMessage( "customizedialog.OK" ) );
		
	// set up the ESC button handling
	InputMap    tempInput  = selectTableLabel.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
	ActionMap   tempAction = selectTableLabel.getActionMap();
		
	// Escape is bound in the WHEN_IN_FOCUSED_WINDOW maps of both the label and the table, so it
	// cancels wherever focus is in the dialog.
	if ( tempInput != null && tempAction != null )
	{
	    tempInput.put( closeKeyStroke, "cancel" );
	    tempAction.put( "cancel", closeAction );
	}
		
	tempInput  = _matchingTables.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
	tempAction = _matchingTables.getActionMap();
		
	if ( tempInput != null && tempAction != null )
	{
	    tempInput.put( closeKeyStroke, "cancel" );
	    tempAction.put( "cancel", closeAction );
	}
		
			
	// The four components stack in one column at rows 0 to 3; only the two labels get weights, so
	// extra space goes to them and not to the list or the button.
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.insets = new Insets(5, 5, 5, 5);
	gbl.setConstraints( selectTableLabel, gbc );
	
	gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.insets = new Insets( 5, 5, 5, 5 );
	gbl.setConstraints( displayLabel, gbc );
	
	gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.insets = new Insets( 5, 5, 5, 5 );
	gbl.setConstraints( scroll, gbc );
	
	gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.insets = new Insets( 5, 5, 5, 5 );
	gbl.setConstraints( _okButton, gbc );
		
	FontMetrics fm = _matchingTables.getFontMetrics( _matchingTables.getFont() );
	// Each starting column width is the header text width plus 20 pixels, so a 60-pixel header
	// starts at 80.
	int nameWidth      = ( fm.stringWidth( (String) QueryEditor._tableListColumnNames.get( 0 ) ) ) + 20;
	int ownerWidth     = ( fm.stringWidth( (String) QueryEditor._tableListColumnNames.get( 1 ) ) ) + 20;
	int databaseWidth  = ( fm.stringWidth( (String) QueryEditor._tableListColumnNames.get( 2 ) ) ) + 20;

	Vector<Vector> myVector = new Vector();
		
	int size = _tableList.size();
	
	for ( int i = 0; i < size; ++i )
	{
	    TableModel model = (TableModel) _tableList.get( i );
			
            Vector<String> myRow;

	    // In database mode each row has name, owner and database; otherwise it has only name and
	    // owner.
	    if ( __parentForm.showDatabaseOnTablesPage() )
	    {
		myRow = new Vector<String>(3);

		myRow.add( model.getName() );
		myRow.add( model.getOwner() );
		myRow.add( model.getDatabase() );
		myVector.add( myRow );

		// A cell widens its column to its text width plus 4 when that is larger, so a 120-pixel
		// name turns 80 into 124.
		nameWidth = Math.max( nameWidth, ( fm.stringWidth( model.getName() ) ) + 4 );
		ownerWidth = Math.max( ownerWidth, ( fm.stringWidth( model.getOwner() ) ) + 4 );
		databaseWidth = Math.max( databaseWidth, ( fm.stringWidth( model.getDatabase() ) ) + 4 );
	    }
	    else
	    {
		myRow = new Vector<String>(2);

		myRow.add( model.getName() );
		myRow.add( model.getOwner() );

		myVector.add( myRow );

		nameWidth = Math.max( nameWidth, ( fm.stringWidth( model.getName() ) ) + 4 );
		ownerWidth = Math.max( ownerWidth, ( fm.stringWidth( model.getOwner() ) ) + 4 );
	    }
	}

	// The new model replaces the placeholder, with rows in the same order as _tableList.
	_matchingTables.setModel( new TablePage.MatchingTablesTableModel(
                (Vector<Vector>)myVector, (Vector<String>)QueryEditor._tableListColumnNames ) );
	// Row 0 is preselected so OK always has a row to read; this needs tableList to contain at
	// least one entry.
	_matchingTables.setRowSelectionInterval( 0, 0 );
	_matchingTables.updateUI();

	TableColumnModel columnModel = _matchingTables.getColumnModel();
	TableColumn nameColumn      = columnModel.getColumn( 0 );
	TableColumn ownerColumn     = columnModel.getColumn( 1 );

	nameColumn.setPreferredWidth( nameWidth );
	ownerColumn.setPreferredWidth( ownerWidth );

	// The database column width is set only in database mode, matching the rows built above.
	if ( __parentForm.showDatabaseOnTablesPage() )
	{
	    TableColumn databaseColumn = columnModel.getColumn( 2 );
	    databaseColumn.setPreferredWidth( databaseWidth );
	}

	// The dialog is packed to the preferred column widths before it is fixed in size and centred
	// on its owner.
	this.pack();
		
	this.setResizable( false );
		
	this.setLocationRelativeTo( parentForm );
    }


    // ActionListener methods
    
    public void
    actionPerformed( ActionEvent e )
    {
	if ( e.getSource() == _okButton )
	{
	    // convertRowIndexToModel maps the view row back to the model row when the table is sorted;
	    // if view row 0 shows model row 2, the method returns tableList.get(2).
	    _selectedTable = (TableModel) _tableList.get( _matchingTables.convertRowIndexToModel( _matchingTables.getSelectedRow() ) );
            // Hiding the dialog ends the modal wait in chooseTable.
            this.setVisible( false );
        }
	
    }
    
    
    // WindowListener methods
    
    public void windowClosed ( WindowEvent we ) {}
    /**
     * All window events are ignored; closing the dialog from the title bar just hides it and
     * leaves _selectedTable null unless it was already set.
     */
    public void windowOpened ( WindowEvent we ) {}
    public void windowClosing( WindowEvent we ) {}
    public void windowIconified( WindowEvent we ) {}
    public void windowActivated( WindowEvent we ) {}
    public void windowDeiconified( WindowEvent we ) {}
    public void windowDeactivated( WindowEvent we ) {}
    
    
    //  MouseListener methods
    
    public void mouseExited( MouseEvent me ) {}
    public void mouseClicked( MouseEvent me ) 
    {
	// Only a double-click on the table itself selects and closes the dialog.
	if( me.getClickCount() == 2 && me.getSource() == _matchingTables )
	{
	    // If it is a double click in _matchingTables panel update TableModel
	    int row = _matchingTables.rowAtPoint( me.getPoint() );
	    // A row of -1 means the click fell below the last row, so it is ignored; otherwise the
	    // selected row, which the first click of the pair has set, is used.
	    if( row != -1 )
	    {
		_selectedTable = (TableModel) _tableList.get( _matchingTables.convertRowIndexToModel( _matchingTables.getSelectedRow() ) );
                this.setVisible( false );
	    }
	}	
    }
    public void mouseEntered( MouseEvent me ) {}
    public void mousePressed( MouseEvent me ) {}
    public void mouseReleased( MouseEvent me ) {}

    
    // static methods
    
    static   TableModel
    chooseTable( Window parent, QueryEditor parentForm,
      TableModel table, final List tableList )
    {
        TableChooserDialog tcd;

	// The constructor is picked by owner type; any owner that is not a Dialog is cast to Frame.
	if ( parent instanceof Dialog )
        {
            tcd = new TableChooserDialog( (Dialog)parent, parentForm, table, tableList );
        }
        else
        {
            tcd = new TableChooserDialog( (Frame)parent, parentForm, table, tableList );
        }

	UIUtils.ensureWindowIsVisible( tcd );
	tcd.setVisible( true );
        // destroy runs only after the modal wait ends, and it does not clear _selectedTable, so
        // the result can still be returned.
        tcd.destroy();

	return tcd._selectedTable;
    }

    /**
     * Detaches the listeners and drops references; call it only once the dialog is hidden, since
     * the handlers use the fields it nulls.
     */
    void
    destroy()
    {
	((AbstractButton)_okButton).removeActionListener( this );
        removeWindowListener(this);
        _matchingTables.removeMouseListener( this );
        __parentForm = null;
        _okButton = null;
        _matchingTables = null;
        _tableList = null;
    }
}
