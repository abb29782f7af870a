package com.sybase.asa.connectionViewer;

import com.sybase.asa.common.ASAComponentsImageLoader;
import com.sybase.asa.common.FastCellRenderer;
import com.sybase.asa.common.ReflectiveAction;
import com.sybase.asa.common.event.DatabaseErrorEvent;
import com.sybase.asa.common.event.DatabaseErrorListener;
import com.sybase.customization.Customizable;
import com.sybase.customization.CustomizationPage;
import com.sybase.customization.CustomizeDialog;
import com.sybase.customization.CustomizerHost;
import com.sybase.sortableTable.SortableTable;
import com.sybase.util.Platform;
import com.sybase.util.SybMenuItem;
import com.sybase.util.UIUtils;

import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A component for displaying information about connections to a SQL Anywhere
 * database. The information displayed includes most of the properties from
 * the NEXT_CONNECTION/CONNECTION_PROPERTY functions.
 */
public class DBConnectionViewer extends JPanel implements MouseListener,
							  MouseMotionListener,
							  TableColumnModelListener,
		                          PropertyChangeListener,
							  Customizable
{
    /*
     * Data members
     */
     Connection			_connection 		= null;
     int					_refreshRate;
     ConnectionsTable	_connections;
     JScrollPane			_connectionsScrollPane;
     Vector				_connectionsTableColumnNames;
     ArrayList			_connectionIDs 		= new ArrayList();
     HashMap	_propertyDescriptions 	= new HashMap();
     JPopupMenu 			_popupMenu;
     int 				_selRow;
     Object 				_selConnectionID;
     Hashtable 			_columnWidths 		= new Hashtable();
     FontMetrics 		_fontMetrics;
     int 				_arrowWidth;
     int 				_connectionPropertyHashCode = -1;
     ArrayList 			_propertyList;
     int 				_propertyListLength;
     String 				_propertiesSelect;
     CustomizeDialog		_customizeDialog = null;
     CustomizerHost      _customizerHost = null;
     Timer				_timer;
     boolean				_headerBeingMoved;
     Action				_disconnectSelectedConnectionAction;
     Action				_customizeAction;
     private EventListenerList _listenerList = new EventListenerList();
	static String _helpFolder;
    /*
     * Constants
     */
     static final String	ESCAPE_KEY_COMMAND						= "EscapeKey";
     static final String	CUSTOMIZER_DISPLAY						= "customizer.display";
     static final String	CUSTOMIZER_PROPERTY_NAME				= "customizer.propertyName";
     static final String	CUSTOMIZER_PROPERTY_DESCRIPTION			= "customizer.propertyDescription";
     static final String	CUSTOMIZER_SELECT						= "customizer.select";
     static final String	CUSTOMIZER_REFRESH_RATE					= "customizer.refreshRate";
     static final String	CUSTOMIZER_REFRESH_RATE_TIP				= "customizer.refreshRateTip";
     static final String	CUSTOMIZER_SECONDS						= "customizer.seconds";
     static final String	CUSTOMIZER_PROPERTY_ERROR				= "customizer.property.error";
     static final String	CUSTOMIZER_PROPERTY_ERROR_TITLE			= "customizer.property.error.title";
     static final String	DISCONNECT_SELECTED_CONNECTION_MENUITEM	= "dbconnectionviewer.disconnectSelectedConnectionMenuItem";
     static final String	CUSTOMIZE_MENUITEM						= "dbconnectionviewer.customizeMenuItem";
     static final String         CUSTOMIZE_MENUITEM_MAC        = "dbconnectionviewer.customizeMenuItem_Mac";
     static final String	CONNECTION_VIEWER						= "dbconnectionviewer.connectionViewer";
     static final String	DATABASE_NAME							= "dbconnectionviewer.databaseName";
/**
 * Creates a DBConnectionViewer.
 * @param c The Connection to a SQL Anywhere database
 */
    public DBConnectionViewer(Connection c)
    {
        this(c, DBConnectionViewerProperties.getRefreshRate());

    } // public DBConnectionViewer(Connection c)
/**
 * Creates a DBConnectionViewer.
 * @param c The Connection to a SQL Anywhere database
 * @param refreshInterval The length of time, in milliseconds, before the refresh
 *                        method is called.
 */
    public DBConnectionViewer(Connection c, int refreshInterval)
    {
        // Load the properties
        DBConnectionViewerProperties.load();

        // javax.swing.Timer fires on the event dispatch thread, so timed refreshes run there and
        // query the database on that thread.
        _timer = new Timer(refreshInterval,
                new ActionListener() {
                  public final void actionPerformed(ActionEvent e) {
                      refresh();
                  }
                });
        _disconnectSelectedConnectionAction =
           new ReflectiveAction(this, "disconnectSelectedConnectionActionPerformed",
                         getI18NMessage(DISCONNECT_SELECTED_CONNECTION_MENUITEM));
        _customizeAction =
            new ReflectiveAction(this, "customizeActionPerformed",
                         Platform.isMacOS() ?
                         getI18NMessage(CUSTOMIZE_MENUITEM_MAC) :
                         getI18NMessage(CUSTOMIZE_MENUITEM));

        // Create the popup menu and put menu items in it
        _popupMenu = new JPopupMenu();
        _popupMenu.add(new SybMenuItem(_disconnectSelectedConnectionAction));
        _popupMenu.add(new SybMenuItem(_customizeAction));

        // This must run before checkPropertyList below. It fills _propertyDescriptions, which
        // supplies the column titles, and it may start the timer with the constructor's interval
        // before setRefreshRate applies the final rate.
        setConnection(c);

        _connectionsScrollPane = new JScrollPane();

        // Scrollbar policies differ on Mac OS
        if (Platform.isMacOS()){
             _connectionsScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
             _connectionsScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
        } else {
             _connectionsScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
             _connectionsScrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        }
        _connectionsScrollPane.setOpaque(true);
        _connectionsScrollPane.addMouseListener(this);

        _propertyList = DBConnectionViewerProperties.getConnectionPropertyList();

        // This builds _connectionsTableColumnNames and _propertiesSelect, so it must run before
        // the table model is created from those names. With a null connection it changes nothing,
        // and the names stay as setConnection(null) left them.
        checkPropertyList();

        _connections = new ConnectionsTable(new ViewerTableModel(new Vector(), _connectionsTableColumnNames));
        _connections.setOpaque(true);
        _connections.setShowHorizontalLines( false );
        _connections.setShowVerticalLines( false );
        _connections.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        _connections.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _connections.addMouseListener(this);
        _connections.getTableHeader().addMouseListener(this);
        _connections.getTableHeader().addMouseMotionListener(this);
        _connections.getColumnModel().addColumnModelListener(this);
        // Turn off double-buffering
        _connections.setDoubleBuffered(false);
        // Remove the F2 keyboard action from the table
        _connections.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        _connectionsScrollPane.getViewport().setBackground(_connections.getBackground());

        _fontMetrics = _connections.getFontMetrics(_connections.getFont());
        // Space reserved in each header for the sort arrow, taken from the font ascent. An ascent
        // of 13 gives 11 px.
        _arrowWidth = _fontMetrics.getAscent() - 2;

        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        add(_connectionsScrollPane);
        _connectionsScrollPane.getViewport().add(_connections);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill 	= GridBagConstraints.BOTH;
        constraints.gridx 	= 0;
        constraints.gridy 	= 0;
        constraints.weightx = 1;
        constraints.weighty = 1;
        layout.setConstraints(_connectionsScrollPane, constraints);

        // This restarts the timer with the given interval. A value of 0 or less stops it,
        // including a start made earlier by setConnection.
        setRefreshRate(refreshInterval);

        // The initial fill happens here, without waiting for the first timer tick.
        refresh();

    } // public DBConnectionViewer(Connection c, int refreshInterval)
/**
 * Sets the connection used to retrieve connection information.
 * The connection passed to this method is the one used to query
 * the NEXT_CONNECTION and CONNECTION_PROPERTY functions. Passing
 * a null value stops the table from updating.
 */
    public void setConnection(Connection c)
    {
        // Remember the connection:
        _connection = c;
        // Check if the connection is not null, it can be null to clear
        // out the connection viewer
        if (_connection != null)
        {
            try
            {
                PreparedStatement ps;
                // Property ids are probed over the generator's rows plus the same rows shifted by
                // 255, so ids past the generator's own range are covered too. Only names for which
                // connection_property returns a value are kept, and names that also appear in
                // SYS.SYSOPTION for user_id 2 are left out.
                ps = _connection.prepareStatement(
                    "select property_name( i ) as prop, "
                    + "property_description( i ) as description "
                    + "from ( select row_num from dbo.RowGenerator "
                    + "union all select row_num +255 from dbo.RowGenerator ) "
                    + "as r( i ) "
                    + "where connection_property( prop ) is not null "
                    + "      and not exists (select * from SYS.SYSOPTION where \"option\"=prop and user_id=2) "
                    + "order by prop");
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    String name = rs.getString(1);
                    String description = rs.getString(2);
                    if (description == null || description.trim().length() == 0)
                        description = name;
                    // Keys are stored lower-cased, so every lookup into _propertyDescriptions must
                    // lower-case the property name first, as checkPropertyList does.
                    _propertyDescriptions.put(name.toLowerCase(), description);
                }
                ps.close();

                // DBName gets a description from the resource bundle rather than from the query.
                // getI18NMessage returns an empty string for a missing key, so the literal
                // "DBName" is the fallback.
                String dbname = "DBName";
                String value = getI18NMessage(DATABASE_NAME);
                if (value == null || value.trim().length() == 0)
                    value = dbname;
                _propertyDescriptions.put(dbname.toLowerCase(), value);
            }
            catch (SQLException sqle)
            {
                fireDatabaseError(this, sqle);
            }
    
            // The timer is started only if it is not already running, so calling this again keeps
            // the current schedule.
            if ( _timer != null && !_timer.isRunning() )
            {
                _timer.restart();
            }
        }
        else
        {
            // Clearing resets every cache, including the property-list hash, so the next non-null
            // connection rebuilds column names and the select. The table check is needed because
            // the constructor calls this before _connections exists.
            _timer.stop();
            _connectionsTableColumnNames 	= new Vector();
            _connectionIDs 					= new ArrayList();
            _propertyDescriptions 			= new HashMap();
            _columnWidths 					= new Hashtable();
            _connectionPropertyHashCode 	= -1;
            if (_connections != null)
            {
                ((ViewerTableModel)_connections.getModel()).setDataVector(new Vector(), _connectionsTableColumnNames);
                _connections.updateUI();
            }
        }

    } // public void setConnection( Connection c )
/**
 * Returns the Connection used to get info about current connections.
 */
    public Connection getConnection()
    {
        return _connection;

    } // getConnection()
/**
 * Sets the rate at which this component is refreshed.
 * Passing a non-positive value stops the auto-refresh so that it must
 * be done manually with the refresh method.
 * @param msec The length of interval, in milliseconds, between calls
 *        to the refresh method.
 */
    public void setRefreshRate(int msec)
    {
        _refreshRate = msec;
        // The timer is stopped first so a changed delay takes effect from a fresh start.
        _timer.stop();
        if (_refreshRate > 0)
        {
            _timer.setDelay(_refreshRate);
            _timer.start();
        }

    } // setRefreshRate(int msec)
/**
 * Returns the length of interval, in milliseconds, between calls
 * to the refresh method.
 */
    public int getRefreshRate()
    {
        return _refreshRate;

    } // int getRefreshRate()
/**
 * MouseExited event
 */
    public void mouseExited(MouseEvent e)
    {

    } // mouseExited(MouseEvent e)
/**
 * MouseClicked event
 */
    public void mouseClicked(MouseEvent e)
    {

    } // mouseClicked(MouseEvent e)
/**
 * MouseEntered event
 */
    public void mouseEntered(MouseEvent e)
    {

    } // mouseEntered(MouseEvent e)
/**
 * MousePressed event
 */
    public void mousePressed(MouseEvent e)
    {
        final Object source = e.getSource();
        if (source == _connections)
        {
            int row = _connections.rowAtPoint(e.getPoint());
            if (row != -1)
            {
                _selRow = row;
                // The view row is converted to a model row because the table can be sorted, and
                // _connectionIDs follows model order.
                _selConnectionID = _connectionIDs.get(_connections.convertRowIndexToModel(row));
                _disconnectSelectedConnectionAction.setEnabled(true);
                // The popup is checked on both press and release, because Swing platforms differ
                // on which of the two is the popup trigger.
                if (e.isPopupTrigger())
                    _popupMenu.show(_connections, e.getX(), e.getY());
            }
        }
        else if (source == _connectionsScrollPane)
        {
            _disconnectSelectedConnectionAction.setEnabled(false);
            if (e.isPopupTrigger())
                _popupMenu.show(_connectionsScrollPane, e.getX(), e.getY());
        }
        else if (source == _connections.getTableHeader())
            _headerBeingMoved = true;

    } // mousePressed(MouseEvent e)
/**
 * MouseReleased event
 */
    public void mouseReleased(MouseEvent e)
    {
        final Object source = e.getSource();
        if (source == _connections)
        {
            int row = _connections.rowAtPoint(e.getPoint());
            if (row != -1)
            {
                _selRow = row;
                _selConnectionID = _connectionIDs.get(_connections.convertRowIndexToModel(row));
                _disconnectSelectedConnectionAction.setEnabled(true);
            }
            else
                _disconnectSelectedConnectionAction.setEnabled(false);
            if (e.isPopupTrigger())
                _popupMenu.show(_connections, e.getX(), e.getY());
        }
        else if (source == _connectionsScrollPane)
        {
            _disconnectSelectedConnectionAction.setEnabled(false);
            if (e.isPopupTrigger())
                _popupMenu.show(_connectionsScrollPane, e.getX(), e.getY());
        }
        else if (source == _connections.getTableHeader())
            _headerBeingMoved = false;

    } // mouseReleased(MouseEvent e)
/**
 * MouseDragged event
 */
    public void mouseDragged(MouseEvent e)
    {
        // Drag events come only from the table header, the sole source registered for mouse
        // motion. They block refreshes until the header is released.
        _headerBeingMoved = true;

    } // mouseDragged(MouseEvent e)
/**
 * MouseMoved event
 */
    public void mouseMoved(MouseEvent e)
    {

    } // mouseMoved(MouseEvent e)
/**
 * Disconnects the selected connection from the database.<p>
 * Note: This action does not rollback any work done by
 *       the connection before disconnect time.
 */
    void disconnectSelectedConnectionActionPerformed()
    {
        if (_selRow != -1)
        {
            try
            {
                PreparedStatement ps;
                // The selected id is the string returned by next_connection.
                ps = _connection.prepareStatement(new StringBuffer("DROP CONNECTION ").append(_selConnectionID).toString());
                ps.execute();
                ps.close();

                // This reloads the table so the dropped connection's row goes away.
                refresh();
            }
            catch (SQLException sqle)
            {
                fireDatabaseError(this, sqle);
            }
        }

    } // disconnectSelectedConnectionActionPerformed()

    void customizeActionPerformed()
    {
        // The dialog's owner is this component's window, so a dialog created here is parented to
        // it.
        CustomizeDialog d = getCustomizeDialog(SwingUtilities.windowForComponent(this));
		d.selectComponent(this);
        // Using ensureWindowIsVisible API to position and size dialog
        UIUtils.ensureWindowIsVisible(d);

        d.setVisible(true);
        return;

    } // customizeActionPerformed()
/**
 * Update the component using the _connection. This method can be called
 * at any time regardless of whether the Refresh Rate is 0 or not. This method
 * may be called by the Timer thread created by the component if Refresh Rate
 * is > 0.
 */
    public void refresh()
    {
            // Without a connection there is nothing to refresh
            if (_connection == null)
            {
                return;
            }
            // If we couldn't retrieve the connection info
            if (!refreshConnections())
            {
                // The exception is thrown by CONNECTION_PROPERTY or NEXT_CONNECTION,
                // so just return;
                return;
            }

            // Restart the timer *if* it has not been stopped
            // for some odd reason. Note that the timer may have
            // been stopped if there was an error refreshing the
            // connection information.
            if ( _timer != null && !_timer.isRunning() )
            {
                _timer.restart();
            }

    } // public void refresh()
/**
 * Stops the timer from continuing to refresh the information. This method
 * can be called at any time regardless of whether the Refresh Rate is 0
 * or not.
 */
    public void stopRefreshing()
    {
        _timer.stop();

    } // public void stopRefreshing()

    void checkPropertyList()
    {
        // The list's hash is compared with the last one seen, so the per-property validation
        // queries and the select rebuild run only when the list changes. The hash starts at -1 and
        // is reset to -1 when the connection is cleared.
        final int hashCode = _propertyList.hashCode();
        if (_connection != null && hashCode != _connectionPropertyHashCode)
        {
            _connectionPropertyHashCode = hashCode;
            // First verify the validity of the property list
            _propertyListLength = _propertyList.size();

            try
            {
                String s;
                PreparedStatement ps;
                for (int i = 0; i < _propertyListLength; i++)
                {
                    s = (String)_propertyList.get(i);
                    if (!s.equals("dbname")) // dbname is handled specially below
                    {
                        ps = _connection.prepareStatement(new StringBuffer("SELECT connection_property(\'").append(s).append("\')").toString());
                        ResultSet rs = ps.executeQuery();
                        if (rs.next())
                        {
                            if (rs.getString(1) == null)
                            {
                                // Properties for which the server returns null or no row are
                                // dropped. The index is stepped back so the element that moves
                                // into slot i is checked next, and _propertyListLength is kept
                                // equal to the list size.
                                _propertyList.remove(i--);
                                _propertyListLength--;
                            }
                        }
                        else
                        {
                            _propertyList.remove(i--);
                            _propertyListLength--;
                        }
                        ps.close();
                    }
                }
            }
            catch (SQLException sqle)
            {
                fireDatabaseError(this, sqle);
            }
            // Now we have a list of the appropriate property IDs, create the
            // Vector of their display names as the table's column identifier array
            _connectionsTableColumnNames = new Vector(_propertyListLength);
            String tableName;
            for (int i = 0; i < _propertyListLength; i++)
            {
                tableName = (String)_propertyDescriptions.get(((String)_propertyList.get(i)).toLowerCase());
                if (tableName == null)
                    tableName = (String)_propertyList.get(i);
                _connectionsTableColumnNames.add(tableName);
            }
            // Take advantage of the fact that the _propertyList is correct to create
            // the select statement necessary to create a column of info for each
            // indicated property ID
            StringBuffer selectBuffer = new StringBuffer(256).append("SELECT connection_property('Userid', ?), connection_property('Name', ?), ");
            for (int i = 0; i < _propertyListLength; i++)
            {
                if (((String)_propertyList.get(i)).equals("dbname"))
                    selectBuffer.append("DB_NAME( connection_property(?, ?) ), ");
                else
                    selectBuffer.append("connection_property(?, ?), ");
            }
            // This strips the trailing ", " left by the last append. With an empty list, it strips
            // the one after the Name column.
            int pos = selectBuffer.length() - 2;
            selectBuffer.replace(pos, pos+2, "");
            _propertiesSelect = selectBuffer.toString();
        }
    }

    boolean refreshConnections()
    {
        // If we are in the process of moving the header then we don't want to disturb anything....
        if (_headerBeingMoved)
        {
            // Tell the caller things are good
            return true;
        }

        try
        {
                checkPropertyList();

                // Clear any previous connections stuff.
                _connectionIDs.clear();
                PreparedStatement ps;
                // There is one slot per displayed column. A slot stays null until some connection
                // returns a non-null value for that column, and after that it holds the class from
                // the last non-null value parsed.
                Class[] colClasses = new Class[_propertyListLength];
                {
                    Vector data = new Vector();            // A track-'er' of all the data.
                    Vector row;                         // The stringified data for one row.
                    String nextConnection = "NULL";
                    String val;                          // The return val from the CONNECTION_PROPERTY call.
                    int intValue = 0;
                    // Note: Though all we want to do is to retrieve the empty strings
                    //	   of the CONNECTION_PROPERTY of every possible connection for
                    //	   this database, we are not forced to go on a round-trip to the
                    //	   server for each CONNECTION_PROPERTY call.  For performance
                    //	   purposes we will deal with PreparedStatements here.
                    // Loop through getting the NEXT_CONNECTION for the current
                    while (nextConnection != null && nextConnection.length() > 0)
                    {
                        // This walks the server's connection ids. It starts from the literal NULL
                        // and feeds each returned id back in, stopping when next_connection yields
                        // null or an empty string.
                        ps = _connection.prepareStatement(new StringBuffer("SELECT next_connection( ").append(nextConnection).append(", NULL )").toString());
                        ResultSet nc = ps.executeQuery();
                        nc.next();
                        nextConnection = nc.getString(1);
                        ps.close();
                        // If a valid current connection ID has been obtained
                        if (nextConnection != null && nextConnection.length() > 0)
                        {
                            // Prepare to get the property string for each property
                            ps = 
                                _connection.prepareStatement(_propertiesSelect);
                            // We need to set the connection id for the
                            // Userid and Name properties
                            try {
                                intValue = Integer.parseInt(nextConnection);
                            } catch (NumberFormatException e) {
                                // ignore
                            }
                            // Parameters 1 and 2 are the connection ids for the Userid and Name
                            // columns. The property parameters start at 3 and come in name/id
                            // pairs, with "DBNumber" standing in for dbname.
                            ps.setInt(1, intValue);
                            ps.setInt(2, intValue);
                            // then we set the connection id for the connection
                            // property that this table displays
                            int j = 3;
                            // The parameters must follow the same property order and the same
                            // dbname substitution used when _propertiesSelect was built.
                            for (int i = 0; i < _propertyListLength; i++)
                            {
                                if (((String)_propertyList.get(i)).equals("dbname"))
                                {
                                    ps.setString(j++, "DBNumber");
                                    ps.setInt( j++, intValue );
                                }
                                else
                                {
                                    ps.setString(j++, (String)_propertyList.get(i));
                                    ps.setInt( j++, intValue );
                                }
                            }
                            ResultSet rs = ps.executeQuery();
                            rs.next();
                            // Since the userid and name properties are normally null for live
                            // connections, it is a safe bet that if these properties are not
                            // null for this connection then it is not dead.
                            // Note that this legc will also cause a special dbconsole connection
                            // to be filtered since that connection does not handle these stmts.
                            String userid = rs.getString(1);
                            String name = rs.getString(2);
                            // Retrieve all the properties
                            row = new Vector(_propertyListLength);
                            // i runs from 1 to the number of columns, and result column i+2 is
                            // read, skipping the Userid and Name columns at 1 and 2. For 3
                            // properties, result columns 3 to 5 are read.
                            int columnLimit = _connectionsTableColumnNames.size()+1;
                            Object objval;
                            for (int i = 1; i < columnLimit; i++)
                            {
                                // A null value stays null in the row and leaves the column class
                                // unchanged.
                                val = rs.getString(i+2);
                                if (val == null)
                                    row.add(val);
                                else
                                {
                                    try
                                    {
                                        // Values are typed in order: whole number, then decimal,
                                        // then text. The first parse that succeeds decides both
                                        // the stored object and the column's class.
                                        objval = new Long(val);
                                        colClasses[i-1] = Number.class;
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        try
                                        {
                                            objval = new Double(val);
                                            colClasses[i-1] = Number.class;
                                        }
                                        catch (NumberFormatException e2)
                                        {
                                            objval = val;
                                            colClasses[i-1] = String.class;
                                        }
                                    }
                                    row.add(objval);
                                }
                            }
                            ps.close();
                            // A row is kept only if it has a non-blank user id and a non-null name
                            // other than the console connection's name. The id is added in the
                            // same step, so _connectionIDs index i always matches model row i.
                            if (userid != null && userid.trim().length() > 0 && name != null && !name.equals("PDBJDBC_DBCONSOLE"))
                            {
                                data.add(row);
                                _connectionIDs.add(nextConnection);
                            }
                        }
                    }

                    int column;
                    int		columnCount = _connections.getColumnCount();
                    for (column = 0; column < columnCount; column++)
                    {
                        // The old columns stop reporting width changes to this viewer before
                        // setDataVector replaces them. Each new column is re-registered after its
                        // width is set below.
                        _connections.getColumnModel().getColumn(column).removePropertyChangeListener(this);
                    }
                    // Selection and sort column are captured before setDataVector and restored
                    // after it. The selection is restored by row position, and if fewer rows exist
                    // now the IllegalArgumentException is swallowed.
                    int selectedRow = _connections.getSelectedRow();
                    int sortColumn = _connections.convertColumnIndexToView(_connections.getSortColumn());
                    ((ViewerTableModel)_connections.getModel()).setDataVector(data, _connectionsTableColumnNames);
                    ((ViewerTableModel)_connections.getModel()).setColumnClasses(colClasses);
                    // Selection is reapplied only if a row was selected before the reload.
                    if (selectedRow > -1)
                    {
                        try
                        {
                            _connections.setRowSelectionInterval(selectedRow,selectedRow);
                        }
                        catch (IllegalArgumentException iae)
                        {
                            // we want to ignore this since it could mean that the
                            // row was removed
                        }
                    }
                    // The sort column is reapplied after setDataVector.
                    _connections.setSortColumn(sortColumn);
                    // This bit of code attempts to resize each column to be just big enough to
                    // display the title and the data together.  This means that there
                    // will be no clipped data....
                    // ...unless the window is not large enough to display all the columns, in
                    // which case there will be ellipsis at the end of each visible column to
                    // show the data has been clipped.

                    TableColumnModel columnModel = _connections.getColumnModel();
                    // Set the column widths to be just enough to 
                    // display the data they contain
                    int maxRows = Math.min( _connections.getRowCount(), 10 );
                    columnCount = _connections.getColumnCount();
                    Object ow;
                    TableColumn tc;
                    for (column = 0; column < columnCount; column++)
                    {
                        // The starting width is a previously recorded width for this column title,
                        // or the title width plus room for the sort arrow plus 15 px. For a 60 px
                        // title and an 11 px arrow, that gives 86 px. Cell text can only widen it.
                        ow = _columnWidths.get(_connections.getColumnName(column));
                        int width = 0;
                        if (ow != null)
                        {
                            width = ((Integer)ow).intValue();
                        }
                        else
                        {
                            // The 15 px is extra header padding beyond the title and arrow.
                            width = _fontMetrics.stringWidth(_connections.getColumnName(column)) + _arrowWidth + 15;
                        }

                        tc = columnModel.getColumn(column);

                        // Only the first 10 rows are measured, to bound the cost of each refresh.
                        for ( int rowCount = 0; rowCount < maxRows; rowCount++ )
                        {
                            final Object obj = _connections.getValueAt(rowCount, column);
                            String str = null;
                            if (obj != null)
                            {
                                str = obj.toString();
                            }
                            if (str != null)
                            {
                                // A cell needs its text width plus 4 px. A column never shrinks
                                // below its starting width.
                                int sWidth = _fontMetrics.stringWidth(str)+4;
                                if (sWidth > width)
                                {
                                    width = sWidth;
                                }
                            }
                        }
                        tc.setPreferredWidth(width);
                        tc.setCellRenderer(new FastCellRenderer());
                        tc.addPropertyChangeListener(this);
                    }
                }
        }
        catch (SQLException sqle)
        {
            fireDatabaseError(this, sqle);
            // Return false to tell the refresh method that we were unable
            // to retrieve the connection info
            return false;
        }
        catch (Exception e)
        {
            // Ignore
        }

        // Tell the caller things are good
        return true;

    } // void refreshConnections()

    public void propertyChange(PropertyChangeEvent e)
    {
        if (e.getPropertyName().equals("width") && e.getSource() instanceof TableColumn)
        {
            // Widths are keyed by header value, which is the same column title used to look them
            // up during refresh.
            _columnWidths.put(((TableColumn)e.getSource()).getHeaderValue(), e.getNewValue());
        }

    } // propertyChange(PropertyChangeEvent e)
/**
 * Adds a listener to this component that will be notified
 * when a java.sql.SQLException is thrown and the component
 * is disconnected from its database connection.
 * @param listener The listener.
 */
    public void addDatabaseErrorListener(DatabaseErrorListener listener)
    {
        _listenerList.add(DatabaseErrorListener.class, listener);

    } // addDatabaseErrorListener(DatabaseErrorListener listener)
/**
 * Removes the <code>listener</code> from this component.
 * @param listener The listener.
 */
    public void removeDatabaseErrorListener(DatabaseErrorListener listener)
    {
        _listenerList.remove(DatabaseErrorListener.class, listener);

    } // removeDatabaseErrorListener(DatabaseErrorListener listener)

    /**
     * Listeners are notified only while the timer is not running, so errors raised during timed
     * refreshes are not reported. The listener array holds class/listener pairs, which is why it
     * steps by 2.
     */
    protected void fireDatabaseError(Object source, Exception e)
    {
        // Listeners are only notified while the timer is not running
        if ( _timer != null && !_timer.isRunning() )
        {
            // Guaranteed to return a non-null array
            Object[] listeners = _listenerList.getListenerList();
            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length-2; i>=0; i-=2)
            {
                if (listeners[i] == DatabaseErrorListener.class)
                {
                    ((DatabaseErrorListener)listeners[i+1]).databaseError(new DatabaseErrorEvent(source, e));
                }
            }
        }

    } // fireDatabaseError(Object source, Exception e)

    static class ConnectionsTable extends SortableTable
    {
        ConnectionsTable(TableModel dm)
        {
            super(dm);
        }

        protected void paintComponent( Graphics g )
        {
            try
            {
                // Any exception thrown while painting is discarded here.
                super.paintComponent( g );
            }
            catch ( Exception e )
            {
            }
        }
    }

/*
 * NLS
 */

  private static final ResourceBundle getResourceBundle()
  {
      ResourceBundle rb = null;
      final String language;
      final String country;
      // The "language" and "country" system properties take precedence over user.language and
      // user.region. Both must be set for the first lookup to be tried.
      language = System.getProperty("language",
                                    System.getProperty("user.language", null));
      country = System.getProperty("country",
                                    System.getProperty("user.region", null));

      if (language != null && country != null) {
          try {
              rb = ResourceBundle.getBundle("com.sybase.asa." + "connectionViewer" + "." + "DBConnectionViewerResourceBundle", new Locale(language, country),
                                            (ClassLoader)null);
          }
          catch (Exception e) {
          }
      }
      // If a lookup throws or finds nothing, the next is tried: the default locale, then the base
      // name with no locale. If all fail, MissingResourceException is thrown.
      if (rb == null) {
          try {
              rb = ResourceBundle.getBundle("com.sybase.asa." + "connectionViewer" + "." + "DBConnectionViewerResourceBundle", Locale.getDefault(),
                                            (ClassLoader)null);
          }
          catch (Exception e) {
          }
      }
      if (rb == null) {
          try {
              rb = ResourceBundle.getBundle("com.sybase.asa." + "connectionViewer" + "." + "DBConnectionViewerResourceBundle");
          }
          catch (Exception e) {
          }
      }
      if (rb == null) {
          throw new MissingResourceException("Can't find resource for base name com.sybase.asa." + "connectionViewer" + "." + "DBConnectionViewerResourceBundle", "", "");
      }
      return rb;
  }

  /**
   * Convenience method to retrieve I18N'd messages
   *
   * @param messageKey The key for the message
   * @return The message for this key
   */
  static final String getI18NMessage(String messageKey)
  {
      // A missing key or a missing bundle yields an empty string, never null. Callers test for
      // empty text.
      String message = "";
      try {
        message = (String) getResourceBundle().getObject(messageKey);
      } catch (MissingResourceException e) {
      }
      return message;
  } // String getI18NMessage(String messageKey)

//
// Customization methods
//

    public CustomizationPage [] getCustomizationPages()
    {
        CustomizationPage [] pages = { new DBConnectionViewerCustomizationPage(this) };
        return pages;
    }

  /**
   * Returns an instance of the Icon we want to be used
   * for our customizer group in the customization dialog
   * @return the Icon which represents this customization
   */
    public Icon getCustomizationGroupIcon()
    {
      return ASAComponentsImageLoader.getImageIcon("connection_viewer",
                                                   1001);
    }
    public String getCustomizationGroupTitle()
    {
        return getI18NMessage(CONNECTION_VIEWER);
    }

    public void acceptChanges()
    {
        // The reloaded list usually has a new hash, so the refresh below revalidates it and
        // rebuilds columns and the select.
        DBConnectionViewerProperties.store();

        // To speed up the refresh, we will cache the name of the IDs
        // for the connection properties that we need to query.
        _propertyList = DBConnectionViewerProperties.getConnectionPropertyList();
        // This is called directly, not through refresh(), so a database error here does not
        // restart the timer.
        refreshConnections();
    }

    public void rejectChanges()
    {
    }

    public CustomizerHost getCustomizerHost()
    {
        return _customizerHost;
    }

    public void setCustomizerHost(CustomizerHost cc)
    {
        _customizerHost = cc;
    }

    CustomizeDialog getCustomizeDialog(Window window)
    {
        // When a host is set, its dialog is used and none is created or cached here.
        if (getCustomizerHost() != null)
        {
            return getCustomizerHost().getCustomizeDialog(window);
        }

        // Try to find the dialog we belong to, in order to get proper modal behavior
        if (_customizeDialog == null)
        {
            // The dialog is created once and keeps its first owner. A Dialog owner keeps it modal
            // to that dialog, and any other window is cast to Frame.
            if (window instanceof Dialog)
            {
                _customizeDialog = new CustomizeDialog((Dialog)window);
            }
            else
            {
                _customizeDialog = new CustomizeDialog((Frame)window);
            }

            _customizeDialog.addCustomizationPages(this);
        }

        return _customizeDialog;
    }

//
// TableColumnModelListener methods
//

    public void columnAdded(TableColumnModelEvent e)
    {
    }

    public void columnRemoved(TableColumnModelEvent e)
    {
    }

    public void columnMoved(TableColumnModelEvent e)
    {
        final int from = e.getFromIndex();
        final int to = e.getToIndex();
        if (from != to)
        {
            // Column positions map one-to-one onto the stored property list. Storing and reloading
            // it changes the list's hash, so the next refresh rebuilds the select in the new
            // order.
            DBConnectionViewerProperties.moveConnectionProperty(from, to);
            DBConnectionViewerProperties.store();
            _propertyList = DBConnectionViewerProperties.getConnectionPropertyList();
        }
    }

    public void columnMarginChanged(ChangeEvent e)
    {
    }

    public void columnSelectionChanged(ListSelectionEvent e)
    {
    }

    public void destroy()
    {
        if (_timer != null)
        {
            _timer.stop();
        }
        // This detaches every listener added in the constructor. Only a dialog this viewer created
        // itself is destroyed, never a host's.
        _connectionsScrollPane.removeMouseListener(this);
        _connections.removeMouseListener(this);
        _connections.getTableHeader().removeMouseListener(this);
        _connections.getTableHeader().removeMouseMotionListener(this);
        _connections.getColumnModel().removeColumnModelListener(this);

        if (_customizeDialog != null)
        {
            _customizeDialog.destroy();
            _customizeDialog = null;
        }
    }

	public static void setHelpFolder(String helpFolder)
	{
		_helpFolder = helpFolder;
	}
	


}
