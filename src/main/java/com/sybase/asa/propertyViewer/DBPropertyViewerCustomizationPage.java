/*
 * Builds a settings panel where the user picks which database and server properties are displayed
 * and sets a refresh rate in seconds. Each of the two tabs holds a table of rows, each row being a
 * checkbox, a property name and a description. When the viewer has a connection, the constructor
 * fills both tables from SQL queries, ticks rows that DBPropertyViewerProperties already reports
 * as selected, sizes the columns to their widest text, and then registers this page as the table
 * listener. Ticking or unticking a box goes through tableChanged to the add or remove calls. Edits
 * to the refresh field go through the document callbacks, which store the rate in milliseconds and
 * push it to the viewer. initialize re-syncs the checkboxes from the stored selection, and destroy
 * detaches the listeners.
 */
package com.sybase.asa.propertyViewer;

import com.sybase.asa.common.IntegerTextField;
import com.sybase.customization.CustomizationPage;
import com.sybase.helpManager.FactoryHelp;
import com.sybase.helpManager.HelpNotFoundException;
import com.sybase.helpManager.HelpViewer;
import com.sybase.util.Platform;
import com.sybase.util.SybLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Serves as its own listener for checkbox edits in both table models and for text edits in the
 * refresh field, and returns itself from getComponent as the page's visible component.
 */
class DBPropertyViewerCustomizationPage extends JPanel implements TableModelListener, 
							DocumentListener,
							CustomizationPage {

    // helpViewer
    static private HelpNotFoundException    _notFound = null;
    /**
     * Static, so every instance of the page shares one help viewer. Once a HelpNotFoundException
     * is stored in _notFound, showHelp and updateHelp never try to load help again, and they do
     * nothing.
     */
    static private HelpViewer               _helpViewer = null;

    // parent page
    DBPropertyViewer 				_propertyViewer;
    
    // database properties table
    PropertyTable				_databasePropertyTable;

    // column names for _databasePropertyTable
    Vector					_databasePropertyTableColumnNames;

    // server properties table
    PropertyTable				_serverPropertyTable;

    // column names for _serverPropertyTable
    Vector					_serverPropertyTableColumnNames;

    // Refresh rate text field.
    IntegerTextField _refreshRate = new IntegerTextField();

    // the constructor...
    public DBPropertyViewerCustomizationPage(DBPropertyViewer propertyViewer) {

    	// the main tabbed page
	Container	databaseTab = new JPanel();
    	// Both tab panels get a GridBagLayout further down, after their label and scroller have
    	// been added; GridBagLayout reads the stored constraints only when it lays them out.
    	Container	serverTab = new JPanel();

	// configure server refresh panel
	Container	refreshPanel = new JPanel();
	SybLabel         refreshLabel = new SybLabel();
	JLabel           secondsLabel = new JLabel();
	GridBagLayout    refreshLayout = new GridBagLayout();
	refreshPanel.setLayout(refreshLayout);
	// The refresh row is added to this panel before the panel's own GridBagLayout is set; its
	// row-1 constraints are registered on that layout afterwards.
	add(refreshPanel);
	refreshPanel.add(refreshLabel);
	refreshPanel.add(_refreshRate);
	refreshPanel.add(secondsLabel);

	// configure server properties panel
	JLabel		propertiesLabel = new SybLabel(DBPropertyViewer.getI18NMessage("customizer.serverSelect"));
	JScrollPane	scroller = new JScrollPane();
	// On macOS both scrollbars are always visible; on other platforms they appear only when the
	// table outgrows the viewport.
	if(Platform.isMacOS()) {
	    scroller.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	    scroller.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	}
	else {
	    scroller.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	    scroller.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
	// The column order is fixed: 0 is the display checkbox, 1 is the property name and 2 is the
	// description. Other methods read names from column 1 and flags from column 0 by these
	// indexes.
	_serverPropertyTableColumnNames = new Vector(3);
	_serverPropertyTableColumnNames.add(DBPropertyViewer.getI18NMessage("customizer.display"));
	_serverPropertyTableColumnNames.add(DBPropertyViewer.getI18NMessage("customizer.propertyName"));
	_serverPropertyTableColumnNames.add(DBPropertyViewer.getI18NMessage("customizer.propertyDescription"));

	// The model starts with no rows; rows are installed below only when the viewer has a
	// connection, so without one the table stays empty.
	_serverPropertyTable = new PropertyTable(new CustomizerTableModel(new Vector(),
									 _serverPropertyTableColumnNames));
	// Auto-resize is off so each column keeps the preferred width computed from its text; wider
	// content then scrolls horizontally instead of being squeezed.
	_serverPropertyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	_serverPropertyTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
	_serverPropertyTable.getTableHeader().setDefaultRenderer(new LeftAlignedHeaderRenderer());
	// Column dragging is disabled because the width code below addresses columns by position 0, 1
	// and 2.
	_serverPropertyTable.getTableHeader().setReorderingAllowed(false);

	scroller.getViewport().add(_serverPropertyTable);
	propertiesLabel.setLabelFor(_serverPropertyTable);

	// configure database properties panel
	JLabel		databaseLabel = new SybLabel(DBPropertyViewer.getI18NMessage("customizer.databaseSelect"));
	JScrollPane	databaseScroller = new JScrollPane();
	if(Platform.isMacOS()) {
	    databaseScroller.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	    databaseScroller.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	}
	else {
	    databaseScroller.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	    databaseScroller.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
	// The database table is built the same way as the server table, with its own three-column
	// header vector.
	_databasePropertyTableColumnNames = new Vector(3);
	_databasePropertyTableColumnNames.add(DBPropertyViewer.getI18NMessage("customizer.display"));
	_databasePropertyTableColumnNames.add(DBPropertyViewer.getI18NMessage("customizer.propertyName"));
	_databasePropertyTableColumnNames.add(DBPropertyViewer.getI18NMessage("customizer.propertyDescription"));

	_databasePropertyTable = new PropertyTable(new CustomizerTableModel(new Vector(),
									    _databasePropertyTableColumnNames));
	_databasePropertyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	_databasePropertyTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
	_databasePropertyTable.getTableHeader().setDefaultRenderer(new LeftAlignedHeaderRenderer());
	_databasePropertyTable.getTableHeader().setReorderingAllowed(false);

	databaseScroller.getViewport().add(_databasePropertyTable);
	databaseLabel.setLabelFor(_databasePropertyTable);


        // add a listener to the refresh rate text box
	refreshLabel.setText(DBPropertyViewer.getI18NMessage("customizer.refreshRate"));
	refreshLabel.setLabelFor(_refreshRate);
	refreshLabel.setToolTipText(DBPropertyViewer.getI18NMessage("customizer.refreshRateTip"));
	// Every insertion into or removal from the field's text reaches changedUpdate, so each
	// keystroke immediately updates the stored refresh rate and the viewer's rate.
	_refreshRate.getDocument().addDocumentListener(this);
	secondsLabel.setText(DBPropertyViewer.getI18NMessage("customizer.seconds"));

	// set the layouts
	GridBagLayout   layout       = new GridBagLayout();
	// The main grid places the tabbed pane in row 0 and the refresh panel in row 1.
	this.setLayout(layout);
	// The two tabs are first added here and then passed to addTab below. Adding a Swing component
	// to a new container removes it from its old one, so the tabbed pane ends up as their only
	// parent.
	this.add(databaseTab);
	databaseTab.add(databaseLabel);
	databaseTab.add(databaseScroller);
   	this.add(serverTab);
	serverTab.add(propertiesLabel);
	serverTab.add(scroller);
	JTabbedPane	tabbedPane = new JTabbedPane();
        tabbedPane.setTabPlacement(JTabbedPane.TOP);
        tabbedPane.addTab(DBPropertyViewer.getI18NMessage("customizer.databaseProperties"),
		  databaseTab);
        tabbedPane.addTab(DBPropertyViewer.getI18NMessage("customizer.serverProperties"),
		  serverTab);
        // The database tab is shown first.
        tabbedPane.setSelectedIndex(0);
	this.add(tabbedPane);
	GridBagLayout   layoutServerTab = new GridBagLayout();
	serverTab.setLayout(layoutServerTab);
	GridBagConstraints labelConstraints = new GridBagConstraints();
	// In both tabs the label spans row 0, and the scroller fills row 1 and takes all extra height
	// through weighty 1.0.
	labelConstraints.anchor=GridBagConstraints.EAST;
	labelConstraints.fill=GridBagConstraints.HORIZONTAL;
	labelConstraints.gridx=0;
	labelConstraints.gridy=0;
	labelConstraints.insets=new Insets(5,5,0,5);
	labelConstraints.weightx=1.0;
	layoutServerTab.setConstraints(propertiesLabel, labelConstraints);
	GridBagConstraints tableConstraints = new GridBagConstraints();
	tableConstraints.fill=GridBagConstraints.BOTH;
	tableConstraints.gridx=0;
	tableConstraints.gridy=1;
	tableConstraints.insets=new Insets(0,5,0,5);
	tableConstraints.weightx=1.0;
	tableConstraints.weighty=1.0;
	layoutServerTab.setConstraints(scroller, tableConstraints);
	GridBagLayout   layoutDatabaseTab = new GridBagLayout();
	databaseTab.setLayout(layoutDatabaseTab);
	GridBagConstraints labelConstraints1 = new GridBagConstraints();
	labelConstraints1.anchor=GridBagConstraints.EAST;
	labelConstraints1.fill=GridBagConstraints.HORIZONTAL;
	labelConstraints1.gridx=0;
	labelConstraints1.gridy=0;
	labelConstraints1.insets=new Insets(5,5,0,5);
	labelConstraints1.weightx=1.0;
	layoutDatabaseTab.setConstraints(databaseLabel, labelConstraints1);
	GridBagConstraints tableConstraints1 = new GridBagConstraints();
	tableConstraints1.fill=GridBagConstraints.BOTH;
	tableConstraints1.gridx=0;
	tableConstraints1.gridy=1;
	tableConstraints1.insets=new Insets(0,5,0,5);
	tableConstraints1.weightx=1.0;
	tableConstraints1.weighty=1.0;
	layoutDatabaseTab.setConstraints(databaseScroller, tableConstraints1);


	GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
	gridBagConstraints1.anchor=GridBagConstraints.EAST;
	gridBagConstraints1.fill=GridBagConstraints.BOTH;
	gridBagConstraints1.gridx=0;
	gridBagConstraints1.gridy=0;
	gridBagConstraints1.insets=new Insets(5,5,0,5);
	gridBagConstraints1.weightx=1.0;
	layout.setConstraints(tabbedPane, gridBagConstraints1);

	layout.setConstraints(databaseScroller, gridBagConstraints1);


	GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.fill=GridBagConstraints.HORIZONTAL;
	gridBagConstraints2.gridx=0;
	gridBagConstraints2.gridy=1;
	gridBagConstraints2.weightx=1.0;
	// The refresh row sits under the tabs and stretches across the full width.
	layout.setConstraints(refreshPanel, gridBagConstraints2);

	GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
	gridBagConstraints21.anchor=GridBagConstraints.WEST;
	gridBagConstraints21.gridx=0;
	gridBagConstraints21.gridy=0;
	gridBagConstraints21.insets=new Insets(5,5,5,5);
	refreshLayout.setConstraints(refreshLabel, gridBagConstraints21);

	GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
	gridBagConstraints22.anchor=GridBagConstraints.WEST;
	gridBagConstraints22.fill=GridBagConstraints.HORIZONTAL;
	gridBagConstraints22.gridx=1;
	gridBagConstraints22.gridy=0;
	gridBagConstraints22.insets=new Insets(5,5,5,5);
	// The field is widened by twice its own preferred height; for example, a preferred height of
	// 20 pixels adds 40 pixels of internal padding.
	gridBagConstraints22.ipadx=_refreshRate.getPreferredSize().height * 2;
	gridBagConstraints22.weighty=1.0;
	refreshLayout.setConstraints(_refreshRate, gridBagConstraints22);

	GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
	gridBagConstraints23.anchor=GridBagConstraints.WEST;
	gridBagConstraints23.fill=GridBagConstraints.HORIZONTAL;
	gridBagConstraints23.gridx=2;
	gridBagConstraints23.gridy=0;
	gridBagConstraints23.insets=new Insets(5,0,5,5);
	// The seconds label gets 100 pixels of padding and weightx 1.0, so it takes up the leftover
	// width and the label and field stay packed on the left.
	gridBagConstraints23.ipadx=100;
	gridBagConstraints23.weightx=1.0;
	refreshLayout.setConstraints(secondsLabel, gridBagConstraints23);

        // initialize to Viewer's status
        _propertyViewer = propertyViewer;
        // Without a connection the tables stay empty and no table listener is attached here;
        // initialize attaches one later anyway.
        if (_propertyViewer._connection != null) {
	    try {
		// Builds candidate property numbers i from two shifted copies of dbo.RowGenerator's
		// row_num. It keeps each name whose server property value is non-null and that has no
		// SYS.SYSOPTION row with user_id 2 under the same name, and sorts the results by name.
		PreparedStatement serverClass = _propertyViewer._connection.prepareStatement(
					    "SELECT property_name( i ) as prop, property_description( i ) as description " +
					    "from ( select row_num-1 from dbo.RowGenerator " +
					    "union all " +
					    "select row_num +254 from dbo.RowGenerator ) " +
					    "as r( i ) " +
					    "where property( prop ) is not null " +
					    "      and not exists (select * from SYS.SYSOPTION where \"option\"=prop and user_id=2) " +
					    "order by prop"
					);
		ResultSet rs = serverClass.executeQuery();
		Vector data = new Vector();
		// The column widths start at the pixel width of each header text and grow to the widest
		// name or description. The checkbox column is sized from its header alone, and that width
		// is reused for the database table.
		FontMetrics fm = _serverPropertyTable.getFontMetrics(_serverPropertyTable.getFont());
		int	checkboxColumnWidth = fm.stringWidth(DBPropertyViewer.getI18NMessage("customizer.display"));
		int	name1ColumnWidth = fm.stringWidth(DBPropertyViewer.getI18NMessage("customizer.propertyName"));
		int	name2ColumnWidth = fm.stringWidth(DBPropertyViewer.getI18NMessage("customizer.propertyDescription"));
		while(rs.next()) {
		    String	propName = rs.getString(1);
		    String	propDesc = rs.getString(2);
		    int		propNameStringWidth = fm.stringWidth(propName);
		    if(propNameStringWidth > name1ColumnWidth) {
			name1ColumnWidth = propNameStringWidth;
		    }
		    int		propDescriptionStringWidth = fm.stringWidth(propDesc);
		    if(propDescriptionStringWidth > name2ColumnWidth) {
			name2ColumnWidth = propDescriptionStringWidth;
		    }
		    Vector	row = new Vector(3);
		    // A result above -1 means the property is already in the stored selection, so its box
		    // starts ticked.
		    if(DBPropertyViewerProperties.checkServerProperty(propName) > -1) {
			row.add(Boolean.TRUE);
		    }
		    else {
			row.add(Boolean.FALSE);
		    }
		    row.add(propName);
		    row.add(propDesc);
		    data.add(row);
		}
		// The data is installed and the listener attached only after all rows are read, so loading
		// the rows never calls tableChanged or changes the stored selection.
		serverClass.close();

		((CustomizerTableModel)_serverPropertyTable.getModel()).setDataVector(data, _serverPropertyTableColumnNames);
		((CustomizerTableModel)_serverPropertyTable.getModel()).addTableModelListener(this);

		(_serverPropertyTable.getColumnModel().getColumn(0)).setPreferredWidth(checkboxColumnWidth + 8);
		(_serverPropertyTable.getColumnModel().getColumn(1)).setPreferredWidth(name1ColumnWidth + 4);
		(_serverPropertyTable.getColumnModel().getColumn(2)).setPreferredWidth(name2ColumnWidth + 4);
		(_serverPropertyTable.getColumnModel().getColumn(0)).setResizable(false);
		(_serverPropertyTable.getColumnModel().getColumn(1)).setResizable(false);
		(_serverPropertyTable.getColumnModel().getColumn(2)).setResizable(false);

		// Same query shape as the server one, but it tests db_property instead, and it keeps
		// Compression even when SYS.SYSOPTION lists it for user_id 2.
		PreparedStatement databaseClass = _propertyViewer._connection.prepareStatement(
					    "SELECT property_name( i ) as prop, property_description( i ) as description " +
					    "from ( select row_num-1 from dbo.RowGenerator " +
					    "union all " +
					    "select row_num +254 from dbo.RowGenerator ) " +
					    "as r( i ) " +
					    "where db_property( prop ) is not null " +
					    "      and (prop in ('Compression') or not exists (select * from SYS.SYSOPTION where \"option\"=prop and user_id=2)) " +
					    "order by prop"
					);
		ResultSet databaseRS = databaseClass.executeQuery();
		// The data vector and the two text-column widths are reset for the database table and
		// measured with that table's own font.
		data = new Vector();
		fm = _databasePropertyTable.getFontMetrics(_databasePropertyTable.getFont());
		name1ColumnWidth = fm.stringWidth(DBPropertyViewer.getI18NMessage("customizer.propertyName"));
		name2ColumnWidth = fm.stringWidth(DBPropertyViewer.getI18NMessage("customizer.propertyDescription"));
		while(databaseRS.next()) {
		    String	propName = databaseRS.getString(1);
		    String	propDesc = databaseRS.getString(2);
		    int		propNameStringWidth = fm.stringWidth(propName);
		    if(propNameStringWidth > name1ColumnWidth) {
			name1ColumnWidth = propNameStringWidth;
		    }
		    int		propDescriptionStringWidth = fm.stringWidth(propDesc);
		    if(propDescriptionStringWidth > name2ColumnWidth) {
			name2ColumnWidth = propDescriptionStringWidth;
		    }
		    Vector	row = new Vector(3);
		    if(DBPropertyViewerProperties.checkDatabaseProperty(propName) > -1) {
			row.add(Boolean.TRUE);
		    }
		    else {
			row.add(Boolean.FALSE);
		    }
		    row.add(propName);
		    row.add(propDesc);
		    data.add(row);
		}
		databaseClass.close();

		((CustomizerTableModel)_databasePropertyTable.getModel()).setDataVector(data, _databasePropertyTableColumnNames);
		((CustomizerTableModel)_databasePropertyTable.getModel()).addTableModelListener(this);

		(_databasePropertyTable.getColumnModel().getColumn(0)).setPreferredWidth(checkboxColumnWidth + 8);
		(_databasePropertyTable.getColumnModel().getColumn(1)).setPreferredWidth(name1ColumnWidth + 4);
		(_databasePropertyTable.getColumnModel().getColumn(2)).setPreferredWidth(name2ColumnWidth + 4);
		(_databasePropertyTable.getColumnModel().getColumn(0)).setResizable(false);
		(_databasePropertyTable.getColumnModel().getColumn(1)).setResizable(false);
		(_databasePropertyTable.getColumnModel().getColumn(2)).setResizable(false);

	    }
	    catch (SQLException sqle) {
		// Any SQLException in either query is reported through the viewer and ends construction.
		// If the server query had already succeeded, its table stays filled while the database
		// table stays empty.
		_propertyViewer.fireDatabaseError(_propertyViewer, sqle);
		return;
	    }
        }
    }

    /**
     * Detaches this listener while re-ticking rows from DBPropertyViewerProperties, because
     * setValueAt fires tableChanged, which would otherwise call add or remove for every row. The
     * listener is attached again afterwards. The stored rate is in milliseconds and is shown in
     * seconds using integer division, so 5000 shows as 5 and 2500 shows as 2.
     */
    public void initialize() {
	((CustomizerTableModel)_serverPropertyTable.getModel()).removeTableModelListener(this);
	// With no connection the row count is 0 and the loop does nothing.
	int	rowcount = _serverPropertyTable.getRowCount();
	for(int i = 0; i < rowcount; i++) {
	    if(DBPropertyViewerProperties.checkServerProperty((String)_serverPropertyTable.getValueAt(i, 1)) > -1) {
		_serverPropertyTable.setValueAt(Boolean.TRUE, i, 0);
	    }
	    else {
		_serverPropertyTable.setValueAt(Boolean.FALSE, i, 0);
	    }
	}
	((CustomizerTableModel)_serverPropertyTable.getModel()).addTableModelListener(this);

	((CustomizerTableModel)_databasePropertyTable.getModel()).removeTableModelListener(this);
	rowcount = _databasePropertyTable.getRowCount();
	for(int i = 0; i < rowcount; i++) {
	    if(DBPropertyViewerProperties.checkDatabaseProperty((String)_databasePropertyTable.getValueAt(i, 1)) > -1) {
		_databasePropertyTable.setValueAt(Boolean.TRUE, i, 0);
	    }
	    else {
		_databasePropertyTable.setValueAt(Boolean.FALSE, i, 0);
	    }
	}
	((CustomizerTableModel)_databasePropertyTable.getModel()).addTableModelListener(this);


        // check the current refresh rate in the property
        _refreshRate.setValue( DBPropertyViewerProperties.getRefreshRate()/1000);
    }

    /**
     * Always accepts; the refresh value has already been applied on each edit.
     */
    public boolean validateChanges() {
        return true;
    }

    /**
     * The page title is the viewer's localized name.
     */
    public String getTitle() {
        return DBPropertyViewer.getI18NMessage("dbpropertyviewer.propertyViewer");
    }

    /**
     * Removes all three listeners. A later initialize attaches the table listeners again, but not
     * the document listener, so after that, edits to the refresh field would no longer be applied.
     */
    public void destroy() {
	((CustomizerTableModel)_serverPropertyTable.getModel()).removeTableModelListener(this);
	((CustomizerTableModel)_databasePropertyTable.getModel()).removeTableModelListener(this);

        // remove document listener from text box
	_refreshRate.getDocument().removeDocumentListener(this);

	// reset in case some tables graph properties have changed...
	DBPropertyViewerProperties.reset();

    }

    /**
     * Loads the shared help viewer on first use. If a help folder is set, it passes the folder,
     * the help file name and the number 9 as a string; otherwise it passes the file name with
     * ".hs" appended. A failure is kept in _notFound, which stops further attempts and leaves the
     * method doing nothing.
     */
    public void showHelp() {

        // allocate the help viewer, if it has not already been allocated
        if ( _helpViewer == null && _notFound == null ) {
            try {
		if(DBPropertyViewer._helpFolder != null) {
		    _helpViewer = FactoryHelp.getViewer(DBPropertyViewer._helpFolder, DBPropertyViewerHelpConstants.DBPROPERTY_VIEWER_HELP_FILE,
							Long.toString( 9 ) );
	        }
		else {
		    _helpViewer = FactoryHelp.getViewer(DBPropertyViewerHelpConstants.DBPROPERTY_VIEWER_HELP_FILE+".hs");
		}
            }
            catch(HelpNotFoundException e) {
                _notFound = e;
            }
        }

        // turn to the requested page if possible
        if ( _helpViewer != null ) {
            _helpViewer.turnPage( DBPropertyViewerHelpConstants.HELP_DBPROPERTY_VIEWER_CUSTOMIZATION,
                                  SwingUtilities.windowForComponent(this) );
        }

    }

    /**
     * Uses the same lazy loading as showHelp, but opens the customization topic with
     * turnPageSilent instead of turnPage.
     */
    public void updateHelp() {

        // allocate the help viewer, if it has not already been allocated
        if ( _helpViewer == null && _notFound == null ) {
            try {
		if(DBPropertyViewer._helpFolder != null) {
		    _helpViewer = FactoryHelp.getViewer(DBPropertyViewer._helpFolder, DBPropertyViewerHelpConstants.DBPROPERTY_VIEWER_HELP_FILE,
							Long.toString( 9 ) );
	        }
		else {
		    _helpViewer = FactoryHelp.getViewer(DBPropertyViewerHelpConstants.DBPROPERTY_VIEWER_HELP_FILE+".hs");
		}
	    }
            catch(HelpNotFoundException e) {
                _notFound = e;
            }
        }

        // turn to the requested page if possible
        if ( _helpViewer != null ) {
            _helpViewer.turnPageSilent( DBPropertyViewerHelpConstants.HELP_DBPROPERTY_VIEWER_CUSTOMIZATION,
                                        SwingUtilities.windowForComponent(this) );
        }

    }

    /**
     * The page is its own component.
     */
    public Component getComponent() {
        return this;
    }

    /**
     * Only the event's first row is read, which fits the single-row selection and the checkbox
     * being the only editable cell. Any event that does not come from the server model is handled
     * as a database-table change. For example, unticking row 3 of the server table calls
     * removeServerProperty with the name in row 3, column 1.
     */
    public void tableChanged(TableModelEvent evt) {
	int	row = evt.getFirstRow();
	if(evt.getSource() == _serverPropertyTable.getModel()) {
	    if(_propertyViewer != null) {
		String		propName = (String)_serverPropertyTable.getValueAt(row, 1);
		if(((Boolean)_serverPropertyTable.getValueAt(row, 0)).booleanValue() == true) {
		    DBPropertyViewerProperties.addServerProperty(propName);
		}
		else {
		    DBPropertyViewerProperties.removeServerProperty(propName);
		}

	    }
	}
	else {
	    if(_propertyViewer != null) {
		String		propName = (String)_databasePropertyTable.getValueAt(row, 1);
		if(((Boolean)_databasePropertyTable.getValueAt(row, 0)).booleanValue() == true) {
		    DBPropertyViewerProperties.addDatabaseProperty(propName);
		}
		else {
		    DBPropertyViewerProperties.removeDatabaseProperty(propName);
		}

	    }
	}
    }

    /**
     * Converts seconds to milliseconds for both the stored property and the viewer; for example,
     * 15 in the field becomes 15000.
     */
    public void changedUpdate(DocumentEvent de) {
	DBPropertyViewerProperties.setRefreshRate(_refreshRate.getValue()*1000);
	_propertyViewer.setRefreshRate(_refreshRate.getValue()*1000);
    }

    /**
     * Typing into the field is handled like any other change.
     */
    public void insertUpdate(DocumentEvent de) {
	changedUpdate(de);
    }

    /**
     * Deleting from the field is handled like any other change.
     */
    public void removeUpdate(DocumentEvent de) {
	changedUpdate(de);
    }

    /**
     * Column 0, the checkbox, is the only editable column, so edits can only toggle the display
     * flag and never change a name or description.
     */
    static class CustomizerTableModel extends DefaultTableModel {

	CustomizerTableModel(Vector data, int column) {
	    super(data, column);
	}

	CustomizerTableModel(int row, int column) {
	    super(row, column);
	}

	CustomizerTableModel(Vector data, Vector columnNames) {
	    super(data, columnNames);
	}

	public boolean isCellEditable(int row, int column) {
	    if(column==0) {
		return true;
	    }
	    return false;
	}

    }

    /**
     * Reporting Boolean for column 0 makes JTable use its standard checkbox renderer and editor
     * there; every other column is shown as plain objects.
     */
    static class PropertyTable extends JTable {

	PropertyTable(TableModel model) {
	    super(model);
	}

	public Class getColumnClass(int col) {
            if (col == 0) {
                return Boolean.class;
            }
            return Object.class;
        }
    }

    /**
     * Renders header cells with the platform's header border and colors from UIManager, then
     * applies the actual header's colors on top.
     */
    static class LeftAlignedHeaderRenderer extends DefaultTableCellRenderer {

        LeftAlignedHeaderRenderer() {
            setHorizontalTextPosition(JLabel.LEFT);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

            super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);

            // with this borders are painted that match OS style
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));

            // When the table is disabled, the inactive text color is kept because the header's
            // foreground is copied only when the table is enabled. The header background is copied
            // in both cases.
            if(!table.isEnabled()) {
                setForeground(UIManager.getColor("TextField.inactiveForeground"));
            }
            else {
                setForeground(UIManager.getColor("TableHeader.foreground"));
            }

            Component header = table.getTableHeader();
            if (header != null) {
                if (table.isEnabled()) {
                    setForeground(header.getForeground());
                }
                setBackground(header.getBackground());
            }

            return this;
        }
    }
}
