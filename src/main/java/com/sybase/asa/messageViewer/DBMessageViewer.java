/*
 * Shows database server messages in a single-column Swing table inside a scroll pane, polling the
 * server with a Swing Timer. Each timer tick calls refresh, which picks one of two fetch paths by
 * the _oldDataBase flag that setConnection sets. The first path calls the sa_get_server_messages
 * procedure, which createMessageProcedure installs when needed. The second path queries
 * property('Message', n) one line at a time. Both paths append text to the ArrayList owned by
 * MessagesTableModel, trim it, size the column to the widest row and scroll to the last row,
 * tracking progress in _lastMaxMessage. Copy, select-all and customize actions are shared by key
 * bindings and a popup menu, and SQL or IO failures are passed to registered
 * DatabaseErrorListeners.
 */
package com.sybase.asa.messageViewer;

import com.sybase.asa.common.ASAComponentsImageLoader;
import com.sybase.asa.common.FastCellRenderer;
import com.sybase.asa.common.ReflectiveAction;
import com.sybase.asa.common.event.DatabaseErrorEvent;
import com.sybase.asa.common.event.DatabaseErrorListener;
import com.sybase.customization.Customizable;
import com.sybase.customization.CustomizationPage;
import com.sybase.customization.CustomizeDialog;
import com.sybase.customization.CustomizerHost;
import com.sybase.util.JREUtils;
import com.sybase.util.Platform;
import com.sybase.util.SybMenuItem;
import com.sybase.util.UIUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A generic GUI component for display of database messages. The component 
 * simply wraps a JTable, which displays a list of messages.
 */
public class DBMessageViewer extends JPanel
    implements MouseListener, Customizable
{

    //------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------
    public DBMessageViewer(Connection dbConnection) 
    {
        // These getters run before the delegated constructor calls
        // DBMessageViewerProperties.load(), so they read whatever state the properties class holds
        // at that moment.
        this(dbConnection,
             DBMessageViewerProperties.getRefreshRate(),
             DBMessageViewerProperties.getShowTimeAndMessage());
    }

    /**
     * The build order matters. The timer and all three actions must exist before setConnection,
     * because setConnection enables or disables the actions and stops or restarts the timer. The
     * table, by contrast, does not exist yet at that point.
     */
    public DBMessageViewer(Connection dbConnection, int refreshRate,
                           boolean showTimeAndMessage) 
    {
        // Load state from last session.
        DBMessageViewerProperties.load();
        _showTimeAndMessage = showTimeAndMessage;

        // The timer fires on the event dispatch thread, so each refresh and its database queries
        // run on the UI thread.
        _timer = 
            new Timer( refreshRate, new ActionListener() 
                {
                    public final void actionPerformed( ActionEvent ev ) {
                        refresh();
                    }
                } );
        // The string matches the copySelectedMessages method name defined below, and the label
        // comes from the resource bundle. getI18NMessage returns an empty label when the key is
        // missing.
        _copySelectedMessagesAction = 
            new ReflectiveAction( this, 
                                  "copySelectedMessages",
				  getI18NMessage( 
                                        COPY ));
        _selectAllMessagesAction = 
            new ReflectiveAction( this, 
                                  "selectAllMessages",
				  getI18NMessage( 
                                        SELECT_ALL ));
        // macOS uses its own resource key for the menu label.
        _customizeAction =
            new ReflectiveAction( this,
                                  "customizeActionPerformed",
                                  Platform.isMacOS()
                                      ? getI18NMessage( CUSTOMIZE_MENUITEM_MAC )
                                      : getI18NMessage( CUSTOMIZE_MENUITEM ));
        // With a non-null connection this probes the server and may create the message procedure.
        // With null, its branch guards _messages, because the table is built only after this call.
        setConnection( dbConnection );
        _messagesScrollPane = new JScrollPane();
        _messagesScrollPane.setVerticalScrollBarPolicy( 
                               ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
        // On macOS the horizontal scroll bar is always shown. Elsewhere it appears only when the
        // widest message is wider than the viewport.
        if ( Platform.isMacOS() )
            _messagesScrollPane.setHorizontalScrollBarPolicy( 
                               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );
        else
            _messagesScrollPane.setHorizontalScrollBarPolicy( 
                               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        // Both the scroll pane and the table get this listener, so the popup menu opens over the
        // empty viewport area below the last row as well as over rows.
        _messagesScrollPane.addMouseListener( this );
        _messages = new JTable( new MessagesTableModel() );
        _messages.setShowHorizontalLines( false );
        _messages.setShowVerticalLines( false );
        _messages.getTableHeader().setReorderingAllowed( false );
        // Allow a single contiguous range of rows to be selected.
        _messages.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        // Auto-resize is off so the column keeps the preferred width computed from the longest
        // message, which lets the horizontal scroll bar appear.
        _messages.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        _messages.addMouseListener( this );
	// Drop the table's own F2 binding.
	_messages.unregisterKeyboardAction( KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0 ) );	

        GridBagLayout gridbag = new GridBagLayout();
        setLayout( gridbag );
        
        add( _messagesScrollPane );
        _messagesScrollPane.getViewport().add( _messages );
        // The viewport and the panel take the table's background so the empty space below the rows
        // matches the rows.
        _messagesScrollPane.getViewport().setBackground( _messages
                                                         .getBackground() );
        setBackground( _messages.getBackground() );
        // The menu shortcut mask follows the platform's usual menu modifier, so Copy and Select
        // All use the platform's usual key combinations.
        KeyStroke copyKeyStroke = 
            KeyStroke.getKeyStroke( KeyEvent.VK_C, 
                                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
        KeyStroke insertCopyKeyStroke = 
            KeyStroke.getKeyStroke( KeyEvent.VK_INSERT, 
                                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
        KeyStroke selectAllKeyStroke =
            KeyStroke.getKeyStroke( KeyEvent.VK_A, 
                                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() );
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT keeps these keys active while the table or a child of
        // it has focus. The "copy" and "selectAll" keys in the table's own action map take
        // precedence over any actions the table UI maps under those names.
        InputMap inputMap = _messages.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        ActionMap actionMap = _messages.getActionMap();
        // If either map is missing, construction continues with no key bindings, and the popup
        // menu still offers the same actions.
        if ( inputMap != null && actionMap != null ) {
            inputMap.put( copyKeyStroke, "copy" );
            inputMap.put( insertCopyKeyStroke, "copy" );
            actionMap.put( "copy", _copySelectedMessagesAction );

            inputMap.put( selectAllKeyStroke, "selectAll" );
            actionMap.put( "selectAll", _selectAllMessagesAction );
        }
        // The same Action objects back both the menu items and the key bindings, so setConnection
        // enabling or disabling them affects both at once.
        _popupMenu = new JPopupMenu();
        _popupMenu.add( new SybMenuItem( _copySelectedMessagesAction ) );
        _popupMenu.add( new SybMenuItem( _selectAllMessagesAction ) );
        _popupMenu.add( new SybMenuItem( _customizeAction ) );
        // With no header view the column title is never shown, so the table reads as a plain list.
        _messagesScrollPane.setColumnHeaderView( null );
        _messagesScrollPane.getColumnHeader().setVisible( false );

        // A single grid cell with BOTH fill and full weights makes the scroll pane take all the
        // space in the panel.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gridbag.setConstraints( _messagesScrollPane, gbc );
        // This is applied after setConnection, so the delay set here is the one the timer runs
        // with from now on.
        setRefreshRate( refreshRate );

        // Loads messages immediately instead of waiting one timer delay, and refresh restarts the
        // timer if it is not running.
        refresh();
    }

    //------------------------------------------------------------------
    // Connection management.
    //------------------------------------------------------------------
    public void setConnection( Connection dbConnection ) 
    {
        // Each new connection starts out assuming the procedure-based path. The probe below
        // switches to the per-line path only when the server support it checks for is missing.
        _oldDataBase = false;
        _connection = dbConnection;
        if( null != _connection ) {
            _copySelectedMessagesAction.setEnabled( true );
            _selectAllMessagesAction.setEnabled( true );
            try {
                // A matching row yields "1". If getString returns null instead, or anything in
                // this probe throws, the code ends up in createMessageProcedure.
                PreparedStatement prepStmt = _connection.prepareStatement(
                           "select 1 from SYS.SYSPROCEDURE " +
                           "where creator=3 and proc_name='sa_get_server_messages'" );
                ResultSet rset = prepStmt.executeQuery();
                rset.next();
                String rowcount = rset.getString( 1 );
                if( null == rowcount)
                    createMessageProcedure();
                else {
                    // The procedure already exists. A null MessageWindowSize property marks the
                    // server as old, which sends refresh to the per-line fetch path.
                    prepStmt = _connection.prepareStatement( 
                                    "select property('MessageWindowSize')" );
                    rset = prepStmt.executeQuery();
                    rset.next();
                    rowcount = rset.getString( 1 );
                    if( null == rowcount )
                        _oldDataBase = true;
                }
                prepStmt.close();
            } catch( Exception ignore ) {
                // Any failure of the probe is treated the same as a missing procedure.
                createMessageProcedure();
            }
            // Restarts polling that an earlier setConnection(null) stopped.
            if ( null != _timer && ! _timer.isRunning() )
                _timer.restart();
            // Both -1 values force a full reload. refreshMessages treats any MaxMessage of 0 or
            // more as new and reads MessageWindowSize again on its next call.
            _lastMaxMessage = -1;
            _messageWindowSize = -1;
        }
        else {
            _copySelectedMessagesAction.setEnabled( false );
            _selectAllMessagesAction.setEnabled( false );
	    	// The timer must already exist here, because the constructor creates it before its
	    	// first setConnection call.
	    	_timer.stop();
	    	// Erase all contents; the table does not exist yet while constructing.
	    	if ( _messages != null ) {
	    	    ((MessagesTableModel) _messages.getModel()).clear();
	    	    // clear has already fired a structure change; updateUI also rebuilds the table's
	    	    // UI delegate so that the now empty table is drawn afresh.
	    	    _messages.updateUI();
	    	}
        }
    }

    /**
     * Installs a procedure that returns message lines, each with its number and time, from
     * first_line up to MaxMessage. It then checks MessageWindowSize. Any SQLException marks the
     * server as old so refresh falls back to the per-line path.
     */
    private void createMessageProcedure() {
        try {
            String createStatement =
                "create procedure dbo.sa_get_server_messages( " +
                    "in first_line int ) " +
                "result( " +
                    "line_num int, " +
                    "message_text varchar(255), " + 
                    "message_time timestamp ) " +
                "begin " +
                    "declare ln\t\tint; " +
                    "declare max_ln\tint; " +
                    "declare max_rows\tint; " +
                    "declare local temporary table ServerMessages( " +
                        "line_num int primary key, " +
                        "message_text varchar(255), " + 
                        "message_time timestamp " +
                        " ) on commit preserve rows; " +
                    "set max_ln = property('MaxMessage'); " +
                    "set max_rows = property('MessageWindowSize'); " +
                    "set ln = first_line; " +
                    "if( ln < 0 or " +
                        "ln <= (max_ln - max_rows) " +
                      ") then " +
                        "set ln = max_ln - max_rows + 1; " +
                        "if ln < 0 then " +
                            "set ln = 0; " +
                        "end if; " +
                    "end if; " +
                    "while( ln < max_ln ) loop " +
                        "insert into ServerMessages values( ln, property('MessageText',ln), " + 
                        "property('MessageTime',ln) ); " +
                    "set ln = ln + 1; " +
                    "end loop; " +
                    "commit; " +
                    "select * from ServerMessages order by line_num; " +
                    "end";

            // The grant to PUBLIC lets connections of other users call the procedure as well.
            String grantStatement = 
                    "grant execute on dbo.sa_get_server_messages " +
                        "to PUBLIC";
            String zapStatement =
                    "select property('MessageWindowSize')";
            _connection.prepareStatement( createStatement )
                .executeQuery();
            _connection.prepareStatement( grantStatement )
                .execute();
		    PreparedStatement prepStmt =
                    _connection.prepareStatement( zapStatement );
		    ResultSet rset = prepStmt.executeQuery ();
            rset.next ();
		    String rowcountStr = rset.getString (1);
            // This is the same old-server check that setConnection makes once it finds the
            // procedure.
            if( rowcountStr == null )
                _oldDataBase = true;
            prepStmt.close();
        } catch( SQLException sqle ) {
            // Any failure while creating, granting or probing switches to the per-line path for
            // the rest of this connection.
            _oldDataBase = true;
        }
    }

    public Connection getConnection() 
    {
        return _connection;
    }

    //------------------------------------------------------------------
    // Rate of refresh
    //------------------------------------------------------------------
    /**
     * Set the rate for refreshing the data, in milliseconds.
     */
    public void setRefreshRate( int rate ) 
    {
        // Stopping first lets the new delay take effect on restart. A rate of zero or less leaves
        // the timer stopped here, but refresh and setConnection restart it when it is not running,
        // with the delay it had before.
        _refreshRate = rate;
        _timer.stop();
        if ( _refreshRate > 0 ) {
            _timer.setDelay( _refreshRate );
            _timer.start();
        }
    }

    public int getRefreshRate() 
    {
        return _refreshRate;
    }

    /**
     * Set a writer to be used to save all messages in a session.
     */
    public void setWriter( Writer writer ) 
    {
        // Resetting to 0 makes the next refreshMessages pass write every line the server still
        // returns, not only the lines newer than the last write.
        _writer = writer;
        _lastWritten = 0;
    }

    /**
     * Return the writer used to save all messages in a session.
     */
    public Writer getWriter() 
    {
        return _writer;
    }

    public boolean getShowTimeAndMessage()
    {
        return _showTimeAndMessage;
    }

    public void setShowTimeAndMessage( boolean value )
    {
        // Only a real change clears the table, because the existing rows were formatted for the
        // old mode. The -1 resets make the next refresh reload the whole server window in the new
        // format.
        if ( _showTimeAndMessage != value ) {
            _showTimeAndMessage = value;
	    	// Erase all contents
	    	((MessagesTableModel) _messages.getModel()).clear();
	    	_messages.updateUI();
            _lastMaxMessage = -1;
            _messageWindowSize = -1;
            // Let timer handle the refresh.
            if ( null != _timer && ! _timer.isRunning() )
                _timer.restart();
        }
    }

    //------------------------------------------------------------------
    // Mouse Listener member functions: Pops up the menu on a popup
    // trigger.
    //------------------------------------------------------------------
    public void mouseExited( MouseEvent ev )
    {
    }

    public void mouseClicked( MouseEvent ev ) 
    {
    }

    public void mouseEntered( MouseEvent ev ) 
    {
    }

    public void mousePressed( MouseEvent ev ) 
    {
        // The popup trigger is checked on both press and release because platforms differ in which
        // of the two events reports it.
        if ( ev.isPopupTrigger() ) {
            // Prompt popup menu.
            _popupMenu.show( (JComponent) ev.getSource(), ev.getX(), 
                             ev.getY() );
        }
    }

    public void mouseReleased( MouseEvent ev ) 
    {
        // The source is either the table or the scroll pane, and both are JComponents, so the menu
        // opens at the click position within that component.
        if ( ev.isPopupTrigger() ) {
            // Prompt popup menu.
            _popupMenu.show( (JComponent) ev.getSource(), ev.getX(), 
                             ev.getY() );
        }
    }

    //------------------------------------------------------------------
    // Refresh the database messages
    //------------------------------------------------------------------
    /**
     * Fetch new messages from the database
     */
    public void refresh() 
    {
        // With no connection nothing is fetched and the timer is not restarted, which matches
        // setConnection(null) stopping it.
        if ( _connection == null )
            return;

        // _oldDataBase is fixed per connection by setConnection or createMessageProcedure.
        if ( _oldDataBase )
            refreshMessagesPreVersion8();
        else
            refreshMessages();

        // The restart comes after the fetch. During a direct call with the timer stopped,
        // fireDatabaseError still sees a stopped timer and reports errors to listeners before
        // polling resumes.
        if ( null != _timer && ! _timer.isRunning() )
            _timer.restart();
    }

    /**
     * Stop refreshing.
     */
    public void stopRefreshing()
    {
        _timer.stop();
    }

    /**
     * Fetch new messages from a 8 or newer version database.
     * Returns true on success.
     */
    boolean refreshMessages()
    {
        int maxMessageNow = 0;
        boolean messagesUpdated = false;
        try {
            PreparedStatement prepStmt = _connection.prepareStatement(
                                                "select property( 'MaxMessage' )" );
            ResultSet rset = prepStmt.executeQuery();
            rset.next();
            maxMessageNow = rset.getInt( 1 );
            prepStmt.close();

            // Work happens only when MaxMessage is above the last value seen. After a reset to -1
            // any value from 0 upward counts, and an unchanged value returns true without touching
            // the table.
            if ( maxMessageNow > _lastMaxMessage ) {
                // Lines numbered at or above the previous MaxMessage are new. After a reset this
                // value is -1, so every returned line is added.
                int firstNewLine = _lastMaxMessage;
                _lastMaxMessage = maxMessageNow;
                messagesUpdated = true;
                // The window size is read once after each reset and reused until the next one.
                if( _messageWindowSize < 0 ) {
                    prepStmt = _connection.prepareStatement(
                        "select property( 'MessageWindowSize' )");
                    rset = prepStmt.executeQuery();
                    rset.next();
                    _messageWindowSize = rset.getInt( 1 );
                    prepStmt.close();
                }
                ArrayList messageList =
                    (( MessagesTableModel ) _messages.getModel()).getData();
                StringBuffer buffer
                    = new StringBuffer( "call sa_get_server_messages( " );
                buffer.append( maxMessageNow - _messageWindowSize - 1 );
                buffer.append( " )" );
                prepStmt = _connection.prepareStatement( buffer.toString() );
                rset = prepStmt.executeQuery();
                while( rset.next() ) {
                    int line_num = rset.getInt(1);
                    String message_text = rset.getString(2);
                    String message_time = rset.getString(3);
                    // Rows without a time are skipped, and so is any line numbered at or after the
                    // MaxMessage read above. Lines below firstNewLine are not added again, but
                    // they can still be written.
                    if( null != message_time && line_num < maxMessageNow ) {
                        if( line_num >= firstNewLine && _showTimeAndMessage == true )
                            messageList.add( message_time
                                             + " " +
                                             message_text );
                        else if( line_num >= firstNewLine )
                            messageList.add( message_text );

                        // _lastWritten guards the writer separately from the table, so a fresh
                        // writer receives the whole window once. Each written line carries its
                        // time, whatever the display mode.
                        if( null != _writer && _lastWritten <= line_num)
                            _writer.write( (message_time + " " + message_text +
                                            _lineSeparator) );
                    }
                }
                prepStmt.close();
                // The writer is flushed once per batch. _lastWritten becomes the MaxMessage read
                // here, which is the first line number not yet written.
                if( null != _writer ) {
                    _writer.flush();
                    _lastWritten = maxMessageNow;
                }

              // Keep only the most recent messages, at most the size of
              // the server's message window.
              int numMessages = messageList.size();
              // For example, 130 rows with a window of 100 removes the oldest 30 rows from the
              // front of the list.
              if ( numMessages > _messageWindowSize ) {
                  messageList.subList( 0, numMessages - _messageWindowSize ).clear();
              }
              // Set the width of the single column to reflect the 
              // longest message.
              TableColumn col = _messages.getColumnModel().getColumn( 0 );
              // A fresh FastCellRenderer is set on the column on each update. The renderer used
              // for measuring is then obtained through JREUtils.
              TableCellRenderer rend = new FastCellRenderer();
              col.setCellRenderer( rend );
              rend = JREUtils.getTableCellRenderer( _messages, 0 );
              int maxWidth = 0;
              int thisMaxWidth = 0;
              int rowNum = 0;
              int numRows = _messages.getRowCount();
              // Each row is rendered off-screen to measure its preferred width, and the widest
              // plus 2 pixels becomes the column width. The cost therefore grows with the number
              // of rows on every update.
              while ( rowNum < numRows ) {
                  Component comp = rend.getTableCellRendererComponent( 
                                      _messages, 
                                      _messages.getValueAt( rowNum, 0 ),
                                      false, false, rowNum, 0 );
                  thisMaxWidth = comp.getPreferredSize().width;
                  maxWidth = Math.max( maxWidth, thisMaxWidth );
                  rowNum++;
              }
              col.setPreferredWidth( maxWidth + 2 );
            }
        } catch( SQLException sqle ) {
            // _lastMaxMessage was advanced before the fetch, so a later refresh treats the lines
            // of this batch as already seen.
            fireDatabaseError( this, sqle );
            return false;
        } catch( IOException ioe ) {
            fireDatabaseError( this, ioe );
            return false;
        }
        // Only a pass that found new lines rebuilds the table UI and scrolls so the newest message
        // is visible.
        if ( messagesUpdated ) {
            _messages.updateUI();
            _messagesScrollPane.getViewport().scrollRectToVisible( 
                    _messages.getCellRect( _messages.getRowCount()-1, 0, 
                                           false ) );
        }
        return true;
    }            
            
    /**
     * Fetch new messages from a database pre version 8.
     * Returns true on success.
     */
    boolean refreshMessagesPreVersion8() 
    {
        try {
            // Get the number of the last server message.
            PreparedStatement prepStmt = _connection.prepareStatement( 
                                                "select property( 'MaxMessage' )" );
            ResultSet rset = prepStmt.executeQuery();
            rset.next();
            int maxMessageNow = rset.getInt( 1 );
            prepStmt.close();

            if ( maxMessageNow > _lastMaxMessage ) {
                // We have new messages.
                // Get the data of the list model.
                ArrayList messageList =
                    (( MessagesTableModel ) _messages.getModel()).getData();

                // Retrieve new contents from database.
                int i = 0;

		int nNullCount = 0 ;	// Count number of null message contents found

                // Without a writer at most _messageBucketSize lines are read. For example, last
                // 100, now 1000 and bucket 400 give start 600, while a gap of only 300 starts at
                // 100.
                int start = ( maxMessageNow - _lastMaxMessage > 
                                   _messageBucketSize ) ? 
                                     maxMessageNow - _messageBucketSize :
                                     _lastMaxMessage;

                prepStmt = _connection.prepareStatement( 
                                                "select property( 'Message', ? )" );
                // With a writer every line since the last refresh is read, so the saved output
                // skips nothing even when the table shows only part of it.
                if ( _writer != null ) {
		    nNullCount = 0 ;
                    for ( i = _lastMaxMessage; i < maxMessageNow; i++ ) {
                        prepStmt.setInt( 1, i );
                        rset = prepStmt.executeQuery();
                        rset.next();
                    
                        String lineVal = rset.getString( 1 );

		        if (lineVal == null) {
			    // Three null results end the loop early by moving i to maxMessageNow. The nulls
			    // need not be consecutive, because the count is never reset inside the loop.
			    if (++nNullCount > 2) {
				// We've read all available messages, quit.
                		i = maxMessageNow;
			    }
                        } else {
                            // Blank or all-whitespace lines are neither shown nor written.
                            if ( lineVal.trim().length() > 0 ) {
                                messageList.add( lineVal );
                                // Also write the message out, if a writer was
                                // given.
                                if ( _writer != null ) {
                                    _writer.write( lineVal );
                                }
                            }
                        }
                    }
                } else {    // No writer is set. Read only as much as needed.
		    nNullCount = 0 ;
                    for ( i = start; i < maxMessageNow; i++ ) {
                        prepStmt.setInt( 1, i );
                        rset = prepStmt.executeQuery();
                        rset.next();
                    
                        String lineVal = rset.getString( 1 );

		    if (lineVal == null) {
		    	// Caught up with end of messages
			++nNullCount ;
		        // Collect only as much as needed.
                        if (nNullCount > 2) {
		            // The early end is the same as in the writer branch: three nulls in total move
		            // i past the last line.
		            i = maxMessageNow;
		            // Try refining the bucket size to make better guesses
		            // next time.
                            if (_messageBucketSize > 50)
                                _messageBucketSize -= 50;
			}
                    } else {
                        if ( lineVal.trim().length() > 0 )
                            messageList.add( lineVal );
		    }
                }
            }
            prepStmt.close();

            // Cap the number of messages to keep: the most recent 400 rows.
            int numMessages = messageList.size();
            // The same cap applies with or without a writer.
            if ( numMessages > 400 ) {
                messageList.subList( 0, numMessages - 400 ).clear();
            }

            // Show the new messages to the user, and scroll down to the 
            // latest.
            _messages.updateUI();
	    // Hiding and showing the table again after updateUI makes Swing lay out and repaint the
	    // table, including the new rows.
	    _messages.setVisible( false ) ;
	    _messages.setVisible( true ) ;
            // The rows are already in the list, so the last row is the newest message.
            _messagesScrollPane.getViewport().scrollRectToVisible( 
                  _messages.getCellRect( _messages.getRowCount()-1, 0, false ) );
            // This advances even when the loop ended early on nulls, so unread lines below this
            // number are not asked for again.
            _lastMaxMessage = maxMessageNow;
            // Set the width of the single column to reflect the longest 
            // message.
            TableColumn col = _messages.getColumnModel().getColumn( 0 );
            // Unlike the other path, this one installs no FastCellRenderer, so the renderer the
            // column already has measures each row.
            TableCellRenderer rend = JREUtils.getTableCellRenderer( _messages, 0 );
            int maxWidth = 0;
            int thisMaxWidth = 0;
            int rowNum = 0;
            int numRows = _messages.getRowCount();
            while ( rowNum < numRows ) {
                Component comp = rend.getTableCellRendererComponent( 
                                    _messages, 
                                    _messages.getValueAt( rowNum, 0 ),
                                    false, false, rowNum, 0 );
                thisMaxWidth = comp.getPreferredSize().width;
                maxWidth = Math.max( maxWidth, thisMaxWidth );
                rowNum++;
            }
            col.setPreferredWidth( maxWidth + 2 );
        }
        // A call with no new messages does no UI work and still returns true.
        return true;

        } catch( SQLException sqle ) {
            fireDatabaseError( this, sqle );
            return false;
        } catch( IOException ioe ) {
            fireDatabaseError( this, ioe );
            return false;
        }
    }

    //-------------------------------------------------------------------
    // DatabaseErrorListener manipulation
    //-------------------------------------------------------------------

    public void addDatabaseErrorListener( DatabaseErrorListener listener ) {
        // Listeners are stored under the DatabaseErrorListener class key, which fireDatabaseError
        // matches when it walks the list.
        _listenerList.add( DatabaseErrorListener.class, listener );
    }

    public void removeDatabaseErrorListener( DatabaseErrorListener listener ) {
        _listenerList.remove( DatabaseErrorListener.class, listener );
    }

    // Errors are only reported to listeners while the refresh timer is stopped.
    protected void fireDatabaseError( Object source, Exception e ) {
        if ( _timer == null || _timer.isRunning() )
            return;
        // EventListenerList stores each class and its listener in alternating slots. Walking the
        // pairs from the end notifies the most recently added listener first.
        Object[] listeners = _listenerList.getListenerList();
        int listenerIndex = listeners.length - 2;
        while ( listenerIndex >= 0 ) {
            if ( listeners[listenerIndex] == DatabaseErrorListener.class ) {
                DatabaseErrorListener listener = (DatabaseErrorListener) listeners[listenerIndex + 1];
                // A new event is built for each listener it is delivered to.
                listener.databaseError( new DatabaseErrorEvent( source, e ) );
            }
            listenerIndex = listenerIndex - 2;
        }
    }

    /**
     * Routine to grab the correct resource bundle for this platform
     */
    private static final ResourceBundle getResourceBundle() 
    {
	ResourceBundle r = null ;
        // The language and country system properties take precedence over user.language and
        // user.region. When either resulting value is missing, the specific-locale lookup is
        // skipped.
        String language = System.getProperty( "language", System.getProperty("user.language", null) );
        String country = System.getProperty( "country", System.getProperty("user.region", null) );

        if ( language != null && country != null )
            try {
                r = ResourceBundle.getBundle( MESSAGE_VIEWER_RESOURCE_BUNDLE, 
                                              new Locale( language, country ), 
                                              (ClassLoader)null ) ;
            } catch( Exception e ) {}
        
        // Each attempt swallows its exception and leaves r null, so the next, less specific lookup
        // runs.
        if ( r == null )
            try {
                r = ResourceBundle.getBundle( MESSAGE_VIEWER_RESOURCE_BUNDLE, 
                                              Locale.getDefault(), 
                                              (ClassLoader)null ) ;
            } catch( Exception e ) {}
        
        if ( r == null )
            try {
                // The last attempt uses the default locale and the caller's class loader.
                r = ResourceBundle.getBundle( MESSAGE_VIEWER_RESOURCE_BUNDLE ) ;
            } catch( Exception e ) {}
	
	// If all three attempts fail, the result is a MissingResourceException, which getI18NMessage
	// catches.
	if ( r == null )
	    throw new MissingResourceException( "Can't find resource for base name "
						+ MESSAGE_VIEWER_RESOURCE_BUNDLE, "", "" ) ;

	return r ;
    }

    /*
     * Copies the selected messages to the clipboard.
     */
    void copySelectedMessages()
    {
        // Size the buffer for roughly 80 characters per row.
        int[] selectedRowNumbers = _messages.getSelectedRows();
        int numRows = selectedRowNumbers.length;
        if ( numRows > 0 ) {
            // For example, 3 selected rows preallocate 240 characters. Longer rows simply make the
            // buffer grow.
            StringBuffer buffer = new StringBuffer( 80 * numRows );
            for ( int i = 0; i < numRows; i++ ) {
                buffer.append( _messages.getValueAt( selectedRowNumbers[i], 0 ) );
                // Every row ends with the platform line separator, the last row included.
                buffer.append( _lineSeparator );
            }
            // A do-nothing owner is created once, on first use, and then reused for every copy.
            if ( _defaultClipboardOwner == null ) {
                _defaultClipboardOwner = new ClipboardOwner() {
                    public final void lostOwnership( Clipboard cb, Transferable tr ) {
                    }
                };
            }

            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // StringSelection places plain text on the system clipboard, replacing whatever it
            // held before.
            clipboard.setContents( new StringSelection( buffer.toString() ), _defaultClipboardOwner );
        }
    }

    void selectAllMessages()
    {
        int numRows = _messages.getRowCount();
        // The guard is needed because setRowSelectionInterval(0, -1) on an empty table would be
        // out of range.
        if ( numRows > 0 )
            _messages.setRowSelectionInterval( 0, numRows-1 );
    }

    void customizeActionPerformed()
    {
        // The enclosing window may be a Dialog or a Frame. getCustomizeDialog uses the Dialog
        // constructor for a Dialog and casts anything else to Frame.
        CustomizeDialog customizeDialog = 
            getCustomizeDialog( SwingUtilities.windowForComponent( this ) );

        customizeDialog.selectComponent( this );
        UIUtils.ensureWindowIsVisible( customizeDialog );
        customizeDialog.setVisible( true );
    }

    //
    //	Gets an internationalized message
    //
    static final String getI18NMessage( String msg ) 
    {
	// A missing key or bundle yields an empty string instead of an exception. The bundle is looked
	// up again on every call.
	String rc = "" ;

	try {
	    rc = ( String )getResourceBundle().getObject( msg ) ;
	} catch( MissingResourceException exception ) {}

	return rc ;
    }

    // Customizable interface members

    public CustomizationPage[] getCustomizationPages()
    {
       CustomizationPage[] val = new CustomizationPage[1];
       // A new page object is created on each call.
       val[0] = new DBMessageViewerCustomizationPage();
       return val;
    }

    public Icon getCustomizationGroupIcon()
    {
        return ASAComponentsImageLoader.
            getImageIcon( "message_viewer", 1001 );
    }

    public String getCustomizationGroupTitle()
    {
        return getI18NMessage( MESSAGE_VIEWER );
    }

    public void acceptChanges()
    {
        // The edited properties are stored first, so the setters below apply the values that were
        // just accepted.
        DBMessageViewerProperties.store();
        setRefreshRate( DBMessageViewerProperties.getRefreshRate() );
        // The table is cleared and reloaded only if the display mode actually changed.
        setShowTimeAndMessage( DBMessageViewerProperties.getShowTimeAndMessage() );

        // Trigger what would otherwise be a normal refresh.
        refresh();
    }

    public void rejectChanges()
    {
        // Current implementation take actions only when the accept
        // button is pressed. There is no state to revert to in case
        // of reject.
    }

    CustomizeDialog getCustomizeDialog( Window parent )
    {
        CustomizeDialog result = null;
        // A host, when one is set, supplies the dialog. Otherwise one dialog is created on first
        // use and cached, owned by the first parent passed in.
        if ( getCustomizerHost() != null )
            result = getCustomizerHost().getCustomizeDialog( parent );
        else {
            if ( _customizeDialog == null ) {
                // A null parent passes the Frame cast unchanged.
                if ( parent instanceof Dialog )
                    _customizeDialog = new CustomizeDialog( ( Dialog ) parent );
                else
                    _customizeDialog = new CustomizeDialog( ( Frame ) parent );
                // Pages are added once, when the cached dialog is created, so later calls reuse
                // the same pages.
                _customizeDialog.addCustomizationPages( this );
            }
            result = _customizeDialog;
        }
        return result;
    }

    public CustomizerHost getCustomizerHost()
    {
        return _customizerHost;
    }

    public void setCustomizerHost( CustomizerHost customizerHost )
    {
        _customizerHost = customizerHost;
    }

    public void destroy()
    {
        // Stop timer.
        if ( _timer != null )
            _timer.stop();
        
        // Remove mouselistener from the messages table and scrollpane.
        _messages.removeMouseListener( this );
        // These remove the listeners the constructor added. The table and scroll pane remain but
        // no longer open the popup menu.
        _messagesScrollPane.removeMouseListener( this );
        // Destroy customize dialog.
        if ( _customizeDialog != null ) {
            // Only the dialog created here is destroyed. A dialog supplied by the host is left to
            // the host.
            _customizeDialog.destroy();
            _customizeDialog = null;
        }
    }

    public static void setHelpFolder( String f ) {
        // The field is static, so the value is shared by every viewer.
        _helpFolder = f;
    }

    // MEMBER DATA DECLARATIONS
    // Connection to the database to refresh from.
    Connection _connection = null;
    // Refresh rate (time in milliseconds between updates of the message list).
    int _refreshRate;

    // user definable
    boolean _showTimeAndMessage;
    
    // Set when the server lacks the message procedure or the
    // MessageWindowSize property.
    boolean _oldDataBase;

    // Last MaxMessage value read from the server.
    // Reset to an invalid value on a new connection.
    int _lastMaxMessage;

    // Size of the server's message window.
    // Reset to an invalid value on a new connection.
    int _messageWindowSize;

    /**
     * Optional. When it is null, refresh only updates the table.
     */
    Writer _writer;
    // Last message number written to the writer.
    int _lastWritten;

    // On pre version 8 databases only.
    int _messageBucketSize = 400;
    
    // Sub-components that make up the display.
    JTable _messages;
    JScrollPane _messagesScrollPane;

    // CustomizeDialog instance for all customizable components
    CustomizeDialog _customizeDialog = null;
    // Hosting pane.
    CustomizerHost _customizerHost = null;
    // ClipboardOwner to handle events when Java looks at the system clipboard.
    ClipboardOwner _defaultClipboardOwner;
    // Hold copy action.
    Action _copySelectedMessagesAction;
    // Allow to select all messages.
    Action _selectAllMessagesAction;
    // Popup menu triggered by mouse right click.
    JPopupMenu _popupMenu;
    // Used to run the refresh code.
    Timer _timer;

    // Line separator on current System, used when copying messages to
    // the clipboard and when writing them out.
    private String _lineSeparator = System.getProperty( "line.separator" );

    // Action to customize DBM's preferences
    Action _customizeAction;

    // Support for listener management and DatabaseErrorEvent firing.
    private EventListenerList _listenerList = new EventListenerList();

    // Help folder
    static String _helpFolder;

    // Customization strings.
    static final String ESCAPE_KEY_COMMAND = "EscapeKey";

    /**
     * Resource bundle keys for the texts of the customization page.
     */
    static final String CUSTOMIZER_DISPLAY = "customizer.display";
    static final String CUSTOMIZER_MESSAGES_ONLY = "customizer.messagesOnly";
    static final String CUSTOMIZER_MESSAGES_ONLY_TIP = "customizer.messagesOnlyTip";
    static final String CUSTOMIZER_TIME_AND_MESSAGES = "customizer.timeAndMessages";
    static final String CUSTOMIZER_TIME_AND_MESSAGES_TIP = "customizer.timeAndMessagesTip";
    static final String CUSTOMIZER_REFRESH_RATE =  "customizer.refreshRate";
    static final String CUSTOMIZER_REFRESH_RATE_TIP = "customizer.refreshRateTip";
    static final String CUSTOMIZER_SECONDS = "customizer.seconds";
    static final String CUSTOMIZER_PROPERTY_ERROR = "customizer.property.error";
    static final String CUSTOMIZER_PROPERTY_ERROR_TITLE = "customizer.property.error.title";

    // DBMessageViewer Miscellaneous strings.
    static final String  
        COPY = "dbmessageviewer.copy",
	SELECT_ALL = "dbmessageviewer.selectAll",
	CUSTOMIZE_MENUITEM = "dbmessageviewer.customizeMenuItem",
	CUSTOMIZE_MENUITEM_MAC = "dbmessageviewer.customizeMenuItem_Mac",
    MESSAGE_VIEWER = "dbmessageviewer.messageViewer";

  /**
   * Base name used by all three bundle lookups in getResourceBundle.
   */
  private static final String MESSAGE_VIEWER_RESOURCE_BUNDLE = 
			    "com.sybase.asa.messageViewer.DBMessageViewerResourceBundle" ;

    /**
     * Table model holding the messages shown in the viewer's single column.
     */
    static class MessagesTableModel extends AbstractTableModel 
    {
        /**
         * The refresh methods get this list through getData and change it directly, without firing
         * model events. They call updateUI on the table afterwards instead.
         */
        ArrayList _data = new ArrayList();
        
        public int getRowCount()
        {
            return _data.size();
        }
        
        public int getColumnCount()
        {
            return 1;
        }
        
        public Object getValueAt( int row, int column )
        {
            try {
                // An index out of range returns null instead of throwing.
                return _data.get( row );
            } catch ( Exception e ) {
                return null;
            }
        }
        
        ArrayList getData() {
            return _data;
        }
        
        void clear()
        {
            _data.clear();
            // With the table's default column creation, a structure change rebuilds the column
            // from the model. This drops the installed renderer and preferred width until the next
            // refresh sets them again.
            fireTableStructureChanged();
        }

    }
}
