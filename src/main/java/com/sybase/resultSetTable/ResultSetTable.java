package com.sybase.resultSetTable;

import com.sybase.util.Dbg;
import com.sybase.util.SybMenuItem;
import com.sybase.util.UIUtils;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EventListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableModel;

/**
 * The ResultSetTable provides a visual mechanism for viewing the contents of a
 * java.sql.ResultSet object.<br>
 * In order to begin viewing the data associated with a ResultSet, it is
 * necessary to invoke one of the <code>setResultSet</code> methods of this
 * class, passing it the ResultSet object to be displayed and, optionally, a
 * WorkerThread object.<br>
 * The maximum number of rows is limited by the value set in
 * <code>setMaximumRows</code>; a negative value means that there is no limit.
 * <p>
 * If the table is made editable with <code>setEditable(true)</code>, the
 * context menu and the methods <b>startEditing</b>, <b>update</b>,
 * <b>startInsert</b>, <b>insert</b>, <b>deleteRows</b> and
 * <b>cancelChanges</b> can be used to modify the data.
 * <p>
 * Selected rows can be copied to the system clipboard using the format set
 * with <b>setClipboardFormat</b>.
 */
public class ResultSetTable extends JPanel implements MouseListener,
		ListSelectionListener, PopupMenuListener {
	/**
	 * Negative so it cannot collide with a real row index in startInsert.
	 */
	public static final int AFTER_SELECTION = -1;

	/**
	 * Also negative, and distinct from AFTER_SELECTION.
	 */
	public static final int AT_END = -2;

	/**
	 * Constants for identifying UI elements of the ResultSetTable
	 * 
	 * @see #setFont
	 */
	public static final int SYSTEM_FONT = 0;

	public static final int EDITOR_FONT = 1;

	public static final int CUSTOM_FONT = 2;

	/**
	 * DEFAULT_MAX_ROWS is a compile-time constant, so this forward reference is allowed and starts
	 * the limit at 1000.
	 */
	protected int _maxRows = DEFAULT_MAX_ROWS;

	private static final int DEFAULT_MAX_ROWS = 1000;

	public static final String DBG_TABLE = "+Table";

	public static final String DBG_TABLE_MODEL = "+Model";

	public static final String DBG_WORKER_THREAD = "+WorkerThread";

	protected NullAwareTable _table;

	protected JScrollPane _scrollPane;

	protected RowHeader _rowHeader = null;

	protected EventListenerList _listeners;

	private int _truncationLength;

	private JPopupMenu _contextMenu = null;

	/**
	 * Instantiates an empty result set table. Data is displayed once
	 * <b>setResultSet</b> is invoked.
	 */
	public ResultSetTable() {
		super();
		// A one-column grid with any number of rows, so the single scroll pane fills the whole
		// panel.
		setLayout(new GridLayout(0, 1));
		setOpaque(true);
		setBackground(SystemColor.window);
		setAlignmentX(Component.LEFT_ALIGNMENT);

		createTable();
		_scrollPane = new JScrollPane(_table);
		// The scroll pane is also listened to, so a right-click in the empty viewport below the
		// last row still opens the context menu.
		_scrollPane.addMouseListener(this);
		add(_scrollPane);
		// The viewport takes the table's background so the area below the rows matches the table.
		_scrollPane.getViewport().setBackground(_table.getBackground());
	}

	/**
	 * Creates the table, listened to by this component, with its keyboard actions.
	 */
	private void createTable() {
		// Must run after the scroll pane's field exists only for the calls that follow.
		// installDefaultKeyboardActions needs _table already assigned, or the overridden
		// registerKeyboardAction throws IllegalStateException.
		_table = new NullAwareTable(this);
		_table.addMouseListener(this);
		_table.getSelectionModel().addListSelectionListener(this);
		_table.setOpaque(true);
		installDefaultKeyboardActions();
	}

	/**
	 * Sets a new ResultSet to the table, with no SQL text or table name.
	 * 
	 * @param connection
	 *            The connection to the data source
	 * @param resultSet
	 *            The java.sql.ResultSet to display
	 * @exception IllegalArgumentException
	 *                if resultSet == null.
	 * 
	 */
	public void setResultSet(Connection connection, ResultSet resultSet) {
		setResultSet(connection, resultSet, null, null, null);
	}

	/**
	 * Associates a new ResultSet with this table.
	 * 
	 * @param connection
	 *            The connection to the data source
	 * @param resultSet
	 *            The java.sql.ResultSet to display
	 * @param sql
	 *            The SQL text used to create the result set
	 * @param tableName
	 *            The table name to use when generating insert statements
	 * @exception IllegalArgumentException
	 *                if resultSet == null.
	 * 
	 */
	public void setResultSet(Connection connection, ResultSet resultSet,
			String sql, String tableName) {
		setResultSet(connection, resultSet, sql, tableName, null);
	}

	/**
	 * Associates a new ResultSet with this table.
	 * 
	 * @param connection
	 *            The connection to the data source
	 * @param resultSet
	 *            The java.sql.ResultSet to display
	 * @param sql
	 *            The SQL text used to create the result set
	 * @param tableName
	 *            The table name to use when generating insert statements
	 * @param workerThread
	 *            An optional worker thread
	 * @exception IllegalArgumentException
	 *                if resultSet == null.
	 * 
	 */
	public void setResultSet(Connection connection, ResultSet resultSet,
			String sql, String tableName, WorkerThread workerThread) {
		// The argument is checked before anything changes, so a rejected call leaves the table as
		// it was.
		if (resultSet == null) {
			throw new IllegalArgumentException();
		}

		// The open menu was built for the previous rows and selection, so it is closed before new
		// data arrives.
		closeContextMenu();
		// _maxRows is read at this moment, so a later setMaximumRows call affects only result sets
		// assigned after it.
		_table.setResultSet(connection, resultSet, _maxRows, null, tableName,
				workerThread);
	}

	/**
	 * Sets the resultset to the table based on the scrollable resultset
	 * provided, and a worker thread is not required.
	 * 
	 * @param connection
	 *            Connection object to the database server.
	 * @param scrollableResultSet
	 *            Resultset that should be used for displaying the table
	 * @throws IllegalArgumentException
	 *             if scrollableResultSet == null
	 */
	public void setResultSet(Connection connection,
			ScrollableResultSet scrollableResultSet) {
		setResultSet(connection, scrollableResultSet, null);
	}

	/**
	 * Sets the resultset to the table based on the scrollable resultset
	 * provided.
	 * 
	 * @param connection
	 *            Connection object or null if it is not available.
	 * @param scrollableResultSet
	 *            Resultset that should be used for displaying the table.
	 * @param workerThread
	 *            The worker thread or null if it is not available.
	 * @throws IllegalArgumentException
	 *             if scrollableResultSet == null
	 */
	public void setResultSet(Connection connection,
			ScrollableResultSet scrollableResultSet, WorkerThread workerThread) {
		if (scrollableResultSet == null) {
			throw new IllegalArgumentException();
		}

		closeContextMenu();

		// The row limit now comes from the scrollable result set and replaces any value set
		// through setMaximumRows.
		_maxRows = scrollableResultSet.getMaxRows();

		// A table that already shows a result set is replaced by a fresh one
		if (_table.getResultSet() != null) {
			_table.removeMouseListener(this);
			_table.getSelectionModel().removeListSelectionListener(this);
			_table.destroy();
			createTable();
			_scrollPane.setViewportView(_table);
			// The row header was built against the old table. Hiding it destroys that header and
			// nulls the field, so showing it again builds a new RowHeader for the new table.
			if (_rowHeader != null) {
				showRowHeader(false);
				showRowHeader(true);
			}
		}

		_table.setResultSet(connection, scrollableResultSet, workerThread);

	}

	/**
	 * Gets the result set that has been setup for this table.
	 * 
	 * @return The ResultSet that has been selected for use, or null if not.
	 */
	public ResultSet getResultSet() {
		return _table.getResultSet();
	}

	/**
	 * Shows or hides the row header.
	 */
	public void showRowHeader(boolean show) {
		if (show) {
			if (_rowHeader == null) {
				_rowHeader = new RowHeader(_table);
			}
			_scrollPane.setRowHeaderView(_rowHeader);
		} else {
			_scrollPane.setRowHeaderView(null);
			if (_rowHeader != null) {
				_rowHeader.destroy();
				_rowHeader = null;
			}
		}
	}

	/**
	 * Gets the scrollableResultSet that is setup for this table.
	 * 
	 * @return the current ScrollableResultSet that provides access to the
	 *         ResultSet for this table
	 */
	public ScrollableResultSet getScrollableResultSet() {
		ScrollableResultSet sr = null;
		if (_table != null) {
			// The cast assumes the table's model is always a ResultSetTableModel.
			ResultSetTableModel rtm = (ResultSetTableModel) _table.getModel();
			sr = rtm.getScrollableResultSet();
		}
		return sr;
	}

	/**
	 * Sets up the JTable's keyboard actions.
	 */
	protected void installDefaultKeyboardActions() {
		// The same action is bound to both copy shortcuts, and notification type 0 is sent before
		// the copy. The menu's Copy and Copy Cell items also send type 0.
		ActionListener copyAction = new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				fireNotificationEvent(0);
				copy();
			}
		};
		// The menu shortcut mask is Ctrl on most platforms and Command on macOS, so this is the
		// platform copy key.
		KeyStroke cmdc = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask());
		// registerKeyboardAction and unregisterKeyboardAction are overridden below to act on the
		// enclosed table. Any existing binding for the key is removed there first, so the new
		// action replaces it.
		_table.unregisterKeyboardAction(cmdc);
		registerKeyboardAction(copyAction, cmdc,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		KeyStroke cmdcopy = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask());
		_table.unregisterKeyboardAction(cmdcopy);
		registerKeyboardAction(copyAction, cmdcopy,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		ActionListener cmdDelete = new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				// Editability is checked when the key is pressed, because it can change after the
				// binding is installed.
				if (_table.isEditable()) {
					fireNotificationEvent(3);
					fireDeleteEvent();
				}
			}
		};

		KeyStroke del = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		_table.unregisterKeyboardAction(del);
		registerKeyboardAction(cmdDelete, del,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	/**
	 * Defines the string to display for something that is SQL NULL.
	 * 
	 * @param newDisplay
	 *            The new value to display for something that is NULL.
	 */
	public void setNullDisplayString(String newDisplay) {
		_table.setNullDisplayString(newDisplay);
	}

	/**
	 * Defines the number of characters that will be displayed as data of the
	 * result sets. Values beyond these number of characters will be truncated.
	 * 
	 * @param characters
	 *            The new display length to use for truncation purposes.
	 */
	public void setTruncationLength(int characters) {
		// The value is kept even when there is no table, and is returned by getTruncationLength
		// either way.
		_truncationLength = characters;
		if (_table != null) {
			_table.notifyTruncationLengthChanged(characters);
		}
	}

	/**
	 * Gets the current truncation length
	 * 
	 * @return The current truncation length limit.
	 */
	public int getTruncationLength() {
		return _truncationLength;
	}

	/**
	 * Sets the maximum number of rows that will be read from the
	 * java.sql.ResultSet object to which this table is associated. A negative
	 * value means that there is no limit.
	 * 
	 * @param nRows
	 *            The maximum number of rows that will be retrieved from the
	 *            java.sql.ResultSet.
	 */
	public void setMaximumRows(int nRows) {
		// Negative means no limit and is stored as Integer.MAX_VALUE, so getMaximumRows never
		// returns a negative value. Example: -1 is stored as 2147483647, while 0 is kept as 0.
		if (nRows < 0) {
			_maxRows = Integer.MAX_VALUE;
		} else {
			_maxRows = nRows;
		}
	}

	/**
	 * Gets the maximum number of rows that has been set for this table.
	 * 
	 * @return The maximum number of rows that are retrieved from the database.
	 *         Integer.MAX_VALUE indicates that there is no limit.
	 */
	public int getMaximumRows() {
		return _maxRows;
	}

	/**
	 * Enables this table for editing.
	 * 
	 * @param editable
	 *            True means users can edit the contents of table cells.
	 */
	public void setEditable(boolean editable) {
		_table.setEditable(editable);
	}

	/**
	 * Determines whether this table is editable.
	 * 
	 * @return True means users can edit the contents of table cells.
	 */
	public boolean isEditable() {
		// After destroy _table is null, and this reports false instead of throwing. Methods
		// without such a guard, like setEditable or copy, fail after destroy.
		return (_table != null) ? _table.isEditable() : false;
	}

	/**
	 * If the table is editable indicates whether any columns in the result set
	 * are updatable.
	 * 
	 * @return true if the table is editable and any columns in the result set
	 *         are updatable
	 */
	public boolean isDataEditable() {
		boolean result = false;
		if (_table != null) {
			/* if editing is currently disabled then data can't be editable */
			result = _table.isEditable();
			/*
			 * editing is currently enabled - lets see we have any updatable
			 * columns
			 */
			if (result) {
				TableModel tm = _table.getModel();
				if (tm != null && tm instanceof ResultSetTableModel) {
					result = ((ResultSetTableModel) tm)
							.areAnyColumnsWritable();
				}
			}
		}
		return result;
	}

	/**
	 * Deletes all currently selected rows.
	 * 
	 * @return The number of rows deleted.
	 * @exception SQLException
	 *                If the rows cannot be deleted.
	 * @exception IllegalStateException
	 *                If the table is not editable.
	 */
	public int deleteRows() throws SQLException {
		if (!_table.isEditable()) {
			throw new IllegalStateException();
		}
		return _table.deleteRows();
	}

	/**
	 * Updates the database with the changes made to the given row. If a cell
	 * is currently being edited, editing is finished instead. The row is
	 * selected afterwards.
	 * 
	 * @param row
	 *            The row to update
	 * 
	 * @return The number of rows updated.
	 * 
	 * @exception SQLException
	 *                If the row cannot be updated.
	 * 
	 * @see #startInsert
	 * @see #insert
	 */
	public int update(int row) throws SQLException {
		int nUpdated = 0;
		if (!_table.isEditable()) {
			throw new IllegalStateException();
		}
		if (row < 0) {
			throw new IllegalArgumentException(Integer.toString(row));
		}
		// A cell in progress is committed through finishEditing and counted as 1, without calling
		// the table's update for the row.
		if (isEditing()) {
			finishEditing();
			nUpdated = 1;
		} else {
			nUpdated = _table.update(row);
		}
		// This follows either branch. JTable rejects a row beyond the row count here with
		// IllegalArgumentException.
		_table.setRowSelectionInterval(row, row);
		return nUpdated;
	}

	/**
	 * Resumes a row update that did not succeed.
	 */
	public void resumeUpdate() {
		if (_table == null) {
			throw new IllegalStateException();
		}
		_table.resumeUpdate();
	}

	/**
	 * Starts the process of inserting a new row. The row number can be an
	 * explicit row, AT_END or AFTER_SELECTION.
	 * 
	 * @param row
	 *            The location of the new row, relative to the rows currently
	 *            displayed.
	 * 
	 * @exception IllegalArgumentException
	 *                If the row value is not valid.
	 * 
	 */
	public void startInsert(int row) {
		if (!_table.isEditable()) {
			throw new IllegalStateException();
		}
		// AT_END and AFTER_SELECTION are the only negative values accepted.
		if (row < 0 && row != AT_END && row != AFTER_SELECTION) {
			throw new IllegalArgumentException(Integer.toString(row));
		}
		// An explicit row must be an existing row. With 5 rows, 0..4 pass and 5 is rejected, so on
		// an empty table only the two constants work.
		if (row >= _table.getRowCount()) {
			throw new IllegalArgumentException(Integer.toString(row));
		}
		// A cell edit that is still open is committed before the new row is started.
		if (isEditing()) {
			finishEditing();
		}
		_table.startInsert(row);
	}

	/**
	 * Determines whether this table is currently capturing data for a new
	 * row.
	 * 
	 * @return True means that an insert is in progress.
	 * 
	 * @see #startInsert
	 * @see #insert
	 */
	public boolean isInserting() {
		return (_table != null) ? _table.isInserting() : false;
	}

	/**
	 * Completes the process of inserting a new row.
	 * 
	 * @exception SQLException
	 *                If the row cannot be inserted.
	 * @exception IllegalStateException
	 *                If no insert is in progress.
	 * 
	 * @see #startInsert
	 */
	public void insert() throws SQLException {
		if (_table == null || !_table.isInserting()) {
			throw new IllegalStateException();
		}
		_table.insert();
	}

	/**
	 * Resumes the insertion of row data by editing a cell of the row being
	 * inserted.
	 */
	public void resumeInsertion() {
		int r = -1;
		int c = -1;

		if (_table == null || !_table.isInserting()) {
			throw new IllegalStateException();
		}

		// With no edited row yet, editing resumes on row 0.
		r = _table.getLastEditedRow();
		if (r == -1) {
			r = 0;
		}
		/*
		 * Prefer the first writable column, falling back to the last edited
		 * column.
		 */
		if (_table.getModel() != null && _table.getModel() instanceof ResultSetTableModel) {
			ResultSetTableModel model = (ResultSetTableModel) _table.getModel();
			ScrollableResultSet scs = model.getScrollableResultSet();
			if (scs != null) {
				// The table column index is passed straight to isColumnReadOnly as the result set
				// column. The first writable column wins.
				int nCols = _table.getColumnCount();
				for (int i = 0; i < nCols; i++) {
					if (!scs.isColumnReadOnly(i)) {
						c = i;
						break;
					}
				}
			}
		}
		// With no writable column found, the last edited column is used, then column 0.
		if (c == -1) {
			c = _table.getLastEditedColumn();
			if (c == -1) {
				c = 0;
			}
		}
		_table.editCellAt(r, c);
	}

	/*
	 * Resultset Table event listener methods start here
	 */
	/**
	 * Adds another listener to the result set table. Listeners are notified
	 * in the reverse order of registration.
	 * 
	 * @param listener
	 *            The additional listener to be added to this resultSet table.
	 */
	public void addResultSetTableListener(ResultSetTableListener listener) {
		// Null listeners are ignored. The list is created on first use, which is why every fire
		// method checks it for null.
		if (listener != null) {
			if (_listeners == null) {
				_listeners = new EventListenerList();
			}
			_listeners.add(ResultSetTableListener.class, listener);
		}
	}

	/**
	 * Removes a listener from this resultSet table.
	 * 
	 * @param listener
	 *            The listener to remove from the resultSet table.
	 */
	public void removeResultSetTableListener(ResultSetTableListener listener) {
		if (listener != null && _listeners != null) {
			_listeners.remove(ResultSetTableListener.class, listener);
		}
	}

	/*
	 * Focus event listener methods start here
	 */
	/**
	 * Adds a FocusListener to the enclosed table so that focus changes can be
	 * tracked.
	 * 
	 * @param listener
	 *            The additional listener to be added to this resultSet table.
	 */
	public void addFocusListener(FocusListener listener) {
		if (listener != null && _table != null) {
			_table.addFocusListener(listener);
		}
	}

	/**
	 * Removes a listener from this resultSet table.
	 * 
	 * @param listener
	 *            The listener to remove from the resultSet table.
	 */
	public void removeFocusListener(FocusListener listener) {
		if (listener != null && _table != null) {
			_table.removeFocusListener(listener);
		}
	}

	/*
	 * Resultset Table event notification methods start here
	 */
	/**
	 * Notifies the resultSet table listeners that an exception has occurred
	 * while processing data associated with the ResultSetTable.
	 */
	protected void fireResultSetTableExceptionEvent(Exception ex) {
		if (_listeners != null && ex != null) {
			Object[] listeners = _listeners.getListenerList();
			int nListeners = listeners.length;
			// EventListenerList keeps a flat array of class/listener pairs. Walking down from
			// length - 2 in steps of 2 visits the most recently added listener first. Example: A
			// then B added gives [cls, A, cls, B]; i = 2 reaches B, then i = 0 reaches A.
			for (int i = nListeners - 2; i >= 0; i -= 2) {
				if (listeners[i] == ResultSetTableListener.class) {
					// A separate event is built for each listener here, while the other fire
					// methods share one event among all listeners.
					ResultSetTableEvent event = new ResultSetTableEvent(this,
							ex);
					((ResultSetTableListener) listeners[i + 1])
							.exception(event);
				}
			}
		}
	}

	/**
	 * Notifies the resultSet table listeners that the contents of a given row
	 * need to be updated. Stops at the first listener that handles the event.
	 */
	void fireUpdateEvent(int row) {
		if (_listeners != null) {
			Object[] listeners = _listeners.getListenerList();
			int nListeners = listeners.length;
			// The event is only built when at least one class/listener pair is registered.
			if (nListeners - 2 >= 0) {
				ResultSetTableEvent event = new ResultSetTableEvent(this, row);
				for (int i = nListeners - 2; i >= 0; i -= 2) {
					if (listeners[i] == ResultSetTableListener.class) {
						ResultSetTableListener l = (ResultSetTableListener) listeners[i + 1];
						// A listener that returns true consumes the update, and listeners
						// registered before it are not asked.
						if (l.update(event)) {
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Notifies the resultSet table listeners that a row is to be inserted.
	 * Stops at the first listener that handles the event.
	 */
	void fireInsertEvent(int row) {
		if (_listeners != null) {
			Object[] listeners = _listeners.getListenerList();
			int nListeners = listeners.length;
			if (nListeners - 2 >= 0) {
				ResultSetTableEvent event = new ResultSetTableEvent(this, row);
				for (int i = nListeners - 2; i >= 0; i -= 2) {
					if (listeners[i] == ResultSetTableListener.class) {
						ResultSetTableListener l = (ResultSetTableListener) listeners[i + 1];
						if (l.insert(event)) {
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Notifies the resultSet table listeners that the currently selected rows
	 * should be deleted. Stops at the first listener that handles the event.
	 */
	void fireDeleteEvent() {
		if (_listeners != null) {
			Object[] listeners = _listeners.getListenerList();
			int nListeners = listeners.length;
			if (nListeners - 2 >= 0) {
				ResultSetTableEvent event = new ResultSetTableEvent(this);
				for (int i = nListeners - 2; i >= 0; i -= 2) {
					if (listeners[i] == ResultSetTableListener.class) {
						ResultSetTableListener l = (ResultSetTableListener) listeners[i + 1];
						if (l.delete(event)) {
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Notifies the resultSet table listeners that the edit or insertion of a
	 * row has been cancelled. Stops at the first listener that handles the
	 * event.
	 */
	void fireCancelEvent() {
		if (_listeners != null) {
			Object[] listeners = _listeners.getListenerList();
			int nListeners = listeners.length;
			if (nListeners - 2 >= 0) {
				ResultSetTableEvent event = new ResultSetTableEvent(this);
				for (int i = nListeners - 2; i >= 0; i -= 2) {
					if (listeners[i] == ResultSetTableListener.class) {
						ResultSetTableListener l = (ResultSetTableListener) listeners[i + 1];
						if (l.cancel(event)) {
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Sends a notification of the given type, together with the selected row,
	 * to all resultSet table listeners.
	 */
	void fireNotificationEvent(int type) {
		if (_listeners != null) {
			Object[] listeners = _listeners.getListenerList();
			int nListeners = listeners.length;
			if (nListeners - 2 >= 0) {
				ResultSetTableEvent event = new ResultSetTableEvent(this, type,
						_table.getSelectedRow());
				for (int i = nListeners - 2; i >= 0; i -= 2) {
					if (listeners[i] == ResultSetTableListener.class) {
						ResultSetTableListener l = (ResultSetTableListener) listeners[i + 1];
						l.notify(event);
					}
				}
			}
		}
	}

	/**
	 * Notifies the resultset table listeners that an execution has taken place.
	 * 
	 * @param sql
	 *            The SQL statement that was executed.
	 */
	void fireSQLExecutedNotificationEvent(String sql) {
		if (_listeners != null) {
			Object[] listeners = _listeners.getListenerList();
			int nListeners = listeners.length;
			if (nListeners - 2 >= 0) {
				ResultSetTableEvent event = new ResultSetTableEvent(this, sql);
				for (int i = nListeners - 2; i >= 0; i -= 2) {
					if (listeners[i] == ResultSetTableListener.class) {
						ResultSetTableListener l = (ResultSetTableListener) listeners[i + 1];
						l.notify(event);
					}
				}
			}
		}
	}

	/**
	 * Closes the context menu if it is currently showing.
	 */
	private void closeContextMenu() {
		if (_contextMenu != null) {
			if (dbgEnabled(DBG_TABLE)) {
				Dbg.printlnEx("Closing popup menu");
			}
			_contextMenu.setVisible(false);
		}
	}

	/**
	 * Destroys this resultSet table - it should not be used again after this
	 * method has been invoked. The scroll pane, row header and table are
	 * released and all registered listeners are removed.
	 */
	public void destroy() {
		if (dbgEnabled(DBG_TABLE)) {
			Dbg.printlnEx("Destroying 0x"
					+ Integer.toHexString(this.hashCode()));
		}
		closeContextMenu();

		if (_scrollPane != null) {
			_scrollPane.removeMouseListener(this);
			_scrollPane = null;
		}

		if (_rowHeader != null) {
			_rowHeader.destroy();
			_rowHeader = null;
		}

		if (_table != null) {
			_table.removeMouseListener(this);
			_table.getSelectionModel().removeListSelectionListener(this);
			_table.destroy();
			_table = null;
		}

		if (_listeners != null) {
			// The count is taken once. Each pass removes the first pair, so the list is re-read
			// every time because removal replaces the array. Example: 3 listeners take 3 passes,
			// each removing index 0/1.
			int l = _listeners.getListenerCount();
			for (int i = 0; i < l; i++) {
				Object[] listeners = _listeners.getListenerList();
				_listeners
						.remove((Class) listeners[0],
								(EventListener) listeners[1]);
			}
			// _listeners is nulled after removal, so every fire method must check it for null.
			_listeners = null;
		}
	}

	/**
	 * Indicates whether a cell of the table is currently being edited.
	 * 
	 * @return true means that the table is in editing mode.
	 * 
	 * @see #startEditing
	 */
	public boolean isEditing() {
		return (_table != null) ? _table.isEditing() : false;
	}

	/**
	 * Starts editing the selected row. If no row is selected, then this
	 * operation is ignored.
	 * 
	 * @see #finishEditing
	 */
	public void startEditing() {
		if (_table == null) {
			throw new IllegalStateException();
		}
		// With a row but no column selected, editing starts in column 0. With no row selected,
		// nothing happens.
		int row = _table.getSelectedRow();
		int col = _table.getSelectedColumn();
		if (row != -1) {
			if (col == -1) {
				col = 0;
			}
			_table.startEditing(row, col);
		}
	}

	/**
	 * Stops editing in the table.
	 * 
	 * @return true when the table is neither editing nor inserting afterwards.
	 *         Equivalent to "!isEditing() && !isInserting()".
	 * 
	 * @see #startEditing
	 */
	public boolean finishEditing() {
		if (_table != null) {
			_table.stopEditing();
		}
		// While a row insert is still pending this returns false even after the cell editor
		// closes.
		return !isEditing() && !isInserting();
	}

	/**
	 * Discards the changes made to the row being edited.
	 */
	public void cancelChanges() {
		if (_table != null) {
			_table.cancelChanges();
		}
	}

	/**
	 * Copies the contents of the currently selected rows to the clipboard
	 * using the current clipboard format.
	 */
	public void copy() {
		_table.copy();
	}

	/**
	 * Copies the contents of the currently selected cell to the clipboard.
	 */
	public void copyCell() {
		_table.copyCell();
	}

	/**
	 * Requests focus for the enclosed table.
	 */
	public void requestFocus() {
		if (_table != null) {
			_table.requestFocus();
			if (_table != null) {
				_table.requestFocus();
			}
		}
	}

	/**
	 * Adds a keyboard action to this table's enclosed JTable.
	 * 
	 * @param anAction
	 *            The action to be registered.
	 * @param aCommand
	 *            The name of the command to be executed.
	 * @param aKeyStroke
	 *            The keystroke to bind to the command.
	 * @param aCondition
	 *            The WHEN_* condition under which the keystroke is bound.
	 */
	public void registerKeyboardAction(ActionListener anAction,
			String aCommand, KeyStroke aKeyStroke, int aCondition) {
		// Fails with IllegalStateException after destroy, since the bindings live on the enclosed
		// table.
		if (_table == null) {
			throw new IllegalStateException();
		}
		_table.registerKeyboardAction(anAction, aCommand, aKeyStroke,
				aCondition);
	}

	/**
	 * Adds a keyboard action to this table's enclosed JTable.
	 * 
	 * @param anAction
	 *            The action to be registered.
	 * @param aKeyStroke
	 *            The keystroke to bind to the command.
	 * @param aCondition
	 *            The WHEN_* condition under which the keystroke is bound.
	 */
	public void registerKeyboardAction(ActionListener anAction,
			KeyStroke aKeyStroke, int aCondition) {
		registerKeyboardAction(anAction, null, aKeyStroke, aCondition);
	}

	/**
	 * Removes a keyboard action from the enclosed JTable.
	 * 
	 * @param aKeyStroke
	 *            The KeyStroke to be removed.
	 */
	public void unregisterKeyboardAction(KeyStroke aKeyStroke) {
		if (_table == null) {
			throw new IllegalStateException();
		}
		_table.unregisterKeyboardAction(aKeyStroke);
	}

	/**
	 * Handles click events that can occur on this ResultSetTable.
	 * 
	 * @param e
	 *            The click event that occurred.
	 */
	public void mouseClicked(MouseEvent e) {
		// not interested in these yet.
	}

	/**
	 * Handles a mouse button pressed event that occurs on this table. The
	 * source of this event is either the scroll pane surrounding the table
	 * display or the table itself.
	 * 
	 * @param e
	 *            The event that occurred.
	 */
	public void mousePressed(MouseEvent e) {
		// The popup trigger is tested on both press and release because platforms raise it on
		// different ones. Consuming the event keeps the table from acting on it as well.
		if (e.isPopupTrigger()) {
			e.consume();
			createContextMenu(e.getSource(), e.getPoint());
		}
	}

	/**
	 * Handles a mouse button released event that occurs on this table. The
	 * source of this event is either the scroll pane surrounding the table
	 * display or the table itself.
	 * 
	 * @param e
	 *            The event that occurred.
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			e.consume();
			createContextMenu(e.getSource(), e.getPoint());
		}
	}

	/**
	 * Handles a mouse entered event that occurs on this table.
	 * 
	 * @param e
	 *            The event that occurred.
	 */
	public void mouseEntered(MouseEvent e) {
		// not interested in this.
	}

	/**
	 * Handles a mouse exited event that occurs on this table.
	 * 
	 * @param e
	 *            The event that occurred.
	 */
	public void mouseExited(MouseEvent e) {
		// not interested in this.
	}

	/**
	 * Forwards row selection changes of the enclosed table to the resultSet
	 * table listeners, with this component as the event source.
	 * 
	 * @param e
	 *            The event that has occurred.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Only events from the current table's selection model are forwarded. They are re-created
		// with this panel as the source and with the same indices and adjusting flag.
		if (e.getSource() == _table.getSelectionModel()
				&& _listeners != null) {
			Object[] listeners = _listeners.getListenerList();
			int nListeners = listeners.length;
			for (int i = nListeners - 2; i >= 0; i -= 2) {
				if (listeners[i] == ResultSetTableListener.class) {
					ResultSetTableListener l = (ResultSetTableListener) listeners[i + 1];
					l.selectionChanged(new ListSelectionEvent(this, e
							.getFirstIndex(), e.getLastIndex(), e
							.getValueIsAdjusting()));
				}
			}
		}
	}

	/**
	 * Creates the context menu for the currently selected row, and registers
	 * listeners with the menu, and pops the menu up for the user at the
	 * provided location.
	 * 
	 * @param source
	 *            The source object, used to convert coordinates to local if
	 *            needed.
	 * @param point
	 *            The point at which the menu will be invoked.
	 */
	protected void createContextMenu(Object source, Point point) {
		final ResultSetTableResourcesBase rsb = ResultSetTableResourcesBase
				.getBundle();
		/*
		 * If the source was the scroll pane, then we need to adjust
		 * coordinates to be local to the table.
		 */
		if (source == _scrollPane) {
			// Points from the scroll pane are in viewport coordinates. They are converted so
			// rowAtPoint and the popup position use table coordinates.
			point = SwingUtilities.convertPoint((Component) source, point,
					_table);
		}
		/*
		 * In single selection mode, or when nothing is selected, select the
		 * row under the cursor if the selection may change.
		 */
		if (_table.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION
				|| _table.getSelectedRow() == -1) {
			int row = _table.rowAtPoint(point);
			if (row != -1) {
				// When the table refuses to move the selection to that row, no menu is shown at
				// all.
				if (!_table.canSelectionChange(row)) {
					return;
				}
				_table.setRowSelectionInterval(row, row);
			}
		}

		// This is read after the possible selection change above, so the enabled state reflects
		// the row just clicked.
		int selectedRow = _table.getSelectedRow();
		JPopupMenu menu = new JPopupMenu();
		/*
		 * Copy items are always offered; edit, insert and delete when the
		 * table is editable and idle; update and cancel while editing or
		 * inserting.
		 */
		SybMenuItem menuItem = new SybMenuItem(rsb.get("Copy"), rsb
				.getChar("C"));
		menuItem.setIcon(new ImageIcon(ResultSetTableImages.getCopyRec()));
		menuItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				fireNotificationEvent(0);
				copy();
			}
		});
		if (selectedRow == -1) {
			menuItem.setEnabled(false);
		}
		menu.add(menuItem);
		menuItem = new SybMenuItem(rsb.get("Copy Cell"), rsb.getChar("l"));
		menuItem.setIcon(new ImageIcon(ResultSetTableImages.getCopyCell()));
		menuItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				fireNotificationEvent(0);
				copyCell();
			}
		});
		if (selectedRow == -1) {
			menuItem.setEnabled(false);
		}
		menu.add(menuItem);
		if (_table.isEditable() && !isEditing() && !isInserting()) {
			menu.add(new JSeparator());
			menuItem = new SybMenuItem(rsb.get("Edit"), rsb.getChar("E"));
			menuItem.setIcon(new ImageIcon(ResultSetTableImages.getEditRec()));
			menuItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					beginEdit();
				}
			});
			boolean enabled = (selectedRow != -1);
			if (enabled && !isDataEditable()) {
				enabled = false;
			}
			if (!enabled) {
				menuItem.setEnabled(false);
			}
			menu.add(menuItem);

			menuItem = new SybMenuItem(rsb.get("Insert"), rsb.getChar("I"));
			menuItem.setIcon(new ImageIcon(ResultSetTableImages.getAddRec()));
			menuItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					fireNotificationEvent(2);
					startInsert(ResultSetTable.AFTER_SELECTION);
				}
			});
			// Insert needs no selection because it uses AFTER_SELECTION rather than a specific
			// row.
			if (!isDataEditable()) {
				menuItem.setEnabled(false);
			}
			menu.add(menuItem);
			menuItem = new SybMenuItem(rsb.get("Delete"), rsb.getChar("D"));
			menuItem.setIcon(new ImageIcon(ResultSetTableImages
					.getDeleteRec()));
			menuItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					// Editability is re-checked at click time, since the menu may stay open while
					// it changes.
					if (_table.isEditable()) {
						fireNotificationEvent(3);
						fireDeleteEvent();
					}
				}
			});
			if (selectedRow == -1 || !isDataEditable()) {
				menuItem.setEnabled(false);
			}
			menu.add(menuItem);
		} else if (_table.isEditable() && (isEditing() || isInserting())) {
			// Add update and cancel menu items here.
			menu.add(new JSeparator());
			menuItem = new SybMenuItem(rsb.get("Update"), rsb.getChar("U"));
			menuItem
					.setIcon(new ImageIcon(ResultSetTableImages.getUpdateRec()));
			menuItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					fireNotificationEvent(4);
					// The row is read when the item is clicked, not taken from the value captured
					// when the menu was built.
					fireUpdateEvent(getSelectedRow());
				}
			});
			if (selectedRow == -1) {
				menuItem.setEnabled(false);
			}
			menu.add(menuItem);
			menuItem = new SybMenuItem(rsb.get("Cancel"), rsb.getChar("a"));
			menuItem
					.setIcon(new ImageIcon(ResultSetTableImages.getCancelRec()));
			menuItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent e) {
					fireNotificationEvent(5);
					fireCancelEvent();
				}
			});
			if (selectedRow == -1) {
				menuItem.setEnabled(false);
			}
			menu.add(menuItem);
		}

		/*
		 * Only show the menu when it has items; it is remembered so that it
		 * can be closed later.
		 */
		if (menu.getSubElements().length > 0) {
			menu.addPopupMenuListener(this);
			_contextMenu = menu;
			UIUtils.showJPopupMenu(menu, _table, point);
		}
	}

	void beginEdit() {
		// Type 1 is sent before editing starts. The menu's Edit item comes through here.
		fireNotificationEvent(1);
		startEditing();
	}

	/**
	 * Forgets the context menu when it is canceled.
	 */
	public void popupMenuCanceled(PopupMenuEvent e) {
		// Clearing the reference stops closeContextMenu from acting on a menu that is already
		// gone.
		_contextMenu = null;
	}

	/**
	 * Forgets the context menu when it becomes invisible.
	 * 
	 * @param e
	 *            The popup menu event.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		_contextMenu = null;
	}

	/**
	 * Event handler for when the context menu becomes visible.
	 * 
	 * @param e
	 *            The popup menu event.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// not of interest.
	}

	/**
	 * Sets the selection mode for this resultSet table. Possible values range
	 * from ListSelectionModel.SINGLE_SELECTION to
	 * ListSelectionModel.MULTIPLE_INTERVAL_SELECTION inclusive.
	 * 
	 * @param newMode
	 *            The new selection mode to set this resultSet table to.
	 */
	public void setSelectionMode(int newMode) {
		if (_table == null) {
			throw new IllegalStateException();
		}
		_table.setSelectionMode(newMode);
	}

	/**
	 * Sets the format to use when composing the contents of the clipboard after
	 * invoking the copy operation.
	 * 
	 * @param newFormat
	 *            The new format to use when composing data to copy to the
	 *            clipboard.
	 */
	public void setClipboardFormat(ClipboardFormat newFormat) {
		if (_table == null) {
			throw new IllegalStateException();
		}
		_table.setClipboardFormat(newFormat);
	}

	/**
	 * Gets the format to use when composing the contents of the clipboard after
	 * invoking the copy operation.
	 * 
	 * @return The format to use when composing data to copy to the
	 *         clipboard.
	 */
	public ClipboardFormat getClipboardFormat() {
		if (_table == null) {
			throw new IllegalStateException();
		}
		return _table.getClipboardFormat();
	}

	/**
	 * Adds the given row to the selectionModel.
	 * 
	 * @param index
	 *            the row to be added as part of the selection model
	 */
	public void selectRow(int index) {
		// The row is added to the existing selection rather than replacing it.
		_table.getSelectionModel().addSelectionInterval(index, index);
	}

	/**
	 * Adds the range of rows to the selectionModel. In single selection mode
	 * only the first row is selected.
	 * 
	 * @param firstIndex
	 *            index of the first row for the range.
	 * @param lastIndex
	 *            index of the last row for the range.
	 */
	public void selectRows(int firstIndex, int lastIndex) {
		// In single-selection mode only firstIndex is selected and lastIndex is ignored.
		if (_table.getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION) {
			_table.getSelectionModel().addSelectionInterval(firstIndex,
					lastIndex);
		} else {
			selectRow(firstIndex);
		}
	}

	/**
	 * Gets the index of the selected row on the selectionModel.
	 * 
	 * @return The index of the selected row on the selection model
	 */
	public int getSelectedRow() {
		return _table.getSelectedRow();
	}

	/**
	 * Gets the indexes of the selected rows on the selectionModel.
	 * 
	 * @return The indexes of the selected rows on the selectionModel.
	 */
	public int[] getSelectedRows() {
		return _table.getSelectedRows();
	}

	/**
	 * Asks the table to read row data.
	 */
	public void readRowData() {
		if (_table != null) {
			_table.readRowData();
		}
	}

	/**
	 * Notifies the table that the end of the result set has been reached and
	 * informs the listeners on the event dispatch thread.
	 */
	public void notifyEndOfResultSet() {
		if (_table != null) {
			_table.notifyEndOfResultSet();

			// Listeners are always notified on the event dispatch thread, since this may be called
			// from the fetching thread. The table itself is notified on the calling thread.
			if (SwingUtilities.isEventDispatchThread()) {
				fireNotificationEvent(7);
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public final void run() {
						fireNotificationEvent(7);
					}
				});
			}
		}
	}

	/**
	 * Notifies the table model that had been busy that it's now idle.
	 */
	public void notifyFetcherIdle() {
		if (_table != null) {
			TableModel tm = _table.getModel();
			if (tm != null && tm instanceof ResultSetTableModel) {
				((ResultSetTableModel) tm).notifyFetcherIdle();
			}
		}
	}

	/**
	 * Notifies the table that an exception has occurred on the fetching thread.
	 * 
	 * @param exception
	 *            The exception that occurred during fetching.
	 */
	public void notifyFetcherException(final Exception exception) {
		// Unlike the other notify methods this does not check _table. It only marshals the
		// exception to the event dispatch thread.
		if (SwingUtilities.isEventDispatchThread()) {
			fireResultSetTableExceptionEvent(exception);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public final void run() {
					fireResultSetTableExceptionEvent(exception);
				}
			});
		}
	}

	/**
	 * Interrupts the table model and notifies the listeners.
	 */
	public void interrupt() {
		if (_table != null) {
			// The cast assumes the model is a ResultSetTableModel. Type 10 is sent only when a
			// model exists.
			ResultSetTableModel model = (ResultSetTableModel) _table.getModel();
			if (model != null) {
				model.interrupt();
				fireNotificationEvent(10);
			}
		}
	}

	/**
	 * Determines whether the table is receiving a result set from its
	 * associated data source.
	 * 
	 * @return true indicates that the table model is still fetching data.
	 */
	public boolean isBusy() {
		boolean isBusy = false;
		if (_table != null) {
			ResultSetTableModel model = (ResultSetTableModel) _table.getModel();
			if (model != null) {
				isBusy = model.isFetchInProgress();
			}
		}
		return isBusy;
	}

	/**
	 * Gets the current row count for the table.
	 * 
	 * @return the number of rows of the table, or 0 if there is no table.
	 */
	public int getRowCount() {
		int nRows = 0;
		if (_table != null) {
			nRows = _table.getRowCount();
		}
		return nRows;
	}

	/**
	 * Gets the current column count for the table.
	 * 
	 * @return the number of columns of the table, or 0 if there is no table.
	 */
	public int getColumnCount() {
		int nCols = 0;
		if (_table != null) {
			nCols = _table.getColumnCount();
		}
		return nCols;
	}

	/**
	 * Gets the object found at the intersection of the provided row and column
	 * indexes.
	 * 
	 * @param row
	 *            The row number for the requested item.
	 * @param col
	 *            The column number for the requested item.
	 * 
	 * @return The object found at the intersection of the given row and column.
	 */
	public Object getValueAt(int row, int col) {
		Object value = (_table != null) ? _table.getValueAt(row, col) : null;
		return value;
	}

	/**
	 * Determines whether the number of rows currently being shown is an
	 * estimate only.
	 * 
	 * @return true when the value that is returned by getRowCount is only an
	 *         estimate of the total number of rows.
	 */
	public boolean isRowCountAnEstimate() {
		boolean isEstimate = false;
		if (_table != null) {
			ResultSetTableModel model = (ResultSetTableModel) _table.getModel();
			if (model != null) {
				isEstimate = model.isRowCountAnEstimate();
			}
		}
		return isEstimate;
	}

	/**
	 * Sets the debugging options for the result set table in the system
	 * properties.
	 * 
	 * @param dbgOptions
	 *            The debugging options the user wishes to have active.
	 * 
	 * @see #DBG_TABLE
	 */
	public static void setDebuggingOptions(String dbgOptions) {
		// The key is GETPROPERTY_PREFIX plus "debug", so getSystemProperty("debug") reads the
		// value back.
		System.setProperty("com.sybase.resultSetTable.debug", dbgOptions);
	}

	/**
	 * Determines whether the debugging option provided is enabled. Debug
	 * output is disabled, so this always returns false.
	 * 
	 * @param opt
	 *            The debugging option whose state is being checked.
	 * 
	 * @return always false.
	 * 
	 * @see #setDebuggingOptions
	 */
	protected static boolean dbgEnabled(String opt) {
		// Because this always returns false, every Dbg.printlnEx branch in this class is skipped.
		return false;
	}

	private static final String GETPROPERTY_PREFIX = "com.sybase.resultSetTable.";

	/**
	 * Returns null when the property is not set.
	 */
	protected static String getSystemProperty(String suffix) {
		Object prop = System.getProperty(GETPROPERTY_PREFIX + (suffix));
		return (String) prop;
	}

	/**
	 * Sets the font for elements of the data grid
	 * 
	 * @param whichFont
	 *            The UI element for which a new font will be set.
	 * @param newFont
	 *            The font that will be used for data display
	 * 
	 * @see #SYSTEM_FONT
	 * @see #EDITOR_FONT
	 * @see #CUSTOM_FONT
	 */
	public void setFont(int whichFont, Font newFont) {
		// whichFont is one of SYSTEM_FONT, EDITOR_FONT or CUSTOM_FONT, that is 0 to 2. The call is
		// ignored after destroy.
		if (_table != null) {
			_table.setFont(whichFont, newFont);
		}
	}
}
