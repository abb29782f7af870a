/*
 * Displays live server and per-database property values from a database connection in two tabbed,
 * read-only tables, and reads them again on a Swing timer. setConnection finds the databases, the
 * server name and the property descriptions. checkPropertyList prunes the configured property
 * lists to names the server answers and builds one SELECT per tab, and refreshProperties runs
 * those SELECTs for the visible tab and reloads the table models. The tables, row headers, timer,
 * lists and SQL strings are shared fields, so setConnection must run before the tables are built
 * and checkPropertyList before any SELECT is executed. SQL errors go to registered
 * DatabaseErrorListener objects, and a popup menu opens a customization dialog whose accepted
 * changes reload the property lists.
 */
package com.sybase.asa.propertyViewer;

import com.sybase.asa.common.ASAComponentsImageLoader;
import com.sybase.asa.common.FastCellRenderer;
import com.sybase.asa.common.ReflectiveAction;
import com.sybase.asa.common.event.DatabaseErrorEvent;
import com.sybase.asa.common.event.DatabaseErrorListener;
import com.sybase.customization.Customizable;
import com.sybase.customization.CustomizationPage;
import com.sybase.customization.CustomizeDialog;
import com.sybase.customization.CustomizerHost;
import com.sybase.util.Platform;
import com.sybase.util.SybMenuItem;
import com.sybase.util.UIUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This class provides a user interface for monitoring the server and
 * database properties of a Sybase Adaptive Server Anywhere ("ASA") database.
 */

public class DBPropertyViewer extends JPanel implements Customizable, MouseListener, ChangeListener {

  /*--------------------------------------------------------------------------*/
  /*                          CONSTRUCTOR                                     */
  /*--------------------------------------------------------------------------*/


  /**
   * Basic constructor.
   *
   * @param    connection        The Connection object that should be used to connect to the database.
   *                             The connection must exist for the lifetime of this object.
   */

  public DBPropertyViewer( Connection connection ) {
    // Uses the stored default refresh rate and hands all setup to the two-argument constructor.
    this( connection, DBPropertyViewerProperties.getRefreshRate() );
  }

  /**
   * Basic constructor.
   *
   * @param    connection        The Connection object that should be used to connect to the database.
   *                             The connection must exist for the lifetime of this object.
   * @param    refreshRate       The time to elapse before new data is obtained (in milliseconds).
   */

  public DBPropertyViewer( Connection connection, int refreshRate ) {
    // initialize database connection
    DBPropertyViewerProperties.load();
    _connection = null;
    // The timer is created before setConnection because setConnection restarts it when a
    // connection is given; each tick calls refresh on the event dispatch thread.
    _timer = new Timer( refreshRate, new ActionListener() {
        public final void actionPerformed( ActionEvent event ) {
          refresh();
        }
      } );
    // Must run here, before the tables are built, because it fills _serverName and _databaseNames,
    // which become the column headers of the table models below.
    setConnection( connection );
    // The action calls customizeActionPerformed by that name, so renaming the method breaks the
    // menu item; macOS gets its own label key.
    _customizeAction = new ReflectiveAction( this, "customizeActionPerformed",
					     Platform.isMacOS() ? getI18NMessage(CUSTOMIZE_MENUITEM_MAC) :
					     getI18NMessage(CUSTOMIZE_MENUITEM) );
    _popupMenu = new JPopupMenu();
    _popupMenu.add( new SybMenuItem( _customizeAction ) );
    // create the user interface
    GridBagLayout gridBag = new GridBagLayout();
    setLayout( gridBag );
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    _propertyTabPane = new JTabbedPane();
    _propertyTabPane.setTabPlacement( SwingConstants.TOP );
    _serverPropertiesPanel = new JPanel();
    _databasePropertiesPanel = new JPanel();
    // The databases tab is added first, so selecting index 0 below shows database properties at
    // start.
    _propertyTabPane.addTab( getI18NMessage( CUSTOMIZER_DATABASES ), _databasePropertiesPanel );
    _propertyTabPane.addTab( getI18NMessage( CUSTOMIZER_SERVER ), _serverPropertiesPanel );
    // Every tab switch fires stateChanged, which calls refresh; only the selected tab's panel is
    // visible, so refreshProperties queries just that tab.
    _propertyTabPane.addChangeListener( this );
    _propertyTabPane.setSelectedIndex( 0 );
    _propertyTabPane.addChangeListener( this );
    add( _propertyTabPane );
    gridBag.setConstraints( _propertyTabPane, constraints );
    _serverPropertiesScrollPane = new JScrollPane();
    // On macOS both scroll bars are always shown; elsewhere they appear only when needed.
    if (Platform.isMacOS()) {
      _serverPropertiesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      _serverPropertiesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    } else {
      _serverPropertiesScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
      _serverPropertiesScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    }
    // Listening on the scroll pane as well as on the table lets the popup menu open over empty
    // viewport space below the rows.
    _serverPropertiesScrollPane.addMouseListener( this );
    // One column, headed by the server name; refreshProperties fills one row per server property
    // later.
    _serverProperties = new ReadOnlyTable( new DefaultTableModel( new Vector(), _serverName ) );
    _serverProperties.setOpaque( true );
    _serverProperties.setShowHorizontalLines( true );
    _serverProperties.setShowVerticalLines( true );
    // Auto-resize is off so the widths that refreshProperties computes from the cell text are kept
    // and the pane scrolls sideways instead.
    _serverProperties.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    _serverProperties.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    _serverProperties.getTableHeader().setReorderingAllowed( false );
    _serverProperties.addMouseListener( this );
    // Removes the F2 keyboard binding from the table, in line with ReadOnlyTable never allowing
    // edits.
    _serverProperties.unregisterKeyboardAction( KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0 ) );
    _serverPropertiesScrollPane.getViewport().setBackground( _serverProperties.getBackground() );
    // A separate one-column table holds the property descriptions; it starts with no rows and gets
    // them in checkPropertyList.
    _serverPropertyHeader = new JTable( new RowHeaderTableModel( null ) );
    _serverPropertyHeader.setShowHorizontalLines( false );
    _serverPropertyHeader.setShowVerticalLines( true );
    _serverPropertyHeader.setRowSelectionAllowed( false );
    _serverPropertiesScrollPane.getViewport().add( _serverProperties );
    // The header table sits in a zero-gap FlowLayout panel set as the row header view, so it
    // scrolls vertically with the data rows and keeps its own preferred width.
    JPanel headerPanel = new JPanel();
    headerPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
    headerPanel.add( _serverPropertyHeader );
    headerPanel.setBackground( _serverPropertyHeader.getBackground() );
    _serverPropertiesScrollPane.setRowHeaderView( headerPanel );
    _serverPropertiesPanel.add( _serverPropertiesScrollPane );
    // The panel gets a fresh GridBagLayout after the add, and the shared constraints (fill both,
    // weight 1) make the scroll pane fill the tab.
    gridBag = new GridBagLayout();
    _serverPropertiesPanel.setLayout( gridBag );
    gridBag.setConstraints( _serverPropertiesScrollPane, constraints );

    // Built like the server tab, except that the table has one column per database, headed by the
    // names in _databaseNames.
    _databasePropertiesScrollPane = new JScrollPane();
    if (Platform.isMacOS()) {
      _databasePropertiesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      _databasePropertiesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    } else {
      _databasePropertiesScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
      _databasePropertiesScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    }
    _databasePropertiesScrollPane.addMouseListener( this );
    _databaseProperties = new ReadOnlyTable( new DefaultTableModel( new Vector(), _databaseNames ) );
    _databaseProperties.setOpaque( true );
    _databaseProperties.setShowHorizontalLines( true );
    _databaseProperties.setShowVerticalLines( true );
    _databaseProperties.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    _databaseProperties.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    _databaseProperties.getTableHeader().setReorderingAllowed( false );
    _databaseProperties.addMouseListener( this );
    _databaseProperties.unregisterKeyboardAction( KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0 ) );
    _databasePropertiesScrollPane.getViewport().setBackground( _databaseProperties.getBackground() );
    _databasePropertyHeader = new JTable( new RowHeaderTableModel( null ) );
    _databasePropertyHeader.setShowHorizontalLines( false );
    _databasePropertyHeader.setShowVerticalLines( true );
    _databasePropertyHeader.setRowSelectionAllowed( false );
    _databasePropertiesScrollPane.getViewport().add( _databaseProperties );
    headerPanel = new JPanel();
    headerPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
    headerPanel.add( _databasePropertyHeader );
    headerPanel.setBackground( _databasePropertyHeader.getBackground() );
    _databasePropertiesScrollPane.setRowHeaderView( headerPanel );
    _databasePropertiesPanel.add( _databasePropertiesScrollPane );
    gridBag = new GridBagLayout();
    _databasePropertiesPanel.setLayout( gridBag );
    gridBag.setConstraints( _databasePropertiesScrollPane, constraints );

    // Applies the delay and starts the timer only when the rate is positive.
    setRefreshRate( refreshRate );
    // The property lists come from the stored settings; refresh then runs checkPropertyList to
    // prune them and build the SELECTs before the first fill.
    _databasePropertyList = DBPropertyViewerProperties.getDatabasePropertyList();
    _serverPropertyList = DBPropertyViewerProperties.getServerPropertyList();
    refresh();
  }


  /*--------------------------------------------------------------------------*/
  /*                        CONNECTION CONTROL                                */
  /*--------------------------------------------------------------------------*/


  /**
   * Set the connection.
   *
   * @param    connection        The Connection object that should be used to connect to the database.
   *                             The connection must exist for the lifetime of this object.
   */

  public void setConnection( Connection connection ) {
    // Set first so that the queries below and every later refresh use the new connection.
    _connection = connection;
    // A fresh list on each call; with a null connection it stays empty, so the database tab loops
    // over no databases.
    _databaseList = new ArrayList();

    if( _connection != null ) {
      try {
        // NEXT_DATABASE with a null argument yields the first database id, and with an id it
        // yields the one after it.
        PreparedStatement stmt = _connection.prepareStatement( "SELECT NEXT_DATABASE( ? )" );
        stmt.setString( 1, null );
        ResultSet rset = stmt.executeQuery();

        // Each pass re-runs the statement with the id just read and swaps in the new result set;
        // when the value read is null, rset is not replaced, so the next call to next on that
        // one-row result returns false and the loop ends. For ids 0 and 1 the queries yield 0,
        // then 1, then null, and the list ends as [0, 1].
        while( rset.next() ) {
          String newDatabase = rset.getString( 1 );
          if( newDatabase != null ) {
            _databaseList.add( newDatabase );
            stmt.setString( 1, newDatabase );
            rset = stmt.executeQuery();
          }
        }
        stmt.close();

        // server names/properties
        _serverName = new Vector( 1 );
        // property('name') supplies the single server-name header used as the server table's only
        // column.
        stmt = _connection.prepareStatement( "SELECT property( 'name' )" );
        rset = stmt.executeQuery();
        rset.next();
        _serverName.add( rset.getString( 1 ) );
        stmt.close();

        // database names/properties
        int dbCount = _databaseList.size();
        // Names are kept in the same order as _databaseList, so column i of the database table
        // belongs to the id at index i.
        _databaseNames = new Vector( dbCount );
        stmt = _connection.prepareStatement( "SELECT DB_NAME( ? )" );

        for( int i = 0; i < dbCount; i++ ) {
          stmt.setString( 1, (String) _databaseList.get( i ) );
          rset = stmt.executeQuery();
          rset.next();
          _databaseNames.add( rset.getString( 1 ) );
        }

        stmt.close();

        // Takes property numbers from two offset passes over dbo.RowGenerator, keeps names whose
        // property value is non-null, drops names found as options in SYS.SYSOPTION for the
        // user_id in the filter, and sorts by name.
        String query = "select property_name( i ) as prop, property_description( i ) as description from ( select row_num-1 from dbo.RowGenerator union all select row_num +254 from dbo.RowGenerator ) as r( i ) " +
                       "where property( prop ) is not null " +
                       "      and not exists (select * from SYS.SYSOPTION where \"option\"=prop and user_id=2) " +
                       "order by prop";
        stmt = _connection.prepareStatement( query );
        rset = stmt.executeQuery();

        while( rset.next() ) {
          String prop = rset.getString( 1 );
          String description = rset.getString( 2 );
          // A missing or blank description falls back to the property name, so every row header
          // has text.
          if( description == null || description.trim().length()==0) {
            description =  prop;
          }

          // Keys are lower-cased because checkPropertyList looks descriptions up by the
          // lower-cased configured name, which makes the lookup ignore case.
          _serverPropertyDescriptions.put(prop.toLowerCase(), description);
        }

        stmt.close();

        // Runs the same scan for database properties, checked with db_property; 'Compression' is
        // kept even when it also appears in SYS.SYSOPTION.
        query = "SELECT property_name( i ) as prop, property_description( i ) as description from ( select row_num-1 from dbo.RowGenerator union all select row_num +254 from dbo.RowGenerator ) as r( i ) " +
                "where db_property( prop ) is not null " +
                "      and (prop in ('Compression') or not exists (select * from SYS.SYSOPTION where \"option\"=prop and user_id=2)) " +
                "order by prop";
        stmt = _connection.prepareStatement( query );
        rset = stmt.executeQuery();

        while( rset.next() ) {
          String prop = rset.getString( 1 );
          String description = rset.getString( 2 );
          if( description == null || description.trim().length()==0) {
            description =  prop;
          }

          _databasePropertyDescriptions.put(prop.toLowerCase(), description);
        }

        stmt.close();
      }
      catch( SQLException e ) {
    	  // A SQL failure skips the remaining queries; fields not yet reached keep their earlier
    	  // values, and lists filled so far keep their entries.
    	  fireDatabaseError(this, e);
      }
      // After either outcome, a timer that exists and is stopped is restarted.
      if( _timer != null && !_timer.isRunning() )
        _timer.restart();
    }
    else {
      // A null connection stops the timer and empties both tables and both row headers.
      _timer.stop();
      // Resetting the hash codes to -1 makes checkPropertyList rebuild the headers and SELECTs
      // once a connection is set again, unless a list's hash happens to equal -1.
      _serverPropertyHashCode = -1;
      _serverPropertyHeader.setModel( new RowHeaderTableModel( null ) );
      _serverName = new Vector();
      ( (DefaultTableModel) _serverProperties.getModel() ).setDataVector( new Vector(), _serverName );
      _serverProperties.updateUI();
      _databasePropertyHashCode = -1;
      _databasePropertyHeader.setModel( new RowHeaderTableModel( null ) );
      _databaseNames = new Vector();
      ( (DefaultTableModel) _databaseProperties.getModel() ).setDataVector( new Vector(), _databaseNames );
      _databaseProperties.updateUI();
    }
  }

  /**
   * Return the connection.
   *
   * @return    The connection object being used.
   */

  public Connection getConnection() {
    return( _connection );
  }

  /**
   * Set the time between refreshes.
   *
   * @param    rate        The time to elapse before new data is obtained (in milliseconds).
   */

  public void setRefreshRate( int rate ) {
    // Stopping first means a new rate counts from now rather than after the pending tick; a rate
    // of zero or less leaves the timer stopped here, though refresh restarts any stopped timer
    // after a successful read.
    _refreshRate = rate;
    _timer.stop();

    if( _refreshRate > 0 ) {
      _timer.setDelay( _refreshRate );
      _timer.start();
    }
  }

  /**
   * Returns the time between refreshes.
   *
   * @return  The time to elapse before refreshing.
   */

  public int getRefreshRate() {
    return( _refreshRate );
  }

  /*--------------------------------------------------------------------------*/
  /*                           PUBLIC METHODS                                 */
  /*--------------------------------------------------------------------------*/


  /**
   * Refresh the table values.
   */

  public void refresh() {
    // Nothing happens without a connection, or when refreshProperties reports a SQL error; in that
    // case a stopped timer stays stopped.
    if( _connection == null ||
    	!refreshProperties() )
      return;
    // After a successful refresh a stopped timer is restarted, so calling refresh after
    // stopRefreshing resumes periodic updates.
    if( _timer != null && !_timer.isRunning() )
      _timer.restart();
  }

  /**
   * Stop refreshing.
   */

  public void stopRefreshing() {
    // Periodic updates pause until refresh, setConnection or setRefreshRate starts the timer
    // again.
    _timer.stop();
  }


  /*--------------------------------------------------------------------------*/
  /*                            PRIVATE METHODS                               */
  /*--------------------------------------------------------------------------*/


  /**
   * Check for changes to the property list
   */

  void checkPropertyList() {
    // server properties...
    int currentHashCode = _serverPropertyList.hashCode();

    // Work is done only when the header table is displayable and the list's content hash differs
    // from the last one seen. The hash is stored before pruning, so if a name is removed, the next
    // call sees a new hash and runs once more, then stays idle.
    if( _serverPropertyHeader.isDisplayable() && ( currentHashCode != _serverPropertyHashCode ) ) {
      _serverPropertyHashCode = currentHashCode;
      // This length is kept in step with every removal below, and refreshProperties uses it as the
      // row count.
      _serverPropertyListLength = _serverPropertyList.size();
      try {
        for( int i = 0; i < _serverPropertyListLength; i++ ) {
          String property = (String) _serverPropertyList.get( i );

          // Names are probed one at a time; a name that gives no row or a null value is removed
          // from the shared list.
          PreparedStatement stmt = _connection.prepareStatement( "SELECT property( ? )" );
          stmt.setString( 1, property );
          ResultSet rset = stmt.executeQuery();
          if( rset.next() ) {
            if( rset.getString( 1 ) == null ) {
              // Stepping the index back makes the element shifted into slot i be examined next.
              // With [a, b, c] and b unknown, b is removed, i goes from 1 to 0 and back to 1,
              // which now points at c.
              _serverPropertyList.remove( i );
              i--;
              _serverPropertyListLength--;
            }
          }
          else {
            _serverPropertyList.remove( i );
            i--;
            _serverPropertyListLength--;
          }
          stmt.close();
        }
      }
      catch( SQLException e ) {
    	  // On error the probing stops; names not yet checked stay in the list, and the headers
    	  // and SELECT are still built from it.
    	  fireDatabaseError(this, e);
      }
      // The header column's width is the widest description in the header font plus 4 pixels.
      FontMetrics fontMetrics = _serverPropertyHeader.getFontMetrics( _serverPropertyHeader.getFont() );
      int headerWidth = 0;
      String[] rowHeaders = new String[ _serverPropertyListLength ];

      for( int i = 0; i < _serverPropertyListLength; i++ ) {
        // The row header shows the description found by lower-cased name in the map that
        // setConnection fills.
        String property = ( (String) _serverPropertyDescriptions.get( ( (String) _serverPropertyList.get( i ) ).toLowerCase() ) );
        rowHeaders[ i ] = property;
        int rowWidth = fontMetrics.stringWidth( property );

        if( rowWidth > headerWidth ) {
          headerWidth = rowWidth;
        }
      }

      // The new model replaces the old header rows; the renderer and width are set again because
      // setModel rebuilds the column.
      _serverPropertyHeader.setModel( new RowHeaderTableModel( rowHeaders ) );
      _serverPropertyHeader.getColumnModel().getColumn( 0 ).setCellRenderer( _simpleCellRenderer );
      _serverPropertyHeader.getColumnModel().getColumn( 0 ).setPreferredWidth( headerWidth + 4 );
      // Builds one SELECT with a property() call per name, so one query returns every server value
      // as a single row, in list order.
      StringBuffer sqlBuffer = new StringBuffer( 256 ).append( "SELECT " );

      for( int i = 0; i < _serverPropertyListLength; i++ ) {
        String property = (String) _serverPropertyList.get( i );
        // Single quotes are doubled for the SQL literal: a name a'b becomes property( 'a''b' ).
        sqlBuffer.append( new StringBuffer( "property( '" ).append( property.replace( "'", "''" ) ).append( "' ), " ).toString() );
      }

      // drop the trailing ", "
      int truncIndex = sqlBuffer.length() - 2;
      sqlBuffer.replace( truncIndex, truncIndex + 2, "" );
      _serverPropertiesSelect = sqlBuffer.toString();
    }
    // database properties...
    currentHashCode = _databasePropertyList.hashCode();

    // The database list is handled in the same way, with db_property used for probing and for the
    // SELECT.
    if( _databasePropertyHeader.isDisplayable() && ( currentHashCode != _databasePropertyHashCode ) ) {
      _databasePropertyHashCode = currentHashCode;
      _databasePropertyListLength = _databasePropertyList.size();
      try {
        for( int i = 0; i < _databasePropertyListLength; i++ ) {
          String property = (String) _databasePropertyList.get( i );

          PreparedStatement stmt = _connection.prepareStatement( "SELECT db_property( ? )" );
          stmt.setString( 1, property );
          ResultSet rset = stmt.executeQuery();
          if( rset.next() ) {
            if( rset.getString( 1 ) == null ) {
              _databasePropertyList.remove( i );
              i--;
              _databasePropertyListLength--;
            }
          }
          else {
            _databasePropertyList.remove( i );
            i--;
            _databasePropertyListLength--;
          }
          stmt.close();
        }
      }
      catch( SQLException e ) {
    	  fireDatabaseError(this, e);
      }
      FontMetrics fontMetrics = _databasePropertyHeader.getFontMetrics( _databasePropertyHeader.getFont() );
      int headerWidth = 0;
      String[] rowHeaders = new String[ _databasePropertyListLength ];

      for( int i = 0; i < _databasePropertyListLength; i++ ) {
        String property = ( (String) _databasePropertyDescriptions.get( ( (String) _databasePropertyList.get( i ) ).toLowerCase() ) );
        rowHeaders[ i ] = property;
        int rowWidth = fontMetrics.stringWidth( property );

        if( rowWidth > headerWidth ) {
          headerWidth = rowWidth;
        }
      }

      _databasePropertyHeader.setModel( new RowHeaderTableModel( rowHeaders ) );
      _databasePropertyHeader.getColumnModel().getColumn( 0 ).setCellRenderer( _simpleCellRenderer );
      _databasePropertyHeader.getColumnModel().getColumn( 0 ).setPreferredWidth( headerWidth + 4 );
      StringBuffer sqlBuffer = new StringBuffer( 256 ).append( "SELECT " );

      // each property takes the database id as a parameter
      for( int i = 0; i < _databasePropertyListLength; i++ ) {
        String property = (String) _databasePropertyList.get( i );
        // Each db_property call gets a ? for the database id; refreshProperties binds the same id
        // to all of them and runs one query per database.
        sqlBuffer.append( new StringBuffer( "db_property( '" ).append( property.replace( "'", "''" ) ).append( "', ? ), " ).toString() );
      }

      // drop the trailing ", "
      int truncIndex = sqlBuffer.length() - 2;
      sqlBuffer.replace( truncIndex, truncIndex + 2, "" );
      _databasePropertiesSelect = sqlBuffer.toString();
    }
  }

  /**
   * Refresh the table data.
   */

  boolean refreshProperties() {
    try {
      // Runs first so that the row counts and SELECT strings match the current lists.
      checkPropertyList();

      // server properties...
      if( _serverPropertiesPanel.isVisible() ) {
        // Only the visible tab is queried, since JTabbedPane hides the panels of unselected tabs.
        // The server table has one column, so each property row gets a single value.
        Vector tableData = new Vector();

        for( int i = 0; i < _serverPropertyListLength; i++ )
          tableData.add( new Vector( 1 ) );

        PreparedStatement stmt = _connection.prepareStatement( _serverPropertiesSelect );
        ResultSet rset = stmt.executeQuery();
        // The SELECT returns one row; result column i + 1 holds the value of property i.
        rset.next();

        for( int i = 0; i < _serverPropertyListLength; i++ )
          ( (Vector) tableData.get( i ) ).add( rset.getString( i + 1 ) );

        stmt.close();
        // The selected row is saved before the data vector is replaced, which clears the
        // selection, and is restored afterwards.
        int selectedRow = _serverProperties.getSelectedRow();
        ( (DefaultTableModel) _serverProperties.getModel() ).setDataVector( tableData, _serverName );
	    try {
	      // setRowSelectionInterval throws IllegalArgumentException when the saved row is now past
	      // the row count, for example row 9 after the list shrinks from 10 rows to 8.
	      if (selectedRow > -1) _serverProperties.setRowSelectionInterval( selectedRow, selectedRow );
	    } catch (IllegalArgumentException e) {
	    	// the previously selected row no longer exists
	    }
        FontMetrics fontMetrics = _serverProperties.getFontMetrics( _serverProperties.getFont() );
        TableColumnModel columnModel = _serverProperties.getColumnModel();
        int rowCount = _serverProperties.getRowCount();
        int columnCount = _serverProperties.getColumnCount();

        // Each column's width starts from sizeWidthToFit, which fits the header, and grows to the
        // widest non-null cell text plus 4 pixels: a 60-pixel header with a 75-pixel value gives
        // 79.
        for( int i = 0; i < columnCount; i++ ) {
          TableColumn column = columnModel.getColumn( i );
          column.sizeWidthToFit();
          int columnWidth = column.getPreferredWidth();

          for( int j = 0; j < rowCount; j++ ) {
            Object obj = _serverProperties.getValueAt( j, i );

            if( obj == null ) {
              continue;
            }

            String string = (String) obj;
            int stringWidth = fontMetrics.stringWidth( string ) + 4;
            if( stringWidth > columnWidth )
              columnWidth = stringWidth;
          }
          column.setPreferredWidth( columnWidth );
          // Columns are fixed-width and get a new FastCellRenderer on every refresh because
          // setDataVector rebuilds the columns.
          column.setResizable( false );
          column.setCellRenderer( new FastCellRenderer() );
        }
      }

      // database properties...
      if( _databasePropertiesPanel.isVisible() ) {
        // Rows are properties and columns are databases, so each per-database query adds one value
        // to every row: with 2 databases and 3 properties, each of the 3 rows ends with 2 values,
        // value i belonging to database i.
        int dbCount = _databaseList.size();
        Vector tableData = new Vector();

        for( int i = 0; i < _databasePropertyListLength; i++ )
          tableData.add( new Vector( dbCount ) );

        for( int i = 0; i < dbCount; i++ ) {
          // The statement is prepared again for each database because every ? is bound to that
          // database's id.
          PreparedStatement stmt = _connection.prepareStatement( _databasePropertiesSelect );
          int dbID = 0;
          // Ids are the strings read in setConnection; one that does not parse as an integer
          // leaves dbID at 0.
          try { dbID = Integer.parseInt( (String) _databaseList.get( i ) ); }
          catch( NumberFormatException e ) {}

          for( int j = 0; j < _databasePropertyListLength; j++ )
            stmt.setInt( j+1, dbID );
          ResultSet rset = stmt.executeQuery();
          // One result row per database; value j is added to property row j.
          rset.next();

          for( int j = 0; j < _databasePropertyListLength; j++ )
            ( (Vector) tableData.get( j ) ).add( rset.getString( j + 1 ) );

          stmt.close();
        }

        int selectedRow = _databaseProperties.getSelectedRow();
        ( (DefaultTableModel) _databaseProperties.getModel() ).setDataVector( tableData, _databaseNames );
	    try {
	      if (selectedRow > -1) _databaseProperties.setRowSelectionInterval( selectedRow, selectedRow );
	    } catch (IllegalArgumentException e) {
	    	// the previously selected row no longer exists
	    }
        FontMetrics fontMetrics = _databaseProperties.getFontMetrics( _databaseProperties.getFont() );
        TableColumnModel columnModel = _databaseProperties.getColumnModel();
        int rowCount = _databaseProperties.getRowCount();
        int columnCount = _databaseProperties.getColumnCount();

        for( int i = 0; i < columnCount; i++ ) {
          TableColumn column = columnModel.getColumn( i );
          column.sizeWidthToFit();
          int columnWidth = column.getPreferredWidth();

          for( int j = 0; j < rowCount; j++ ) {
            Object obj = _databaseProperties.getValueAt( j, i );

            if( obj == null )
              continue;
            String string = (String) obj;
            int stringWidth = fontMetrics.stringWidth( string ) + 4;
            if( stringWidth > columnWidth )
              columnWidth = stringWidth;
          }
          column.setPreferredWidth( columnWidth );
          column.setResizable( false );
          column.setCellRenderer( new FastCellRenderer() );
        }
      }
      return true;
    }
    catch( SQLException e ) {
    	// A SQL error goes to listeners and is reported as failure, so refresh does not restart a
    	// stopped timer.
    	fireDatabaseError(this, e);
    	return false;
    }
    catch( Exception e ) {}
    
    // Any other exception is swallowed, and the refresh still counts as successful.
    return true;
  }

  /*--------------------------------------------------------------------------*/
  /*                   DATABASE ERROR LISTENER HANDLERS							*/
  /*--------------------------------------------------------------------------*/

  /**
   * Adds a DatabaseErrorListener to this viewer's list.
   */
  public void addDatabaseErrorListener( DatabaseErrorListener aListener ) {
	// Listeners are stored under the DatabaseErrorListener class key, which fireDatabaseError
	// matches when it delivers events.
	_listenerList.add(com.sybase.asa.common.event.DatabaseErrorListener.class, aListener);
  }


  /**
   * Removes a DatabaseErrorListener from this viewer's list.
   */
  public void removeDatabaseErrorListener( DatabaseErrorListener aListener ) {
	// Removing a listener that was never added leaves the list unchanged.
	_listenerList.remove(com.sybase.asa.common.event.DatabaseErrorListener.class, aListener);
  }


  /**
   * Fires a DatabaseErrorEvent to this viewer's listeners, only while the
   * refresh timer is not running.
   */  
  protected void fireDatabaseError( Object source, Exception e ) {
	// For example, an error in setConnection after stopRefreshing is reported, while one raised
	// during a tick of the repeating timer, which is still running, produces no event.
	if ( _timer == null ||  _timer.isRunning() )
		return;
	// Guaranteed to return a non-null array
    Object[] listeners = _listenerList.getListenerList();
	// Process the listeners last to first, notifying
	// those that are interested in this event
	for ( int i = listeners.length-2; i>=0; i-=2 ) {
		if ( listeners[i] == com.sybase.asa.common.event.DatabaseErrorListener.class) {
			( (DatabaseErrorListener)listeners[i+1]).databaseError(new DatabaseErrorEvent( source , e));
		}
	}
  }


  /*--------------------------------------------------------------------------*/
  /*                        LOCALIZATION METHODS                              */
  /*--------------------------------------------------------------------------*/

  /**
   ** Returns the resource bundle for this system
   **
   ** @return The ResourceBundle for this program.
   **/

  private static final ResourceBundle getResourceBundle() {
    String language = null;
    String country = null;
    ResourceBundle resourceBundle = null;
    // The "language" and "country" system properties take precedence, with user.language and
    // user.region as fallbacks; both must be non-null for the first attempt to run.
    language = System.getProperty( "language", System.getProperty( "user.language", null ) );

    country = System.getProperty( "country", System.getProperty( "user.region", null ) );

    if( language != null && country != null ) {
      try {
        // Each attempt swallows its own exception so the next fallback runs: explicit locale, then
        // default locale, then the plain lookup.
        resourceBundle = ResourceBundle.getBundle( "com.sybase.asa.propertyViewer.DBPropertyViewerResourceBundle", new Locale( language, country ), (ClassLoader) null );
      }
      catch( Exception ex ) {
        ;
      }
    }

    if( resourceBundle == null ) {
      try {
        resourceBundle =
                ResourceBundle.getBundle( "com.sybase.asa.propertyViewer.DBPropertyViewerResourceBundle", Locale.getDefault(), (ClassLoader) null );
      }
      catch( Exception ex ) {
        ;
      }
    }

    if( resourceBundle == null ) {
      try {
        resourceBundle =
                ResourceBundle.getBundle( "com.sybase.asa.propertyViewer.DBPropertyViewerResourceBundle" );
      }
      catch( Exception ex ) {
        ;
      }
    }

    if( resourceBundle == null ) {
      // Thrown only when all three attempts yield nothing; getI18NMessage turns it into an empty
      // string.
      throw new MissingResourceException( "Can't find resource for base " +
                                          "name " +
                                          "com.sybase.asa.propertyViewer.DBPropertyViewerResourceBundle",
                                          "",
                                          "" );
    }

    return( resourceBundle );
  }

  /**
   ** Returns the localized message for a resource key
   **
   ** @param Original The resource key.
   ** @return java.lang.String The localized message, or an empty string if none is found.
   **/

  static final String getI18NMessage( final String Original ) {
    // The bundle is looked up again on every call. A missing key or bundle yields an empty string,
    // so labels built from it come out blank rather than failing.
    String message = "";

    try {
      message = (String) getResourceBundle().getObject( Original );
    }
    catch( MissingResourceException ex ) {
      message = "";
    }

    return( message );
  }

  /*--------------------------------------------------------------------------*/
  /*                         INTERFACE METHODS                                */
  /*--------------------------------------------------------------------------*/

  // MouseListener...

  public void mouseExited( MouseEvent e ) {}

  public void mouseClicked( MouseEvent e ) {}

  public void mouseEntered( MouseEvent e ) {}

  /**
   * The popup is checked on both press and release because platforms differ on which of the two is
   * the popup trigger; it opens at the click point in the table or scroll pane that received the
   * event.
   */
  public void mousePressed( MouseEvent e ) {
    if( e.isPopupTrigger() )
      _popupMenu.show( (Component) e.getSource(), e.getX(), e.getY() );
  }

  public void mouseReleased( MouseEvent e ) {
    if( e.isPopupTrigger() )
      _popupMenu.show( (Component) e.getSource(), e.getX(), e.getY() );
  }

  // Customizable...

  public CustomizationPage[] getCustomizationPages() {
    // Returns a new page on every call, bound to this viewer.
    return( new CustomizationPage[] { new DBPropertyViewerCustomizationPage( this ) } );
  }

  public Icon getCustomizationGroupIcon() {
    return( ASAComponentsImageLoader.getImageIcon( "property_viewer", 1001 ) );
  }

  public String getCustomizationGroupTitle() { return( getI18NMessage( PROPERTY_VIEWER ) ); }

  /**
   * Saves the edited settings, reloads both lists and refreshes; lists whose contents changed have
   * different hashes, so checkPropertyList rebuilds their headers and SELECTs.
   */
  public void acceptChanges() {
    DBPropertyViewerProperties.store();
    _serverPropertyList = DBPropertyViewerProperties.getServerPropertyList();
    _databasePropertyList = DBPropertyViewerProperties.getDatabasePropertyList();
    refreshProperties();
  }
  public void rejectChanges() {}

  public CustomizerHost getCustomizerHost() { return( _customizerHost ); }
  public void setCustomizerHost( CustomizerHost customizerHost ) { _customizerHost = customizerHost; }

  CustomizeDialog getCustomizeDialog(Window owner)
  {
    // A customizer host, when set, supplies the dialog; otherwise one dialog is created on first
    // use and reused until destroy.
    if( getCustomizerHost() != null ) return( getCustomizerHost().getCustomizeDialog( owner ) );
    if( _customizeDialog == null ) {
      // A Dialog owner is passed as a Dialog; any other owner is cast to Frame.
      if( owner instanceof Dialog ) _customizeDialog = new CustomizeDialog( (Dialog)owner );
      else _customizeDialog = new CustomizeDialog( (Frame)owner );
      _customizeDialog.addCustomizationPages( this );
    }
    return( _customizeDialog );
  }

  void customizeActionPerformed()
  {
    // The dialog belongs to this panel's window and opens at this viewer's page.
    CustomizeDialog customizeDialog = getCustomizeDialog(SwingUtilities.windowForComponent(this));
    customizeDialog.selectComponent(DBPropertyViewer.this);
    UIUtils.ensureWindowIsVisible(customizeDialog);
    customizeDialog.setVisible(true);
  }

  /**
   * Stops the timer, detaches this panel from the tab pane, tables and scroll panes, and disposes
   * the dialog it created; a dialog supplied by a host is left alone.
   */
  public void destroy() {
	if (_timer != null)
		_timer.stop();
	_propertyTabPane.removeChangeListener( this );
    _databaseProperties.removeMouseListener( this );
    _databasePropertiesScrollPane.removeMouseListener( this );
    _serverProperties.removeMouseListener( this );
    _serverPropertiesScrollPane.removeMouseListener( this );
	if (_customizeDialog != null) {
		_customizeDialog.destroy();
		_customizeDialog = null;
	}
  }

  /**
   * Static, so the value is shared by every viewer.
   */
  public static void setHelpFolder( String helpFolder ) { _helpFolder = helpFolder; }

  // ChangeListener...

  public void stateChanged( ChangeEvent e ) {
    // Tab changes trigger an immediate refresh, so the newly visible table is filled without
    // waiting for the timer.
    refresh();
  }

  /*--------------------------------------------------------------------------*/
  /*                          PRIVATE CLASSES                                 */
  /*--------------------------------------------------------------------------*/

  /**
   * Table model for the row headers.
   */

  static class RowHeaderTableModel extends AbstractTableModel {
    /**
     * A null array gives zero rows; each cell is the header string for its row, whatever the
     * column.
     */
    RowHeaderTableModel( String[] headers ) { _rowHeaders = headers; }
    public Object getValueAt( int row, int column ) { return( _rowHeaders[ row ] ); }
    public int getColumnCount() { return( 1 ); }
    public int getRowCount() { return( _rowHeaders == null ? 0 : _rowHeaders.length ); }

    String[] _rowHeaders;
  }

  /**
   * Read-only table.
   */

  static class ReadOnlyTable extends JTable {
    public ReadOnlyTable( TableModel model ) { super( model ); }
    public boolean isCellEditable( int row, int column ) { return( false ); }
  }

  /**
   * Simple table cell renderer.
   */

  static class SimpleCellRenderer extends DefaultTableCellRenderer {
    /**
     * Forces the table's own colors and a 1-pixel empty border on every call, so selected or
     * focused header cells look the same as the others.
     */
    public SimpleCellRenderer() { setBorder( NO_FOCUS_BORDER ); }
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
      super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
      setForeground( table.getForeground() );
      setBackground( table.getBackground() );
      setBorder( NO_FOCUS_BORDER );
      return( this );
    }
    static final Border NO_FOCUS_BORDER = BorderFactory.createCompoundBorder( new EmptyBorder( 1, 1, 1, 1 ), null );
  }

  /*--------------------------------------------------------------------------*/
  /*                     PRIVATE INSTANCE MEMBERS                             */
  /*--------------------------------------------------------------------------*/

  Connection _connection;

  // tab group...

  int _refreshRate;
  JTabbedPane _propertyTabPane;

  // server properties...

  HashMap _serverPropertyDescriptions = new HashMap();
  /**
   * -1 is the reset value that setConnection also restores for a null connection, so the next
   * check rebuilds.
   */
  int _serverPropertyHashCode = -1;
  ArrayList _serverPropertyList;
  /**
   * Number of server property rows after pruning; refreshProperties uses it in its loops.
   */
  int _serverPropertyListLength;
  /**
   * Built by checkPropertyList, with one result column per server property.
   */
  String _serverPropertiesSelect;
  ArrayList _serverList;
  /**
   * Single-element column header vector for the server table.
   */
  Vector _serverName;
  JPanel _serverPropertiesPanel;
  ReadOnlyTable _serverProperties;
  JTable _serverPropertyHeader;
  JScrollPane _serverPropertiesScrollPane;
  JPopupMenu _popupMenu;

  // database properties...

  HashMap _databasePropertyDescriptions = new HashMap();
  int _databasePropertyHashCode = -1;
  ArrayList _databasePropertyList;
  /**
   * Number of database property rows after pruning.
   */
  int _databasePropertyListLength;
  /**
   * Built by checkPropertyList, with one ? per property for the database id.
   */
  String _databasePropertiesSelect;
  /**
   * Database ids as strings, in the order NEXT_DATABASE returned them.
   */
  ArrayList _databaseList;
  /**
   * Database names, index-aligned with _databaseList and used as column headers.
   */
  Vector _databaseNames;
  Insets _insets5505 = new Insets( 5, 5, 0, 5 );
  JPanel _databasePropertiesPanel;
  ReadOnlyTable _databaseProperties;
  JTable _databasePropertyHeader;
  JScrollPane _databasePropertiesScrollPane;

  /**
   * One renderer instance shared by both row-header tables.
   */
  SimpleCellRenderer _simpleCellRenderer = new SimpleCellRenderer();

  /**
   * Repeating timer whose ticks call refresh.
   */
  Timer _timer;

  // fields for the customizer...

  CustomizerHost _customizerHost;
  /**
   * Created on demand by getCustomizeDialog and cleared by destroy.
   */
  CustomizeDialog _customizeDialog = null;

  // property viewer listener list...
  private EventListenerList _listenerList = new EventListenerList();

  static String _helpFolder;

  static final String ESCAPE_KEY_COMMAND = "EscapeKey";

  // actions...

  Action _customizeAction;

  /*--------------------------------------------------------------------------*/
  /*                          CONSTANTS                                       */
  /*--------------------------------------------------------------------------*/

  static final String CUSTOMIZER_DISPLAY = "customizer.display";
  /**
   * Resource keys looked up through getI18NMessage.
   */
  static final String CUSTOMIZER_PROPERTY_NAME = "customizer.propertyName";
  static final String CUSTOMIZER_PROPERTY_DESCRIPTION = "customizer.propertyDescription";
  static final String CUSTOMIZER_SERVER = "customizer.server";
  static final String CUSTOMIZER_SERVER_PROPERTIES = "customizer.serverProperties";
  static final String CUSTOMIZER_DATABASES = "customizer.databases";
  static final String CUSTOMIZER_DATABASE_PROPERTIES = "customizer.databaseProperties";
  static final String CUSTOMIZER_SERVER_SELECT = "customizer.serverSelect";
  static final String CUSTOMIZER_DATABASE_SELECT = "customizer.databaseSelect";
  static final String CUSTOMIZER_REFRESH_RATE = "customizer.refreshRate";
  static final String CUSTOMIZER_REFRESH_RATE_TIP = "customizer.refreshRateTip";
  static final String CUSTOMIZER_SECONDS = "customizer.seconds";
  static final String CUSTOMIZER_PROPERTY_ERROR = "customizer.property.error";
  static final String CUSTOMIZER_PROPERTY_ERROR_TITLE = "customizer.property.error.title";
  static final String CUSTOMIZE_MENUITEM = "dbpropertyviewer.customizeMenuItem";
  static final String CUSTOMIZE_MENUITEM_MAC = "dbpropertyviewer.customizeMenuItem_Mac";
  static final String PROPERTY_VIEWER = "dbpropertyviewer.propertyViewer";

}
