/*
 * Presents a database result set as an editable Swing table, reading cells through a cached,
 * scrollable result-set wrapper. The row count is treated as an estimate until the end of the data
 * is reached. Meanwhile getValueAt asks a worker thread for more rows as the view nears the
 * bottom, and the worker's calls to readRowData, notifyFetcherIdle and notifyEndOfResultSet batch
 * the new rows under this object's monitor and announce them on the Swing event thread. Cell edits
 * go into a one-row edit buffer and a pending insert row. updateRow, insert and deleteRows turn
 * these into UPDATE, INSERT and DELETE statements with literal values, finding rows by primary-key
 * columns or by every column. After destroy, the methods that check the wrapper throw
 * IllegalStateException.
 */
package com.sybase.resultSetTable;

import com.sybase.util.Dbg;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;
import java.util.NoSuchElementException;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * View rows and cache rows match except while an insert is pending: the view then shows one extra
 * row at _insertRow, and view rows after it map to cache row minus one.
 */
class ResultSetTableModel extends AbstractTableModel {

    /**
     * Lower bound for the first fetch request when a worker thread is attached; a 400 pixel
     * viewport with 16 pixel rows gives max(100, 5 * 25) = 125 rows.
     */
    static protected final int INITIAL_ROW_COUNT_ESTIMATE = 100;    // Initial row count
    /**
     * With 200 preliminary rows, reading row 170 leaves (30 * 100) / 200 = 15 percent, which is
     * under 20 and starts a fetch.
     */
    static protected final int GUARD_RANGE_PERCENTAGE = 20;         // % from edge where worker thread will read new set of rows
    /**
     * With 200 preliminary rows the worker is asked for 200 * 10 / 100 = 20 more, less if that
     * would pass the table's maximum row count.
     */
    static protected final int ROW_COUNT_ESTIMATE_GROWTH_PERCENTAGE = 10;       // Percentage of rows that will be retrieved should worker thread be activated
    /**
     * Sentinel for a row count that is not yet known; insert also uses it to clear _insertRow,
     * since it equals -1.
     */
    static protected final int UNKNOWN = -1;

    /**
     * A compile-time false here short-circuits every DEBUG && dbgEnabled() test, so those trace
     * blocks never run and dbgEnabled is not called from them.
     */
    static private final boolean DEBUG = false;     // Switch for verbose tracing


	//************************************************************************
    //**************************[ Fields ]************************************
    //************************************************************************

    protected ScrollableResultSet _resultSet;
    /**
     * Number of rows reported to the view: rows cached so far, plus one while an insert row is
     * pending, minus deleted rows.
     */
    protected int _preliminaryRowCount;
    /**
     * Stays UNKNOWN until the end of the data is reached, the fetch is interrupted, or a read past
     * the cache shows the estimate was too high; deletions then keep it in step.
     */
    protected int _actualRowCount = -1;     // The true row count as opposed to the preliminary row count (could be less...)

    /**
     * Used both for the generated DML statements and for reading and setting the Blocking option.
     */
    protected Connection _connection = null;
    /**
     * True only when the constructor built the wrapper from a raw ResultSet; destroy destroys only
     * a wrapper this model owns.
     */
    protected boolean _createdScrollableResultSet;

    /**
     * Table and owner used to qualify DML; when the table name is missing or empty,
     * ensureTableNameIsKnown fills both from column metadata on first use.
     */
    protected String _tableName = null;
    protected String _ownerName = null;

    /**
     * Full copy of the row being edited, created on the first setValueAt to a non-insert row and
     * returned by getValueAt in place of cached values.
     */
    protected Object[] _editBuffer = null;
    /**
     * Row the edit buffer belongs to, or -1 when nothing is being edited.
     */
    protected int _editBufferRow = -1;

    /**
     * View position of the pending new row, or -1 when no insert is in progress.
     */
    protected int _insertRow = -1;
    /**
     * Values for the pending new row, one entry per column; null when no insert is in progress.
     */
    protected Object[] _insertBuffer = null;

    /**
     * When true, every DML method first checks that all primary-key columns of the table are in
     * the select list.
     */
    protected boolean _checkForPrimaryKey = true;

    /**
     * Fetches rows in the background; replaced or terminated through setWorkerThread and destroy.
     */
    protected WorkerThread _workerThread = null;

    /**
     * Owning table, which supplies the truncation length, maximum row count, viewport and row
     * metrics, and receives notification events.
     */
    protected NullAwareTable _nullAwareTable = null;

    /**
     * Range of fetched rows not yet announced to the view; both are -1 when no batch is pending,
     * and all access is synchronized on this model.
     */
    protected int _firstAsyncRow = -1;
    protected int _lastAsyncRow = -1;
    /**
     * Wall-clock milliseconds when the current batch was started, used for the 250 ms flush rule
     * in readRowData.
     */
    protected long _firstAsyncRowTime;

    
	//************************************************************************
    //************************[ Constructor ]*********************************
    //************************************************************************

    ResultSetTableModel(NullAwareTable _nullAwareTable_, Connection connection, ResultSet resultSet, int numRows) {
		
        // Wraps the raw result set itself, so _actualRowCount keeps its UNKNOWN default and
        // _preliminaryRowCount starts at 0 until rows are fetched.
        _nullAwareTable = _nullAwareTable_;

        _connection = connection;
        _resultSet = new ScrollableResultSet(resultSet, numRows, 0);
        
        // One limit caps both character and binary large-object values read into the cache.
        int maxLength = _nullAwareTable.getResultSetTable().getTruncationLength();

        // A truncation length of 0 falls back to 32 * 1024 = 32768 characters or bytes.
        if (maxLength==0)
            maxLength = 32 * 1024;  // Default value

        _resultSet.setMaxClobCharacters(maxLength);
        _resultSet.setMaxBlobBytes(maxLength);

		// Records ownership so that destroy also destroys this wrapper.
		_createdScrollableResultSet = true;
	}
	
	/**
	 * Shares an existing wrapper that may already hold rows; the model does not own it, so destroy
	 * leaves it intact.
	 */
	ResultSetTableModel( NullAwareTable _nullAwareTable_, Connection connection, ScrollableResultSet scrollableResultSet ) {
		
		_nullAwareTable = _nullAwareTable_;
		_connection = connection;
		_resultSet = scrollableResultSet;
		_createdScrollableResultSet = false;

        // A count of -1 means the wrapper has not reached the end of its data; the counts then
        // keep their defaults of UNKNOWN and 0.
        int rowCount = scrollableResultSet.getRowCount();

        if (rowCount==-1) {
            _actualRowCount = UNKNOWN;
        } else {
            _actualRowCount = rowCount;
            _preliminaryRowCount = rowCount;
        }
    }

    /**
     * Optional; if never called, or called with an empty table name, DML derives the names from
     * column metadata.
     */
    void setOwnerAndTableNames( String ownerName, String tableName ) {
        _ownerName = ownerName;
        _tableName = tableName;
    }

    /**
     * Exposes the underlying JDBC result set held by the wrapper.
     */
    public ResultSet getResultSet() { return _resultSet.getJDBCResultSet(); }
    
    ScrollableResultSet getScrollableResultSet() { return _resultSet; }

    /**
     * Order matters: the worker is stopped before the wrapper goes away, and the null _resultSet
     * makes any row-insert runnable still queued on the event thread return early.
     */
    void destroy() { 
        // Stop the worker thread and destroy scrollable result set

        if (_workerThread != null) { 
            _workerThread.terminate();
            _workerThread = null;
        }

        // A shared wrapper from the second constructor stays alive for its owner.
        if (_createdScrollableResultSet)
            _resultSet.destroy();

        _resultSet = null;

        if (_editBuffer != null)
            _editBuffer = null;

        _connection = null;
        _nullAwareTable = null;
    } 


    //************************************************************************
    //*********************[ AbstractTableModel Overrides ]*******************
    //************************************************************************

	public int getRowCount() { 
		// Includes a pending insert row and may be only an estimate; see isRowCountAnEstimate.
		if ( _resultSet == null )
            throw new IllegalStateException();

        return _preliminaryRowCount;
	}

    /**
     * True until the end of the data has been seen, the fetch was interrupted, or a read fell off
     * the cache.
     */
    boolean isRowCountAnEstimate() { return _actualRowCount == UNKNOWN; }

    /**
     * Stops at the first column that is not read-only; a result set with no columns yields false.
     */
    boolean areAnyColumnsWritable() {
        boolean writableColumnsExist = false;

        int columnCount = _resultSet.getColumnCount();

        for (int i = 0 ; i < columnCount ; i++) {
            if (!_resultSet.isColumnReadOnly(i)) {
                writableColumnsExist = true;
                break;
            }
        }

        return writableColumnsExist;
    }

	public int getColumnCount() {
		if (_resultSet == null )
            throw new IllegalStateException();

        return _resultSet.getColumnCount();
	}
	
	/**
	 * The label wins over the name; a null from both is returned as is, while an empty string
	 * becomes a single space.
	 */
	public String getColumnName(int column) {
		if ( _resultSet == null )
            throw new IllegalStateException();

        // Try column label first, then column name

        String s = _resultSet.getColumnLabel(column);

        if (s==null)
            s = _resultSet.getColumnName(column);

        if (s!=null && s.length()==0)
            s = " ";

        return s;
	}

    /**
     * Cells come from the edit buffer first, then the insert buffer, then the cache. With an
     * insert at view row 5, row 5 reads the insert buffer and row 6 reads cache row 5.
     */
    public Object getValueAt( int row, int column ) {

        if ( _resultSet == null )
            throw new IllegalStateException();

        // Matched against the view row, before the insert-row shift below.
        if( row == _editBufferRow )
            return _editBuffer[ column ];

        // If we're doing an insert, deal with the row difference between the cache and the screen

        if( _insertRow != -1 ) {
            if( row == _insertRow ) {
                return _insertBuffer[ column ];
            } else if( row > _insertRow ) {
                // Shifts view rows below the pending insert back onto their cache index.
                row--;
            }
        }

        Object value = null;

        try {
            value = _resultSet.getValueAt( row, column );

            // Fetch-ahead applies only while the row count is an estimate; the percentage uses the
            // cache row after the insert shift.
            if ( _actualRowCount==UNKNOWN ) {
                // See whether we're near the end of the number of prelim rows

                int percentLeftUntilEnd = ((_preliminaryRowCount  - row) * 100) / _preliminaryRowCount;

                if (percentLeftUntilEnd < GUARD_RANGE_PERCENTAGE)
                {
                    int rowsToRequest = (_preliminaryRowCount * ROW_COUNT_ESTIMATE_GROWTH_PERCENTAGE) / 100;

                    // Limit the # of rows we're fetching

                    int maxRows = _nullAwareTable.getResultSetTable().getMaximumRows();
                    
                    // With 200 rows and a maximum of 210, the 20 requested rows are cut to 10; at
                    // the maximum the request becomes 0 and nothing is fetched.
                    if (_preliminaryRowCount + rowsToRequest > maxRows)
                        rowsToRequest = maxRows - _preliminaryRowCount;

                    if (rowsToRequest > 0) {
                        if (DEBUG && dbgEnabled()) {
                            Dbg.printlnEx("Requests " + rowsToRequest + " rows");
                        }

                        // Notification event 8 is fired before each fetch request; the same event
                        // precedes the initial request in setWorkerThread.
                        _nullAwareTable.fireNotificationEvent(8);
                        _workerThread.fetchRows(rowsToRequest);
                    }
                }
            }
        } catch (NoSuchElementException nse) {
            // _preliminaryRowCount suddenly became wrong => cache the true value
            if ( _actualRowCount == UNKNOWN )
                _actualRowCount = _preliminaryRowCount;

            // Reached when the wrapper reports no such row: the current preliminary count becomes
            // the true count and the cell shows as null instead of failing.
            value = null;
        }
        
        return value;
    }
    
    /**
     * The column's Java class comes from the wrapper.
     */
    public Class getColumnClass(int column) {
        if ( _resultSet == null )
            throw new IllegalStateException();

        return _resultSet.getColumnClass(column);
    }
    
    /**
     * Editability is decided by the wrapper for the row and column given.
     */
    public boolean isCellEditable(int row, int column) {
        if ( _resultSet == null )
            throw new IllegalStateException();

        return _resultSet.isCellEditable(row, column);
    }

	// _____________________________________________
	//
	// Returns the number of deleted rows

    int deleteRows(int [] rows) throws SQLException { 
        if ( _resultSet == null )
            throw new IllegalStateException();

        // Deletes each given row with its own DELETE statement and returns the total number of
        // rows the database reports deleted. Rows are processed from the last index to the first,
        // so removing one row from the cache and view does not shift the indices still to be
        // processed; for {2, 5}, row 5 goes before row 2. An SQLException stops the loop, leaving
        // rows already deleted removed.
        int deletedRowsCount = 0;

        // Delete selected rows (backwards!)
        
        for (int i = rows.length-1 ; i >= 0 ; i--) {
            int deleted = deleteRow(rows[i]);
            
            if (deleted != 0) {
                // Both counts drop by the database's affected-row count, not by one.
                _preliminaryRowCount -= deleted;

                if (_actualRowCount != UNKNOWN)
                    _actualRowCount -= deleted;

                // Only rows the database really deleted are removed from the cache and the view.
                deletedRowsCount += deleted;

                // Remove row from result set 

                _resultSet.removeRowFromCache(rows[i]);
                
                //Update view
                
                fireTableRowsDeleted(rows[i], rows[i]);
            }
        }
        
        return deletedRowsCount; 
    }

    /**
     * Builds and runs one DELETE for a cache row, matching it by its cached values in the
     * primary-key columns, or in every column when the table has no primary-key column in the
     * select list. Returns the database's affected-row count, which can exceed one when several
     * rows share those values.
     */
    protected int deleteRow(int row) throws SQLException {
        int deletedRowsCount = 0;
        Statement stmt = null;
        StringBuffer warningText = null;
		
        _resultSet.getJDBCResultSet();
        
        StringBuffer sql = new StringBuffer(256);
        
        int columnCount = _resultSet.getColumnCount();

        // Without a table name there is nothing to delete from, so the operation fails with a
        // localized message.
        if (!ensureTableNameIsKnown()) {
            String s = ResultSetTableResourcesBase.getBundle().get("CantDeleteRowUnknownTable");
            throw new SQLException(s);
        }

        // Throws SQLException when primary-key checking is on and a key column is missing from the
        // select list.
        ensurePrimaryKeyIsIncluded();

        // Stays true only if no column is part of a primary key.
        boolean useAllColumns = true;
        boolean []pk = new boolean[columnCount];

        //Find the primary key for the table
        
        for ( int i = 0; i < columnCount; i++ ) {
            pk[i] = _resultSet.isPrimaryKey(i);
            if (pk[i])
                useAllColumns = false;
        }
        
        // If no columns were part of a PK, use all columns
        
        if (useAllColumns)
        {
            // For example, a result set without key columns a, b, c produces WHERE a=... AND b=...
            // AND c=....
            for (int i = 0 ; i < columnCount ; i++)
                pk[i] = true;   // Ignore status value; effectively use all columns
        }

        // DELETE FROM schema.table WHERE pri=3 and sec=3 and txt='txt'
        
        sql.append("DELETE FROM ");

        // The owner qualifier is added only when one is known.
        if( _ownerName != null ) {
            sql.append( _resultSet.quoteIdentifier( _ownerName ) );
            sql.append( "." );
        }

        sql.append( _resultSet.quoteIdentifier( _tableName ) );

        sql.append(" WHERE ");

        // Tracks whether the next condition needs a leading AND.
        boolean firstColumnSeen = true;

        for ( int i = 0; i < columnCount; i++ ) {
            if ( pk[i] ) {
                if ( firstColumnSeen == false )
                    sql.append(" AND ");

                sql.append(_resultSet.quoteIdentifier(_resultSet.getColumnName(i)));

                //Append the row value

                Object value = _resultSet.getValueAt( row, i );
                
                // SQL's = never matches NULL, so null cached values are tested with IS NULL.
                if ( value == null ) {  // Value is null -> compare by IS NULL
                    sql.append(" IS NULL");

                } else {    // Value is not null -> compare directly
                    sql.append( "=" );
                    appendDelimitedValue( sql, value, _resultSet.getColumnType( i ) );
                }
                firstColumnSeen = false;
            }
        }

        // Save and turn off "Blocking" for the connection, if it has it turned on

        Object previousBlocking = turnOffBlocking();

        // Blocking is switched off just around the statement and restored in the finally block,
        // even if the statement fails.
        try {
            if (DEBUG && dbgEnabled())
                Dbg.printlnEx( sql.toString() ); 
            
            stmt = _connection.createStatement();
            deletedRowsCount = stmt.executeUpdate( sql.toString() );

            // The executed SQL is reported only when at least one row was affected.
            if (deletedRowsCount > 0)
                _nullAwareTable.fireSQLExecutedNotificationEvent(sql.toString());
            
        } catch (SQLException e) {
            throw e;
        }
        finally {
            restoreBlocking(previousBlocking);
        }

        // Warnings are read from the statement after it has run and before it is closed.
        if (DEBUG && dbgEnabled()) {
            warningText = new StringBuffer(160);

            SQLWarning sqlWarning = stmt.getWarnings();
            
            warningText.append("Deleting row " + row + " returned " + deletedRowsCount + "\n");
            
            if (sqlWarning != null) 
                warningText.append("Warning! "+sqlWarning.getLocalizedMessage());

            Dbg.printlnEx(warningText.toString());
        }

        // The statement is closed only after the optional warning trace has used it.
        try {
			stmt.close(); stmt = null;
		} catch (SQLException sqle) {
            throw sqle;
        }

		return deletedRowsCount;
	}

    /**
     * Appends a value as an SQL literal chosen by its JDBC type: BIT becomes 1 or 0, integer types
     * and REAL go unquoted, character types are always quoted, and binary types quote strings and
     * convert byte arrays. Other types quote strings and leave everything else unquoted.
     */
    private void appendDelimitedValue( StringBuffer sql, Object value, int type ) {

        switch( type ) {
            case Types.BIT: 
            {
                // Only the strings "1" and "true" (case-sensitive) count as true; any other
                // string, such as "yes", becomes 0.
                if ( value instanceof String )
                {
                    if ( ((String)value).equals("1") || ((String)value).equals("true") ) {
                        sql.append("1");
                    } else {
                        sql.append("0");
                    }

                } else if ( value instanceof Boolean ) {

	                if ( ((Boolean)value).booleanValue() ) {
	                    sql.append("1");
	                } else {    
	                    sql.append("0");
	                }

				} else {	// Fall back to the string form

	                sql.append( value.toString() );
				}
            }
            break;

            // Integer types and REAL are written with toString, unquoted; DOUBLE, FLOAT and
            // DECIMAL take the default branch instead.
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.REAL:
            {
                sql.append( value.toString() );
            }
            break;

            case Types.BINARY:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            {
                // A binary column value may still be a string, for example after a cell edit, so
                // it is written as a quoted string.
                if ( value instanceof String ) {
                    appendDelimitedString( sql, value.toString() );

                } else if ( value instanceof byte[] ) {

                    // The whole byte array is converted, using its full length.
                    sql.append( BinaryCellEditor.blobToString( (byte[]) value, ((byte[]) value).length ) );

                } else {    // Fall back to the string form

                    sql.append( value.toString() );
                }
            }
            break;
            // Character columns are quoted whatever the value's class, via toString.
            case Types.CHAR:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
            {
                appendDelimitedString( sql, value.toString() );
            }
            break;
            
            // For unlisted types, strings are quoted and other objects such as numbers or dates go
            // in unquoted through toString.
            default:
                if ( value instanceof String ) {
                    appendDelimitedString( sql, value.toString() );
                } else {
                    sql.append( value.toString() );
                }
            break;
        }
    }

    /**
     * Wraps a value in single quotes, doubling each single quote and each backslash; it's becomes
     * 'it''s' and a\b becomes 'a\\b'.
     */
    private void appendDelimitedString( StringBuffer buffer, String value ) {
        buffer.append("'"); 

        int length = value.length();

        for( int i = 0; i < length; i++ ) {
            char c = value.charAt( i );

            if ( c == '\'' ) {
                buffer.append( "''" );
            } else if ( c == '\\' ) {
                buffer.append( "\\\\" );
            } else {
                buffer.append( c );
            }
        }
        buffer.append("'"); 
    }

    /**
     * Opens a blank row for insertion at the given view position and returns the position actually
     * used. A value of -2, or any position past the end, appends: with 50 known rows, -2 becomes
     * 50. The row count grows by one until insert or cancelInsertion removes the placeholder
     * again.
     */
    int startInsert( int row ) {

        // -2 means no row selected: append at the end

        if( _actualRowCount != UNKNOWN ) {
            // The known count is preferred; while the count is still an estimate, the preliminary
            // count is the limit.
            if( row == -2 || row > _actualRowCount )
                row = _actualRowCount;
        } else {
            if( row == -2 || row > _preliminaryRowCount ) 
                row = _preliminaryRowCount;
        }

        _insertRow = row;
        // The buffer is sized from the column count at the moment the insert starts.
        _insertBuffer = new Object[ _resultSet.getColumnCount() ];

        // Fill the insertion buffer with initial values.
		// Columns that have a default value start out blank

        for( int i = 0; i < _resultSet.getColumnCount(); i++ ) {
			
           // Read-only columns get placeholders only, FALSE for BIT and an empty string otherwise;
           // insert leaves these columns out of its column list.
           if ( _resultSet.isColumnReadOnly( i ) ) {

				switch( _resultSet.getColumnType( i ) ) {
					case Types.BIT:
						_insertBuffer[ i ] = Boolean.FALSE;
						break;

					default:
						_insertBuffer[ i ] = "";
						break;
				}

			} else {

				// A writable column with no default starts as null.
				String defaultValue = _resultSet.getColumnDefaultValue( i );

				if ( defaultValue != null ) {	// If a default value exists but is "null", we insert a real null

					// A default spelled NULL in any case starts as a real null.
					if ( defaultValue.equalsIgnoreCase( "NULL" ) ) {
						defaultValue = null;

					} else {

						// Any other default starts as an empty string, which insert later turns
						// into the DEFAULT keyword.
						defaultValue = "";
					}
				}

				_insertBuffer[ i ] = defaultValue;
			}
        }

        // Counts the placeholder row so the view shows it.
        _preliminaryRowCount++;

        // Tell view there's a new row

        fireTableRowsInserted( row, row );

        return row;
    }

    /**
     * Drops pending edits and fires an update so the view reads the cached values again; throws if
     * nothing is being edited.
     */
    void cancelUpdate() {
        if( _editBuffer == null )
            throw new IllegalStateException( "No edit buffer" );

        int row = _editBufferRow;

        _editBuffer = null;
        _editBufferRow = -1;

        fireTableRowsUpdated( row, row );
    }

    /**
     * Removes the placeholder row, undoing the count increment from startInsert; throws if no
     * insert is pending.
     */
    void cancelInsertion() {
        if( _insertBuffer == null )
            throw new IllegalStateException( "No edit buffer" );

        int row = _insertRow;

        _insertBuffer = null;
        _insertRow = -1;
        _preliminaryRowCount--;

        fireTableRowsDeleted( row, row );
    }

	// Writes the edit buffer back to the table; nothing is executed if no
	//  column value was changed
    int updateRow(int row) throws SQLException {
        // Writes the edit buffer back for a cache row. Columns whose value changed form the SET
        // clause, and the cached values of the primary-key columns, or of every column, form the
        // WHERE clause. When no column changed, no SQL runs and 0 is returned; otherwise the
        // database's affected-row count is returned. The edit buffer is cleared only on success,
        // so after an SQLException it remains for a retry or cancelUpdate.
        Statement stmt = null;
        int updateCount = 0;
        StringBuffer warningText = null;
        
		if ( _editBuffer == null )
			throw new IllegalStateException( "No edit buffer" );

        if (DEBUG && dbgEnabled()) 
            warningText = new StringBuffer(512);

        StringBuffer sql = new StringBuffer( 256 );

        // The table name must be known before anything else; otherwise the update fails with a
        // localized message.
        int columnCount = _resultSet.getColumnCount();

        if (!ensureTableNameIsKnown()) {
            String s = ResultSetTableResourcesBase.getBundle().get("CantUpdateRowUnknownTable");
            throw new SQLException(s);
        }

        ensurePrimaryKeyIsIncluded();

		//**** Deal with nullable columns 
		
		// If column is nullable (as opposed to "no nulls" and "unknown nullability"), but column value 
		//  is a blank String, we will use null instead of the blank String - the reason being that for
		//  nullable integer columns, a blank string gets translated to 0, where we want a NULL
		
		for (int i = 0 ; i < columnCount ; i++) {
			// An empty string becomes null unless the column is declared columnNoNulls, so an
			// integer column that allows or may allow nulls gets NULL rather than 0.
			if (	_editBuffer[i] != null &&
					_editBuffer[i] instanceof String &&
					((String) _editBuffer[i]).length()==0 &&
					_resultSet.getColumnNullability(i) != ResultSetMetaData.columnNoNulls )
			{
				_editBuffer[i] = null;
			}
		}

        boolean useAllColumns = true;
        boolean []setClauseColumns = new boolean[columnCount];
        boolean []whereClauseColumns = new boolean[columnCount];

        // Compute SET clause

        // Check which columns were modified

        for ( int i = 0; i < columnCount; i++ ) {
            Object currentValue = _resultSet.getValueAt( row, i );
            Object editableValue = _editBuffer[ i ];

            // Determine whether column should be included in SET clause
            //  Do not include if both current and edit values are null.

            if (currentValue == null && editableValue == null) {
                // Both null counts as unchanged.
                setClauseColumns[i] = false;

            } else if (currentValue == null ^ editableValue == null) {
                // Exactly one null counts as changed.
                setClauseColumns[i] = true;

            } else {
                // Values are compared as text, so a cached Integer 5 and an edited "5" count as
                // unchanged.
                setClauseColumns[i] = !currentValue.toString().equals(editableValue.toString() );
            }

            if (setClauseColumns[i]) {
                // updateCount holds the number of changed columns until the statement runs, and
                // the database's count after that.
                updateCount++;

                if (DEBUG && dbgEnabled()) 
                    warningText.append("\"" + _resultSet.getColumnName(i) + "\" is in the SET clause" + System.getProperty("line.separator"));
            }
        }

        // Compute WHERE clause, based on primary key columns (try to use all columns, if none are primary key)
        
        //Find the primary key for the table
        
        for ( int i = 0; i < columnCount; i++ ) {
            // The WHERE clause uses primary-key columns when there are any.
            whereClauseColumns[i] = _resultSet.isPrimaryKey( i );

            if ( whereClauseColumns[i] ) {
                useAllColumns = false;
            }
        }

        // If no columns were part of a PK, use all columns
        
        if (useAllColumns) {
        	// With no key columns, every column goes into the WHERE clause, as in deleteRow.
        	for ( int col = 0 ; col < columnCount ; col++ )
        		whereClauseColumns[col] = true;   // Effectively use all columns
        }


        //**** Form SQL statement ****

        // UPDATE schema.table SET col1=3,col2=3,col3='txt' WHERE pri=3 and sec=3 and txt='txt'

        if( updateCount != 0 ) {
            // The statement is built and run only when at least one column changed.
            sql.append( "UPDATE " );

            if( _ownerName != null ) {
                sql.append( _resultSet.quoteIdentifier( _ownerName ) );
                sql.append( "." );
            }

            sql.append( _resultSet.quoteIdentifier( _tableName ) );
            sql.append( " SET " );

            boolean firstColumnSeen = true;

            for ( int i = 0; i < columnCount; i++ ) {
                if ( setClauseColumns[i] ) {
                    if ( firstColumnSeen == false )
                        sql.append( "," );

                    sql.append( _resultSet.quoteIdentifier( _resultSet.getColumnName( i ) ) ); 
                    sql.append( "=" );

                    Object value = _editBuffer[i];

                    // A null edit value is assigned with a bare null literal.
                    if ( value == null ) {  // Value is null -> direct NULL assignment

                        sql.append( "null" );

                    } else {    // Value is not null -> assign value
                                
                        appendDelimitedValue( sql, value, _resultSet.getColumnType( i ) );
                    }

                    firstColumnSeen = false;
                }
            }

            // WHERE values come from the cache, not the edit buffer, so the row is found by its
            // values before the edit.
            sql.append(" WHERE ");

            firstColumnSeen = true;

            // Null cached values are tested with IS NULL, because = NULL never matches.
            for ( int i = 0; i < columnCount; i++ ) {
                if ( whereClauseColumns[i] ) {
                    if ( firstColumnSeen == false )
                        sql.append(" AND ");

                    sql.append(_resultSet.quoteIdentifier(_resultSet.getColumnName(i)));

                    //Append the row value

                    Object value = _resultSet.getValueAt( row, i );
                
                    if ( value == null ) {  // Value is null -> compare by IS NULL
                         sql.append(" IS NULL");

                    } else {    // Value is not null -> compare directly
                        sql.append("=");
                        appendDelimitedValue( sql, value, _resultSet.getColumnType( i ) );
                    }
                    firstColumnSeen = false;
                }
            }

            // The SQL text is appended to the trace of SET-clause columns before it is printed.
            if (DEBUG && dbgEnabled()) 
                warningText.append( sql.toString() + System.getProperty("line.separator") );

            // Save and turn off "Blocking" for the connection, if it has it turned on

            Object previousBlocking = turnOffBlocking();

            try {

                if (DEBUG && dbgEnabled()) 
                    Dbg.printlnEx( warningText.toString() );

                // A fresh statement is created for each update and closed in the finally block.
                stmt = _connection.createStatement();
                updateCount = stmt.executeUpdate( sql.toString() );

                // The executed SQL is reported only when a row was affected.
                if (updateCount > 0)
                    _nullAwareTable.fireSQLExecutedNotificationEvent(sql.toString());
            
                // Let the connection update the local copy

                if (_resultSet.updateCachedRow(_connection, _ownerName, _tableName, row, _editBuffer))
                    fireTableRowsUpdated(row, row);
                else
                    _nullAwareTable.fireNotificationEvent(11);

                // Warnings are read while the statement is still open, before the finally block
                // closes it.
                if (DEBUG && dbgEnabled()) {
                    SQLWarning sqlWarning = stmt.getWarnings();

                    StringBuffer sb = new StringBuffer(160);

                    sb.append("Updating row " + row + " returned " + updateCount + "\n");

                    if (sqlWarning != null) 
                        sb.append("Warning! " + sqlWarning.getLocalizedMessage());

                    Dbg.printlnEx( sb.toString() );
                }
            } catch (SQLException e) {
                throw e;
            } finally {

                // A failure while closing the statement is ignored so that Blocking is still
                // restored.
                try {
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                } catch (SQLException sqle) {}

                restoreBlocking(previousBlocking);
            }

        } // End if-update count != 0

        // Reached only when no exception was thrown, including the case where nothing changed.
        _editBuffer = null;
        _editBufferRow = -1;

		// Returns the affected-row count, or 0 when nothing changed.
		return updateCount;
    }

	/**
	 * Writes the pending insert row with one INSERT statement listing every column that is not
	 * read-only. On success the placeholder row leaves the view and, if the wrapper caches rows,
	 * the new row is added to the cache and shown at the index the cache returns, which can differ
	 * from the insert position. On SQLException the insert buffer and placeholder remain.
	 */
	int insert() throws SQLException	{
        Statement stmt = null;
        int numInserted = 0;
        StringBuffer sql;

		// Tricky approach:
		// We will form an insertion string that doesn't include values that need to (SQL) defaulted.
		//  If the user's insertion buffer has a column value that's null (or empty String), then we
		//  will default that column only if the column has a default value associated with it.

		if (_insertBuffer == null) {	// No edit buffer
			// Insert can only follow startInsert.
			throw new IllegalStateException("No insertion buffer");
		}

		sql = new StringBuffer(256);

        // The column count sizes the arrays built below.
        int columnCount = _resultSet.getColumnCount();

        // Without a table name there is nowhere to insert, so the operation fails with a localized
        // message.
        if (!ensureTableNameIsKnown()) {
            String s = ResultSetTableResourcesBase.getBundle().get("CantInsertRowUnknownTable");
            throw new SQLException(s);
        }

        // Throws SQLException when primary-key checking is on and a key column is missing from the
        // select list.
        ensurePrimaryKeyIsIncluded();


		//**** Deal with nullable fields ****
		
		boolean[] defaultColumns = new boolean[columnCount];  // All false by default

		// A null or empty value counts as blank: a blank column with a real default is sent as
		// DEFAULT, and any other blank column is sent as NULL.
		for (int col = 0 ; col < columnCount ; col++) {
			if (_insertBuffer[col] == null ||
				(_insertBuffer[col] != null && _insertBuffer[col] instanceof String &&
				((String) _insertBuffer[col]).length()==0) )
			{
				// The column's default value comes from the wrapper's metadata.
				String defaultValue = _resultSet.getColumnDefaultValue(col);

				// Only the exact uppercase text NULL is treated as a null default here.
				if ( defaultValue != null && !defaultValue.equals("NULL") ) {

					// Have a default value for this column

					defaultColumns[col] = true; 

				} else {
					// The buffer itself is changed here, before the statement runs, so empty
					// strings stay null even if the insert fails.
					_insertBuffer[col] = null;
				}
			}
		}


		//**** Form SQL INSERT statement ****

		// INSERT INTO lib.Widgets (widgetName, supplierID) VALUES ('jldj', 1014)

		sql.append( "INSERT INTO " );

		// The owner qualifier is added only when one is known.
		if( _ownerName != null ) {
			sql.append( _resultSet.quoteIdentifier( _ownerName ) );
			sql.append( "." );
		}

		sql.append( _resultSet.quoteIdentifier( _tableName ) );
		sql.append( " (" );

		// Column names

		boolean firstColumnSeen = true;

		// Read-only columns are skipped in both the column list and the value list, so the two
		// lists stay aligned.
		for (int col = 0 ; col < columnCount ; col++) {
			if( !_resultSet.isColumnReadOnly( col )	) {
				if( firstColumnSeen == false ) {
					sql.append(",");
				}

				sql.append( _resultSet.quoteIdentifier( _resultSet.getColumnName( col ) ) );
				firstColumnSeen = false;
			}
		}

		// The value list that follows must walk the columns in the same order as the name list.
		sql.append( ") VALUES(");

		// Column insertion values

		firstColumnSeen = true;

		// Each writable column gets DEFAULT, NULL or a typed literal, in the same order as the
		// names.
		for (int col = 0 ; col < columnCount ; col++) {
			if(	!_resultSet.isColumnReadOnly( col ) ) {
				if( firstColumnSeen == false )
					sql.append( "," );

				// Blank columns that have a real default are sent as the DEFAULT keyword.
				if (defaultColumns[col]) {
					sql.append("DEFAULT");
				} else {

					Object value = _insertBuffer[col];

					// A null value is sent as the NULL literal.
					if ( value == null ) {
						sql.append( "NULL" );
					} else {
						appendDelimitedValue( sql, value, _resultSet.getColumnType( col ) );
					}
				}

				firstColumnSeen = false;
			}
		}
		// Closes the value list; for two writable columns the statement reads INSERT INTO t (a,b)
		// VALUES(...,...).
		sql.append(")");


		// Save and turn off "Blocking" for the connection, if it has it turned on

		Object previousBlocking = turnOffBlocking();

		// Blocking was switched off just before this block and is restored in the finally block,
		// even if the insert fails.
		try {
			stmt = _connection.createStatement();
			// Everything after this line runs only if the insert succeeds, so a failure leaves the
			// pending insert unchanged.
			numInserted = stmt.executeUpdate( sql.toString() );

            // The executed SQL is reported only when a row was inserted.
            if (numInserted > 0)
                _nullAwareTable.fireSQLExecutedNotificationEvent(sql.toString());
            
			//Update cache

			int oldInsertRow;
			Object[] oldInsertBuffer;

			// The old position and buffer are kept because the placeholder state is cleared before
			// the cache is updated.
			oldInsertRow = _insertRow;
			oldInsertBuffer = _insertBuffer;

			_insertBuffer = null;
			_insertRow = UNKNOWN;
			// Undoes the placeholder's increment from startInsert.
			_preliminaryRowCount--;

			// Remove new row from Swing's table.

			fireTableRowsDeleted( oldInsertRow, oldInsertRow );

			// When the wrapper does not cache rows, the new row simply disappears from the view.
			if(_resultSet.isCaching()) {

				// Add new row to SWING.

				int newRow = _resultSet.addRowToCache( oldInsertBuffer );
				// Refreshes the cached copy from the database; false means no matching row was
				// found again.
				boolean foundEquivalentRow = _resultSet.updateCachedRow(_connection, _ownerName, _tableName, newRow, oldInsertBuffer);

				// The count grows again for the row just added to the cache.
				_preliminaryRowCount++;

				// The view is told about the new row at the index the cache returned.
				fireTableRowsInserted( newRow, newRow );

                // Notification event 11 is fired when the inserted row could not be matched, as in
                // updateRow.
                if (!foundEquivalentRow)
                    _nullAwareTable.fireNotificationEvent(11);
			}

		} catch (SQLException e) {
			throw e;
		} finally {
			// Done with statement

			try {

				// A failure while closing the statement is ignored so that Blocking is still
				// restored.
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}

			} catch (SQLException sqle) {
			}

			// Puts Blocking back on only if turnOffBlocking switched it off.
			restoreBlocking(previousBlocking);
		}

		// Returns the database's count of inserted rows.
		return numInserted;
    }

    /**
     * Returns -1 when no row is being edited.
     */
    int getUpdateRow() { 
        return _editBufferRow; 
    }

    /**
     * Reports whether the edit buffer differs from the cached row, stopping at the first differing
     * column. Cached non-null against buffer null is dirty, and cached null against an empty
     * string is not. Other pairs use equals, so a cached Integer 5 against an edited "5" counts as
     * dirty here, though updateRow would treat it as unchanged. Returns false when no edit buffer
     * exists.
     */
    boolean isEditRowDirty() { 
        boolean rowDirty = false;

        if( _editBuffer != null ) {

            int columnCount = _resultSet.getColumnCount();

            for (int col = 0 ; col < columnCount ; col++) {
                Object bufferValue = _editBuffer[ col ] ;
                Object currentValue = _resultSet.getValueAt( _editBufferRow, col );

                if( (currentValue != null) || (bufferValue != null) ) {
                    if( currentValue != null && bufferValue == null )
                        rowDirty = true;
                    else if( currentValue == null && bufferValue != null )
                        if (bufferValue instanceof String && bufferValue.toString().length()==0) 
                            rowDirty = false;
                        else
                            rowDirty = true;
                    else if( !currentValue.equals( bufferValue ) )
                        rowDirty = true;

                    if (rowDirty) {
                        // This trace depends on dbgEnabled alone, not on the DEBUG switch.
                        if (dbgEnabled()) {

                            StringBuffer sb = new StringBuffer(256);

                            sb.append("Values for column " + col + " are different.\n");
                            sb.append("Buffer=" + bufferValue);
                            sb.append("\nDatabase=" + currentValue);

                            sb.append( bufferValue!=null ? "\nbuffer value is a " + bufferValue.getClass().getName()
                                    : "\nbuffer value is null" );

                            sb.append( currentValue!=null ? "\ndatabase value is a " + currentValue.getClass().getName()
                                    : "\ndatabase value is null" );

                            Dbg.printlnEx(sb.toString());
                        }

                        // One differing column is enough to call the row dirty.
                        break;
                    }
                }
            }
        }

        return rowDirty;
    } 

    /**
     * Returns -1 when no insert is in progress.
     */
    int getInsertRow() { 
        return _insertRow; 
    }

    /**
     * Fills the table and owner names from the first column whose metadata names a table, taking
     * that column's schema as the owner. Exceptions from single columns are ignored and the scan
     * goes on to the next column. Returns whether a non-empty table name is known afterwards.
     */
    private boolean ensureTableNameIsKnown() { 

        if( _tableName == null || _tableName.length()==0 ) {
            // The owner is cleared first so that a stale owner is never paired with a newly found
            // table.
            _ownerName = null;
            int columnCount = _resultSet.getColumnCount();

            for (int i = 0 ; i < columnCount ; i++) {
                try {
                    _tableName = _resultSet.getColumnTableName( i );

                    if (_tableName!=null && _tableName.length()!=0) {
                        _ownerName = _resultSet.getColumnSchemaName( i );
                        break;
                    }

                } catch( Exception e ) {
                }
            }
        }

        return( _tableName != null && _tableName.length() != 0 );
    }

    /**
     * The check can be turned off through _checkForPrimaryKey. Otherwise it throws SQLException,
     * with a fixed English message, when the wrapper reports that the select list lacks some
     * primary-key column of the current table.
     */
    private void ensurePrimaryKeyIsIncluded() throws SQLException {
        // If assertion has been disabled, no further work to be done

        if (!_checkForPrimaryKey)
            return;

        // Ensure that all primary keys are part of the SELECT list

        boolean shouldAllow = _resultSet.allPrimaryKeysIncluded(_connection, _ownerName, _tableName);

        if (!shouldAllow) {
            throw new SQLException("Could not complete operation; some or all primary key column(s) were not included");
        }
    }

	/**
	 * Stores an edited cell: for the pending insert row it goes into the insert buffer, and for
	 * any other row into the edit buffer. The edit buffer is created on the first edit by reading
	 * every column of that row through getValueAt, so it starts from the values shown on screen.
	 * The view is then told that the cell changed.
	 */
	public void setValueAt( Object value, int row, int col ) {

		if ( _resultSet == null )
			throw new IllegalStateException();

		StringBuffer buffer = null;

		if (DEBUG && dbgEnabled()) {
			buffer = new StringBuffer(128);

			if (value==null)
				buffer.append("Value is null");
			else if (value instanceof byte[]) {
				buffer.append("Value is a byte array\n");
				
				// A byte[] has no useful toString, so instead display the bytes,
				//  in hex format, separated by a space

				buffer.append("Value=");
				// Byte arrays are traced as space-separated hex values.
				for (int i = 0 ; i < ((byte[]) value).length ; i++) {
					if (i > 0)
						buffer.append(" ");

					buffer.append(Integer.toHexString(((byte[]) value)[i]));
				}
			} else {
				buffer.append("Value is a " + value.getClass().getName());
				buffer.append("\nValue=" + value.toString());
			}

			buffer.append("\nRow=" + row + ", Column=" + col);

			if (_insertRow != -1)
				buffer.append("\n_insertRow=" + _insertRow );
			
			if (_editBufferRow != -1)
				buffer.append("\n_editBufferRow=" + _insertRow );

			Dbg.printlnEx(buffer.toString());
		}

		// Edits to the pending insert row never touch the cached rows.
		if( row == _insertRow ) {
			_insertBuffer[ col ] = value;

		} else {
			int numColumns = _resultSet.getColumnCount();

			// Only the first edit fills the buffer; later edits change single columns of it.
			if( _editBuffer == null ) {
				_editBuffer = new Object[numColumns];

				for (int i = 0 ; i < numColumns ; i++) {
					// Reading through getValueAt applies the insert-row shift and may also start a
					// fetch-ahead.
					_editBuffer[ i ] = getValueAt(row, i);
				}

				// Records which row the buffer belongs to, so getValueAt shows the buffer for it.
				_editBufferRow = row;
			}

			_editBuffer[ col ] = value;
		}

        // Fired at the view row given by the caller.
        fireTableCellUpdated( row, col );
    }

    /**
     * True from startInsert until insert succeeds or cancelInsertion is called.
     */
    boolean isInserting() { 
        return( _insertBuffer != null ); 
    }

    /**
     * True from the first edit until updateRow succeeds or cancelUpdate is called.
     */
    boolean isEditing() { 
        return _editBuffer != null; 
    }
    
    /**
     * Tri-state cache for isEditable, so its metadata scan and key check run once for the model's
     * lifetime.
     */
    private static final int EDITABLE_UNKNOWN = -1, EDITABLE_NO = 0, EDITABLE_YES = 1;
    private int _editable = EDITABLE_UNKNOWN;
    
    /**
     * Decides once whether the result can be edited. It cannot if any column is a Java object
     * column, if columns name different tables or schemas (ignoring case), or if no column names a
     * table. Otherwise the primary-key check for the first column with a table name decides. The
     * result is cached.
     */
    boolean isEditable() {
        if ( _editable == EDITABLE_UNKNOWN ) {

            // Starts optimistic; any rule below can turn it off.
            _editable = EDITABLE_YES;
            
            //Find whether the result set is backed by one table/schema
            
            int columnCount = _resultSet.getColumnCount();

            String firstTable = null, firstSchema = null; 

            String tableName = null, schemaName = null;

            for (int i = 0 ; i < columnCount ; i++) {
                // A Java object column makes the whole result read-only.
                if ( _resultSet.getColumnType(i) == Types.JAVA_OBJECT) {
                    _editable = EDITABLE_NO;  

                    if (DEBUG && dbgEnabled())
                        Dbg.printlnEx("*** Result set contains Java columns and is read-only");

                    break;
                }

                tableName = _resultSet.getColumnTableName(i);

                // An empty table name counts as unknown, just as null does.
                if (tableName!=null && tableName.length()==0)
                    tableName = null;

				if (DEBUG && dbgEnabled())
					Dbg.printlnEx("TableName for column " + i + " is :"+tableName);

                schemaName = _resultSet.getColumnSchemaName(i);

                if (schemaName!=null && schemaName.length()==0)
                    schemaName = null;

				if (DEBUG && dbgEnabled())
					Dbg.printlnEx("SchemaName for column " + i + " is :" + schemaName);

                // The first non-null table becomes the reference. A null table name after it fails
                // the equalsIgnoreCase test, so columns from T, T and then U, or from T and then
                // an unknown table, make the result read-only.
                if( firstTable == null ) {
                    firstTable = tableName;

                } else if ( !firstTable.equalsIgnoreCase(tableName)) {
                    _editable = EDITABLE_NO;  
                    
                    if (DEBUG && dbgEnabled()) {
                    	StringBuffer sb = new StringBuffer(256);

                    	sb.append("Result set contains columns from more than one table and is read-only.\n")
                    		.append("Column index=").append(i)
                    		.append(", Column table: ")	
                    		.append(firstTable==null ? "(null)" : _resultSet.quoteIdentifier(firstTable))
                    		.append("  Table name: ")
                    		.append(tableName==null ? "(null)" : _resultSet.quoteIdentifier(tableName));

                    	Dbg.printlnEx(sb.toString());
                    }

                    break;
                }

                // Schemas follow the same rule: the first non-null one is the reference, and any
                // later differing or null schema makes the result read-only.
                if( firstSchema == null ) {
                    firstSchema = schemaName;

                } else if ( !firstSchema.equalsIgnoreCase(schemaName)) {
                    _editable = EDITABLE_NO;  
                    
                    if (DEBUG && dbgEnabled()) {
                    	StringBuffer sb = new StringBuffer(256);

                    	sb.append("Result set contains columns from more than one table and is read-only.\n")
                    		.append("Column index=").append(i)
                    		.append(", Column schema: ")
                    		.append(firstSchema==null ? "(null)" : _resultSet.quoteIdentifier(firstSchema))
                    		.append("  Schema name: ")
                    		.append(schemaName==null ? "(null)" : _resultSet.quoteIdentifier(schemaName));

                    	Dbg.printlnEx(sb.toString());
                    }

                    break;
                }
            }

            // Also covers a result with no columns, since nothing set firstTable.
            if( firstTable == null ) {
            	_editable = EDITABLE_NO;  

            	if (DEBUG && dbgEnabled())
                Dbg.printlnEx("Result set does not contain any columns for which we can discover the table and owner.");
            }

            // Only the first column that names a table is checked; the loop breaks right after it.
            if (_editable==EDITABLE_YES && columnCount > 0) {
                // Ensure that all primary keys are part of the SELECT list

                 for (int i = 0 ; i < columnCount ; i++) {
                    tableName = _resultSet.getColumnTableName(i);
                    schemaName = _resultSet.getColumnSchemaName(i);

                    if (tableName != null && tableName.length() > 0) {

                        // Asks the wrapper whether the select list holds every primary-key column
                        // of that table and schema.
                        boolean shouldAllow = _resultSet.allPrimaryKeysIncluded(_connection,schemaName,tableName);

                        if (!shouldAllow) {        
                            _editable = EDITABLE_NO;                           
                        }

                       break;
                    }
                }
            }
        }

        if (DEBUG && dbgEnabled() && _editable == EDITABLE_YES)
            Dbg.printlnEx("*** Result set is editable." );

        return _editable == EDITABLE_YES;
    }


    //
    // Asynchronous fetching
    //

    void setWorkerThread(WorkerThread workerThread) {
        // Detect duplicates

        if (workerThread == _workerThread ) {
            // Passing the current worker again changes nothing.
            if (DEBUG && dbgEnabled())
                Dbg.printlnEx( "Ignoring duplicate call" );

            return;
        }

        // If we already have a worker thread running, stop it and dispose of it

        if (_workerThread != null) {

            if (DEBUG && dbgEnabled())
                Dbg.printlnEx( "Stopping old worker thread" );

            // The old worker is stopped before the new one is stored, so only one worker is ever
            // kept.
            _workerThread.terminate();
            _workerThread = null;
        }

        _workerThread = workerThread;

        // With a new worker and an unknown count, an initial batch is requested. With a known
        // count nothing is fetched and notification event 7 is fired; with a null worker and an
        // unknown count nothing else happens.
        if (workerThread != null && _actualRowCount==UNKNOWN) {
            // New worker thread

            int rowCount = INITIAL_ROW_COUNT_ESTIMATE;

            // Estimate row count based on size of view
        
            // Seed it based on viewport size (or size of table, if viewport height is 0)
            
            int height = _nullAwareTable.getPreferredScrollableViewportSize().height;
            
            // A zero preferred viewport height falls back to the table's own height; if both are
            // zero the estimate stays at 100.
            if (height == 0)
                height = _nullAwareTable.getHeight();

            // Estimate of what will be visible
            
            // Depending on size of window, instead of defaulting to the value
            //  of INITIAL_ROW_COUNT_ESTIMATE, we take the maximum of that number
            //  and 5 times the number of visible rows
            
            if (height != 0) {
                // With a 400 pixel viewport and 16 pixel rows this gives max(100, 5 * 25) = 125.
                rowCount = Math.max(INITIAL_ROW_COUNT_ESTIMATE, 5 * (height / _nullAwareTable.getRowHeight()));
            }
            
            // Don't request more than actual # that can be displayed

            rowCount = Math.min(rowCount, _nullAwareTable.getResultSetTable().getMaximumRows());
            
            // A maximum row count of 0 gives 0 and no initial fetch.
            if (rowCount > 0) {
                _nullAwareTable.fireNotificationEvent(8);

                if (DEBUG && dbgEnabled()) 
                    Dbg.printlnEx("Requests " + rowCount + " rows");

                // The worker is asked for the estimated number of rows.
                workerThread.fetchRows(rowCount);

            } else {
                if (DEBUG && dbgEnabled()) 
                    Dbg.printlnEx("Fetching NO initial rows");
            }
            
        } else if ( _actualRowCount != UNKNOWN ) {

            // Fetch NO rows
            // Report that the number of rows is known

            _nullAwareTable.fireNotificationEvent(7);
        }
    }

    /**
     * Freezes the true row count at the rows cached so far. Any pending batch is announced;
     * otherwise, for an empty result, the initial column widths are set on the event thread.
     */
    void notifyEndOfResultSet() {
        _actualRowCount = _preliminaryRowCount; 

        if (DEBUG && dbgEnabled())
            Dbg.printlnEx( "Actual row count=" + _actualRowCount);
        
        // Checks the batch markers under the same lock that readRowData and the flush runnable
        // use.
        synchronized (this) {
            if (_firstAsyncRow != -1) {

                callTableRowsInsertedOnAWTThread();

            } else {

                if (DEBUG && dbgEnabled()) 
                    Dbg.printlnEx( "Call ignored; no pending rows" );

                // With zero rows no row-insert batch will ever set the column widths, so it is
                // done here.
                if (_actualRowCount==0) {

                    // The result set is empty - need to see if we need to update
                    //  the dedicated column widths...
                    
                    SwingUtilities.invokeLater( new Runnable() {
                            public final void run() {
				                // The model may have been destroyed before this runnable runs.
				                if (_nullAwareTable != null) {

									_nullAwareTable.setInitialColumnWidths();
									
                                }
                            }
                        }
                    );
                }
            }
        }
    }

    /**
     * Called when the worker stops fetching. Unequal batch markers cause a flush; equal markers,
     * which include the no-batch state of -1 and -1, lead straight to notification event 9 on the
     * event thread.
     */
    void notifyFetcherIdle() {
        boolean somethingLeftToProcess = false;

        synchronized (this) {
            // The markers are read under the lock, but the flush or notification is started
            // outside it.
            somethingLeftToProcess = _firstAsyncRow != _lastAsyncRow;
        }

        if (somethingLeftToProcess)
            callTableRowsInsertedOnAWTThread();
        else
            SwingUtilities.invokeLater( new Runnable() {
                public final void run() {
                    _nullAwareTable.fireNotificationEvent(9);
                }
            });
    }

    /**
     * Caches one more row from the result set and adds it to the pending batch. Nothing happens
     * once the maximum row count is reached. The batch is announced when it gets older than 250
     * ms, or through notifyEndOfResultSet when the maximum is hit.
     */
    void readRowData() {
        // Need to make sure we do not fetch more rows than the ResultSetTable was
        //  configured to fetch (max rows property)

        int maxRows = _nullAwareTable.getResultSetTable().getMaximumRows();

        // With a maximum of 500 and 500 rows already counted, no further row is read.
        if (_preliminaryRowCount == maxRows)
            return;

        // Try to retrieve a row 

        boolean success;

        try {
            // cacheCurrentRow returns false when no row was cached.
            success = _resultSet.cacheCurrentRow();

        } catch (OutOfMemoryException e) {

            // No point in retrieving more rows!

            synchronized (this) {
                // Running out of memory is treated like the end of the data, freezing the count at
                // the rows cached so far.
                notifyEndOfResultSet();
                success = false;
            }
        }

        if (success) {
            synchronized(this) {
                // The count grows under the lock so that it stays consistent with the batch
                // markers.
                _preliminaryRowCount++;

                long currentTime = Calendar.getInstance().getTime().getTime();

                if (_firstAsyncRow==-1) {
                    // Marks the batch by the new count; when the first row of an empty table
                    // arrives, this is 1, which the flush runnable uses to set the column widths.
                    _firstAsyncRow = _preliminaryRowCount; // Java rows are zero-based

                    _firstAsyncRowTime = currentTime;
                }
        
                // Each new row moves the end of the batch forward.
                _lastAsyncRow = _preliminaryRowCount;

                // See if true end of result set

                if (_preliminaryRowCount == maxRows) {
                    notifyEndOfResultSet();

                } else {

                    // See if pending rows are older than 250 ms, in which case we need to fire them immediately

                    if (currentTime - _firstAsyncRowTime > 250 )
                    {
                        if (DEBUG && dbgEnabled())
                            Dbg.printlnEx( "Timeout, firing rows inserted" );

                        // The timer restarts at each flush, so later rows wait another 250 ms
                        // unless the end or the maximum comes first.
                        _firstAsyncRowTime = currentTime;

                        callTableRowsInsertedOnAWTThread();
                    }
                }
            }
        } 
    }

    /**
     * Posts a runnable to the event thread that takes the pending batch under the model's lock,
     * clears it so each batch is announced once, and fires the row-insert event outside the lock.
     * Afterwards it fires notification event 9 if the worker has no rows left to fetch.
     */
    private void callTableRowsInsertedOnAWTThread() {
        SwingUtilities.invokeLater( new Runnable() {

            // A model destroyed after this was posted has a null wrapper and does nothing.
            public final void run() {
                // Short-circuit if we're being called really late, when table already destroyed

                if (_resultSet == null)
                    return;

                boolean updateColumnWidths = false;
                boolean rowsAvailable = false;
                int firstRow = 0, lastRow = 0;

                // Locks the model itself, not the anonymous runnable, so the same monitor as
                // readRowData is used.
                synchronized (ResultSetTableModel.this)
                {
                    // A batch may already have been taken by an earlier runnable, in which case
                    // nothing is fired.
                    if (_firstAsyncRow != -1) {
                        rowsAvailable = true;

                        // If we're appending to an empty table, update column widths

                        if (_firstAsyncRow == 1)
                            updateColumnWidths = true;

                        // Java rows are zero based...

                        firstRow = _firstAsyncRow;
                        lastRow = _lastAsyncRow;

                        // Clearing the markers makes the next row in readRowData start a new
                        // batch.
                        _firstAsyncRow = -1;
                        _lastAsyncRow = -1;
                    }
                }

                // Column widths are set before the rows are announced.
                if (updateColumnWidths) {

					_nullAwareTable.setInitialColumnWidths();

                }

                if (rowsAvailable) {
                    if (DEBUG && dbgEnabled())
                        Dbg.printlnEx("Rows " + firstRow+" - "+lastRow+" inserted");

                    fireTableRowsInserted(firstRow, lastRow);
                }

                // Check worker thread if it still has rows pending. If none left, fire change

                int rowsLeftToFetch = _workerThread.getFetchCount();

                // The notification waits until the worker's outstanding fetch count reaches zero.
                if ( rowsLeftToFetch == 0 ) {
                    _nullAwareTable.fireNotificationEvent(9);
                } else {
                    if (DEBUG && dbgEnabled())
                        Dbg.printlnEx("Worker thread still has " + rowsLeftToFetch + " rows to fetch");
                }
            }
        });
    }

    /**
     * Stops fetching early: the rows cached so far become the final count and any pending batch is
     * announced before the worker's fetch is aborted.
     */
    void interrupt() {
        notifyEndOfResultSet();

        if (_workerThread != null)
            _workerThread.abortFetch();
    }

    boolean isFetchInProgress() { 
        boolean fetchInProgress = false;
        
        // With no worker attached, no fetch is in progress.
        if (_workerThread!=null) {
            fetchInProgress = _workerThread.getFetchCount() != 0;
        }

        return fetchInProgress; 
    }


    //
    // Quick passthroughs to cache
    //

    int getColumnScale(int col) { return _resultSet.getColumnScale(col); }
    /**
     * Column metadata passthroughs to the wrapper, using the same column indices as the table
     * model.
     */
    int getColumnPrecision(int col) { return _resultSet.getColumnPrecision(col); }
    int getColumnType(int col) { return _resultSet.getColumnType(col); }
    String getColumnTypeName(int col) { return _resultSet.getColumnTypeName(col); }

    /**
     * For database type 1 only, reads the connection's Blocking property and, if it is ON or 1
     * (case and surrounding spaces ignored), switches it off for the session. Returns TRUE when it
     * switched it off and FALSE when it was already off. Returns null for other database types or
     * when any SQLException occurs, so restoreBlocking then does nothing.
     */
    private Object /*Boolean*/ turnOffBlocking() {
        Statement stmt = null;
        ResultSet rs = null;
        Boolean result = null;

        // Only database type 1 has the "Blocking" connection option
        if (_resultSet.getDatabaseType() == 1) {

            // Get current value of Blocking option
            
            try {
                stmt = _connection.createStatement();

                // The query's single column holds the current property value as text.
                rs = stmt.executeQuery( "select Connection_property('Blocking')");
                
                rs.next();

                // Retrieve the value & interpret the string for TRUE

                String blockingOptionValue = rs.getString(1).trim();

                // Value of 1 or ON means blocking is on
                boolean blockingOn = blockingOptionValue.equalsIgnoreCase("ON") || blockingOptionValue.equalsIgnoreCase("1");

                // If value of "Blocking" is ON, then set it to OFF

                if (blockingOn) {
                    stmt.execute("set temporary option Blocking='off'");
                    // Boolean.TRUE itself is returned, and restoreBlocking compares against it by
                    // identity.
                    result = Boolean.TRUE;
                } else {
                    result = Boolean.FALSE;
                }
            } catch (SQLException e) {

                // Errors are only traced; the DML goes ahead with Blocking unchanged.
                if (DEBUG && dbgEnabled()) {
                    Dbg.printlnEx(e, "Error! Could not get/set the \"Blocking\" option value");
                }
            } finally {
                // The result set and statement are closed whatever happened, and errors from
                // closing are ignored.
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) {
                        // Ignore
                    }
                    rs = null;
                }

                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        // Ignore
                    }
                    stmt = null;
                }
            }
        }

        return result;
    }

    /**
     * Switches Blocking back on only when turnOffBlocking returned Boolean.TRUE for database type
     * 1; FALSE and null mean nothing was changed. Errors are only traced.
     */
    private void restoreBlocking(Object previousBlocking) {
        Statement stmt = null;

        if (_resultSet.getDatabaseType() == 1) {

            // Restore previous blocking option value

            if (previousBlocking != null) {
                // Identity comparison works because turnOffBlocking only ever returns the
                // Boolean.TRUE and Boolean.FALSE constants.
                if (previousBlocking == Boolean.TRUE) {
                    try {
                        stmt = _connection.createStatement();
                        stmt.execute("set temporary option Blocking='on'");
                    } catch (SQLException e) {

                        if (DEBUG && dbgEnabled()) {
                            Dbg.printlnEx(e, "Error! Could not restore the \"Blocking\" option value");
                        }
                    } finally {
                        try {

                            if (stmt != null) {
                                stmt.close();
                                stmt = null;
                            }
                        } catch (SQLException e) {
                            // Ignore
                        }
                    }
                }
            }
        }
    }
        

	// **************************************************************************
    // ************************[ Debug Methods ]*********************************
    // **************************************************************************

    final boolean dbgEnabled() {
		// Tracing is on if the owning table enables its "+Model" category or the debug utility
		// enables this class's name.
		return ResultSetTable.dbgEnabled("+Model") || Dbg.isMessageTypeEnabled(getClass().getName());
    }
}
