package com.sybase.resultSetTable;

import com.sybase.util.Dbg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * A class to make a JDBC result set appear like a 2-dimensional array to
 * a Java/Swing application. The underlying result set
 * can be either server-side cursor or client-side cursor. If it
 * is server-side, contents are cached. This also allows doing updates,
 * deletions, and insertions of rows. If it is a client-side cursor, the client
 * driver will cache if it can scroll back, which we check for.
 */
public class ScrollableResultSet
{
    /**
     * A constructor option for {@link #ScrollableResultSet}. This keeps a
     * scrollable result set from being cached; forward-only result sets are
     * still cached.
     */
    public final static int DONT_CACHE = 0x01;

    /**
     * The initial size of the cache vector (number of rows)
     */
    private static final int INITIAL_CACHE_CAPACITY = 100;

    /**
     * Value meaning "not known".
     */
    public static final int UNKNOWN = -1;

    /**
     * The JDBC result set that we're going to present as a table
     */
    private ResultSet _resultSet;

    /**
     * Whether {@link #allPrimaryKeysIncluded} has already checked the primary
     * key for {@link #_resultSet}.
     */
    protected boolean _primaryKeyChecked;

    /**
     * Whether all primary key columns are part of the result set.
     */
    protected boolean _primaryKeyIncluded;

    /**
     * The maximum number of bytes to read from BLOBs/BINARYs/VARBINARYs.
     */
    protected int _maxBlobReadBytes = 32;

    /**
     * The maximum number of characters to read from CLOBs/TEXTs.
     */
    protected int _maxClobReadChars = 32;

    // /////////////////////////////////////////////////////////////
    // ResultSet metadata
    //

    /**
     * Argh - ResultSet metadata is 1-relative!
     */
    private int _columnCount, _rowCount;

    /**
     * These per-column arrays are indexed 0-relative, and the JDBC column number is index + 1.
     */
    private int[] _width, _scale, _precision;

    private Class[] _class;

    private int[] _sqlType;

    /**
     * SQL name of each column's type
     */
    private String[] _sqlTypeName;

    private String[] _columnName,                // Name
    _columnSchemaName, _columnTableName,        // Table
    _columnLabel;                                // Column label

    private int[] _nullability;

    /**
     * _readOnly and _isPrimaryKey stay null until first asked for, and are then filled by separate
     * queries.
     */
    private boolean[] _readOnly, _autoIncrement, _isPrimaryKey, _isSigned;

    /**
     * null means the default was not read, while the text "NULL" means no default was reported.
     */
    private String[] _defaultValue;

    /**
     * Cached rows, or null if we aren't caching.
     */
    private List _cachedRows = null;

    /**
     * The maximum number of rows to read from the server. We won't fetch
     * beyond this many rows.
     */
    private int _maxRows = 1000;

    /**
     * Have we read only part of the result set? True, as a rule, when the result
     * set is really cursor-based and we haven't gotten the end card. If it's
     * not cursor-based, we will have all the rows that exist.
     */
    private boolean _hasPartialData = true;

    /**
     * Setting that indicates that we've truncated BLOB/CLOB data values.
     */
    private boolean _hasTruncatedDataValues;

    /**
     * Any ScrollableResultSetListeners we might have. We do this like the Swing
     * library, using {@link javax.swing.event.EventListenerList}
     */
    protected EventListenerList _listeners;

    /**
     * Whether we've been interrupted. Set by {@link #interrupt}, checked while
     * caching a row and cleared by {@link #getValueAt} before it caches rows.
     */
    protected boolean _interruptRequested;

    /**
     * Database types
     */
    private int _databaseType = DB_UNKNOWN;

    /**
     * Constant for {@link #_databaseType} meaning not yet checked.
     */
    final static int DB_UNKNOWN = -1;

    /**
     * Constant for {@link #_databaseType} for Sybase Adaptive Server Anywhere
     */
    final static int DB_ASA = 1;

    /**
     * Constant for {@link #_databaseType} for Sybase Adaptive Server Enterprise
     */
    final static int DB_ASE = 2;

    /**
     * Constant for {@link #_databaseType} for other databases
     */
    final static int DB_GENERIC = 3;

    /**
     * Constructor. The result set may be a cursor-caching result set or a client
     * result set. Either way, we copy the result set's contents into an array
     * of objects, to allow row-relative operations.
     *
     * @param resultSet the result set
     * @param maxRows maximum number of rows to read. A value less than zero
     *     means, "read them all." {@link Integer#MAX_VALUE} is the maximum value you can pass
     *     and have it mean, "read them all."
     * @param flags flags governing various things, bitwise ORed, or zero if no options.
     *              {@code DONT_CACHE} says don't cache a scrollable result set.
     */
    public ScrollableResultSet(ResultSet resultSet, final int maxRows,
                        final int flags)
    {
        if(resultSet == null)
            throw new IllegalArgumentException("null result set not allowed");

        _resultSet = resultSet;
        _primaryKeyChecked = false;
        // =- 1 assigns -1, meaning the row count is unknown until the end of the result set is
        // reached.
        _rowCount =- 1;

        // A negative value means no limit. Integer.MAX_VALUE is the largest limit, so -1 and
        // Integer.MAX_VALUE behave alike.
        if(maxRows <0)
            _maxRows = Integer.MAX_VALUE;
        else
            _maxRows = maxRows;

        //
        // Cache the result set metadata (like the number of columns, their
        // names, etc.)
        //
        cacheMetaData();

        if (0 != DebugBits && dbgEnabled(DBG_INFO))
        {
            StringBuffer buffer = new StringBuffer(512);

            buffer.append("Result set meta data:\n");

            for (int column = 0; column < _columnCount; column++)
            {
                buffer.append("  [");
                buffer.append(column);
                buffer.append("]: ");
                buffer.append("\"").append(_columnName[column]).append("\" ");
                buffer.append(getSQLTypeName(_sqlType[column]));

                if (_sqlType[column] == Types.DECIMAL ||
                    _sqlType[column] == Types.NUMERIC)
                {
                    buffer.append("(");
                    buffer.append(_precision[column]);
                    buffer.append(",");
                    buffer.append(_scale[column]);
                    buffer.append(")");
                }

                buffer.append(",Width=").append(_width[column]);

                switch (_nullability[column])
                {
                    case ResultSetMetaData.columnNoNulls:
                        buffer.append(",No NULLS");
                        break;

                    case ResultSetMetaData.columnNullable:
                        buffer.append(",Nullable");
                        break;
                }

                if (_columnSchemaName[column] != null)
                {
                    buffer.append(",SchemaName=").append(_columnSchemaName[column]);
                }
                if (_columnTableName[column] != null)
                {
                    buffer.append(",TableTame=").append(_columnTableName[column]);
                }

                buffer.append("\n");
            }

            Dbg.printlnEx(buffer.toString());
        }

        // Caching is the default. Only DONT_CACHE, on a result set the driver reports as
        // scrollable, turns it off.
        boolean cache = true;

        // Determine whether to cache the data ourselves.
        //
        // With DONT_CACHE, forward-only result sets are still cached, because
        // the JDBC driver can't scroll back through them.
        if ((flags & DONT_CACHE) != 0)
        {
            try
            {
                // A forward-only result set can't be revisited by absolute(), so it is cached even
                // with DONT_CACHE. If getType fails, the result set is cached.
                cache = resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY;
            }
            catch (Exception exception)
            {
                // JDBC driver doesn't support getType; cache to be safe.
                cache = true;
            }
        }

        if (!cache)
        {
            String dontCache = getSystemProperty("dontCache");

            if (dontCache != null && dontCache.equals("1"))
            {
                cache = false;
            }
        }

        if (0 != DebugBits && dbgEnabled(DBG_INFO))
        {
            if (cache)
            {
                Dbg.printlnEx("Result set will be cached");
            }
            else
            {
                Dbg.printlnEx("JDBC driver will cache data");
            }
        }

        if (cache)
        {
            // _cachedRows stays null when not caching, and that is what isCaching and the uncached
            // branch of getValueAt test.
            _cachedRows = new Vector(INITIAL_CACHE_CAPACITY);
        }
    }

    /**
     * Get the name corresponding to a JDBC data type. Returns strings that are
     * identical to the names of the constants in java.sql.Types, to allow easy
     * identification of the type.
     *
     * @param type consant from {@link java.sql.Types}
     * @return string corresponding to that type
     */
    public static String getSQLTypeName(final int type)
    {
        switch (type)
        {
            case Types.BIT:
                return "BIT";                // NON-NLS
            case Types.TINYINT:
                return "TINYINT";            // NON-NLS
            case Types.SMALLINT:
                return "SMALLINT";            // NON-NLS
            case Types.INTEGER:
                return "INTEGER";            // NON-NLS
            case Types.BIGINT:
                return "BIGINT";            // NON-NLS
            case Types.FLOAT:
                return "FLOAT";                // NON-NLS
            case Types.REAL:
                return "REAL";                // NON-NLS
            case Types.DOUBLE:
                return "DOUBLE PRECISION";    // NON-NLS
            case Types.NUMERIC:
                return "NUMERIC";            // NON-NLS
            case Types.DECIMAL:
                return "DECIMAL";            // NON-NLS
            case Types.CHAR:
                return "CHAR";                // NON-NLS
            case Types.VARCHAR:
                return "VARCHAR";            // NON-NLS
            case Types.LONGVARCHAR:
                return "LONGVARCHAR";        // NON-NLS
            case Types.DATE:
                return "DATE";                // NON-NLS
            case Types.TIME:
                return "TIME";                // NON-NLS
            case Types.TIMESTAMP:
                return "TIMESTAMP";            // NON-NLS
            case Types.BINARY:
                return "BINARY";            // NON-NLS
            case Types.VARBINARY:
                return "VARBINARY";            // NON-NLS
            case Types.LONGVARBINARY:
                return "LONGVARBINARY";        // NON-NLS
            case Types.NULL:
                return "NULL";                // NON-NLS
            case Types.OTHER:
                return "OTHER";                // NON-NLS
            case Types.JAVA_OBJECT:
                return "JAVA_OBJECT";        // NON-NLS
            case Types.DISTINCT:
                return "DISTINCT";            // NON-NLS
            case Types.STRUCT:
                return "STRUCT";            // NON-NLS
            case Types.ARRAY:
                return "ARRAY";                // NON-NLS
            case Types.BLOB:
                return "BLOB";                // NON-NLS
            case Types.CLOB:
                return "CLOB";                // NON-NLS
            case Types.REF:
                return "REF";                // NON-NLS
            default:
                // Codes not listed give "TYPE_" followed by the number, for example TYPE_-15.
                return "TYPE_" + type;        // NON-NLS
        }
    }

    /**
     * Return the type of database we think we're talking to.
     *
     * @return one of the constants {@link #DB_ASA}, {@link #DB_ASE},
     *     {@link #DB_GENERIC}.
     */
    int getDatabaseType()
    {
        if (_databaseType == DB_UNKNOWN)
        {
            // The type is set to generic before querying, so a failure or a result set without a
            // statement still leaves a settled answer. The product name is therefore looked up at
            // most once.
            _databaseType = DB_GENERIC;

            try
            {
                Statement statement;

                statement = _resultSet.getStatement();

                if (statement != null)
                {
                    DatabaseMetaData metaData = statement.getConnection().getMetaData();
                    String product = metaData.getDatabaseProductName();

                    // Anywhere is matched by substring or by one exact older name, and Enterprise
                    // only by exact names. Any other product stays generic.
                    if (product.indexOf("Adaptive Server Anywhere") != -1 ||    // NON-NLS
                        product.equals("Sybase SQL Anywhere"))                    // NON-NLS
                    {
                        _databaseType = DB_ASA;
                    }
                    else if (product.equals("Sybase SQL Server") ||            // NON-NLS
                             product.equals("Adaptive Server Enterprise"))    // NON-NLS
                    {
                        _databaseType = DB_ASE;
                    }
                }
            }
            catch (SQLException exception)
            {
            }
        }

        return _databaseType;
    }

    /**
     * Given an identifier, apply a quoting so it can be correctly resolved by the
     * server. In general, names are enclosed in double-quotes:
     * <pre>"Table"</pre> If you're talking to Adaptive Server Enterprise,
     * the identifier is left alone.
     *
     * @param identifier Identifier (table name or whatever) to quote.
     * @return same identifier, quoted if the database in question needs it
     *     quoted.
     */
    String quoteIdentifier(String identifier)
    {
        String quoted;

        // For ASE the name goes into the SQL as it is. Everywhere else it is wrapped in double
        // quotes, so Order becomes "Order".
        if (getDatabaseType() == DB_ASE)
        {
            quoted = identifier;
        }
        else
        {
            quoted = "\"" + identifier + "\"";
        }

        return quoted;
    }

    // /////////////////////////////////////////////////////////////////////
    //
    // public methods
    //
    // /////////////////////////////////////////////////////////////////////

    /**
     * Notify the {@code ScrollableResultSet} that the {@code ResultSet} has
     * been closed.
     */
    public void notifyResultSetClosure()
    {
        startLoggingWarnings();

        try
        {
            //
            // If we don't know how many rows are in the table yet, take the
            // number of rows we've cached.
            //
            if (_rowCount == -1 && _cachedRows != null)
            {
                // Once the result set is closed no more rows can arrive, so the cached count
                // becomes the final row count.
                _rowCount = _cachedRows.size();
            }
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Interrupt any caching that's going on.
     */
    void interrupt()
    {
        // The flag is honoured only between columns in cacheOneRow, and getValueAt clears it
        // before doing its own caching.
        _interruptRequested = true;
    }

    /**
     * Return the {@link java.sql.ResultSet} for this
     * {@link ScrollableResultSet}.
     *
     * @return result set
     */
    public ResultSet getJDBCResultSet()
    {
        startLoggingWarnings();

        try
        {
            return _resultSet;
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Set the maximum number of rows to fetch for this result set.
     *
     * @param maxRows max number of rows to fetch
     * @see #getMaxRows
     */
    void setMaxRows(final int maxRows)
    {
        // Unlike the constructor, this rejects negative values rather than treating them as
        // unlimited. Zero stops any further rows from being cached.
        if (maxRows < 0)
        {
            throw new IllegalArgumentException(Integer.toString(maxRows));
        }

        _maxRows = maxRows;
    }

    /**
     * Get the maximum number of rows to fetch for this result set.
     *
     * @return max rows
     * @see #setMaxRows
     */
    int getMaxRows()
    {
        return _maxRows;
    }

    /**
     * Is there any question that an UPDATE, INSERT, or DELETE can be executed
     * against this result set?
     *
     * @return {@code true} if it could conceivably updatable.
     *     {@code false} if it definitely isn't updatable
     */
    boolean isUpdatable()
    {
        boolean updatable;

        try
        {
            // A driver that can't report concurrency is treated as not updatable.
            updatable = (_resultSet.getConcurrency() == ResultSet.CONCUR_UPDATABLE);
        }
        catch (Exception exception)
        {
            // JDBC driver doesn't support getConcurrency.
            updatable = false;
        }

        return updatable;
    }


    /**
     * Destroy anything that might impede garbage collection, like data cached
     * in a vector, or anything that the JDBC {@link java.sql.ResultSet} can
     * reference. This is called when the Java {@link java.sql.ResultSet} whose
     * contents we're viewing, has been closed. At this point,
     * {@link ScrollableResultSet} can't read any of the values because they
     * might have been lost on the server.
     */
    public void destroy()
    {
        removeAllListeners();
        clearMetaDataCache();
        clearDataCache();
        clearWarnings();

        // After this, getValueAt throws IllegalStateException.
        _resultSet = null;
    }

    /**
     * Get the result set's column count.
     *
     * @return column count
     */
    public int getColumnCount()
    {
        int count;

        startLoggingWarnings();

        try
        {
            count = _columnCount;
        }
        finally
        {
            stopLoggingWarnings();
        }

        return count;
    }

    /**
     * Get the result set's row count.
     *
     * @return row count, or -1 if not known (because this result set is
     *     cursor-based)
     */
    public int getRowCount()
    {
        int rowCount;

        startLoggingWarnings();

        try
        {
            rowCount = _rowCount;
        }
        finally
        {
            stopLoggingWarnings();
        }

        return rowCount;
    }

    /**
     * Get a column's name.
     *
     * @param column 0-relative column number
     * @return column name
     */
    public String getColumnName(final int column)
    {
        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            return _columnName[column];
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Get the schema name of a particular column.
     *
     * @param column 0-relative column number
     * @return schema name, or null if none (database doesn't
     *     support them)
     * @throws IllegalArgumentException if {@code column} is
     *     greater than or equal to the column count.
     */
    public String getColumnSchemaName(final int column)
    {
        if (column >= _columnCount)
        {
            throw new IllegalArgumentException("Asked for column " + column +
                ", but only " + _columnCount + " are known");
        }

        return _columnSchemaName[column];
    }

    /**
     * Get a column's table name.
     *
     * @param column 0-relative column number
     * @return table name
     * @throws IllegalArgumentException if {@code column} is
     *     greater than or equal to the column count.
     */
    public String getColumnTableName(final int column)
    {
        if (column >= _columnCount)
        {
            throw new IllegalArgumentException("Asked for column " + column + ". Result set only has " + _columnCount +
                " columns.");
        }

        return _columnTableName[column];
    }

    /**
     * Get a column's label
     *
     * @param column 0-relative column number
     * @return column label
     */
    public String getColumnLabel(final int column)
    {
        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            return _columnLabel[column];
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Get a column's width as reported by the underlying JDBC result set's
     * {@link java.sql.ResultSetMetaData}
     *
     * @param column 0-relative column number
     * @return width
     */
    public int getColumnWidth(final int column)
    {
        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            return _width[column];
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Get the Java class corresponding to a column. The classes are converted
     * from their JDBC types; types without a mapping are reported as
     * "java.lang.Object."
     *
     * @param column 0-relative column number
     * @return Java class corresponding to that column
     */
    public Class getColumnClass(final int column)
    {
        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            return _class[column];
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Get the JDBC type corresponding to a column.
     *
     * @param column 0-relative column number
     * @return JDBC type (constant from java.sql.Types)
     */
    public int getColumnType(final int column)
    {
        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            return _sqlType[column];
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Get the native JDBC type name for a column
     *
     * @param column 0-relative column number
     * @return SQL type name
     */
    String getColumnTypeName(final int column)
    {
        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            return _sqlTypeName[column];
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Is the column an auto-incrementing integer? This comes from
     * {@link java.sql.ResultSetMetaData#isAutoIncrement}.
     *
     * @param column column number (0-relative)
     * @return {@code true} if it is an auto-incrementing integer
     */
    public boolean isColumnAutoIncrement(final int column)
    {
        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            return _autoIncrement[column];
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Is a particular column read-only? The attribute either comes from
     * {@link java.sql.ResultSetMetaData#isReadOnly}, or from SQL queries into
     * the JDBC driver. This is really only of any use when
     * {@link #isUpdatable} returns true.
     *
     * @param column Column number (0-relative)
     * @return {@code true} if read-only, or if there is some confusion
     *     about whether it's read-only (assumed read-only in that case).
     *     {@code false} if not read-only
     */
    public boolean isColumnReadOnly(final int column)
    {
        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            // Read-only status and default values are fetched together on first use, because both
            // need extra server queries.
            if (_readOnly == null)
            {
                cacheMetaDataForEditing();
            }

            return _readOnly[column];
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Get the nullability of an individual column.
     *
     * @param column Column number (0-relative)
     * @return columnNoNulls, columnNullable, or columnNullableUnknown (see
     *     {@link java.sql.ResultSetMetaData} for the values).
     */
    public int getColumnNullability(final int column)
    {
        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            return _nullability[column];
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Is the column part of the result set's primary key? Repeated calls to
     * this function return values cached from the first call.
     *
     * @param column Column number (0-relative)
     * @return true if primary key component
     */
    public boolean isPrimaryKey(int column)
    {
        boolean isPrimaryKey = false;

        startLoggingWarnings();

        try
        {
            // The lookup runs once; the array is reused until clearMetaDataCache resets it.
            if (_isPrimaryKey == null)
            {
                cachePrimaryKeyMetaData();
            }

            isPrimaryKey = _isPrimaryKey[column];

        }
        finally
        {
            stopLoggingWarnings();
        }

        return isPrimaryKey;
    }

    /**
     * Get primary key information for the rows associated with this result set.
     */
    private void cachePrimaryKeyMetaData()
    {
        // This starts as true and turns false as soon as one key column of the table is missing
        // from the result set. With no statement or no columns, it stays true and no column is
        // marked.
        _primaryKeyIncluded = true;

        // Assume not part of primary key
        _isPrimaryKey = new boolean[_columnCount];
        Arrays.fill(_isPrimaryKey, false);
        
        if ( _columnCount > 0)
        {
           // The schema and table of the first column stand for the whole result set.
           String schemaName = _columnSchemaName[0];      
           String tableName  = _columnTableName[0];

           // A SQLException part way through keeps the columns marked so far.
           try
           {
               Statement statement;

               statement = _resultSet.getStatement();

               if (statement != null)
               {

                   DatabaseMetaData metaData = statement.getConnection().getMetaData();
                   ResultSet primaryKeys = metaData.getPrimaryKeys(null, schemaName,
                                                                   tableName);
                   // Scan the primary keys and map into the current result set.
                   while (primaryKeys.next())
                   {
                       // Column 4 of getPrimaryKeys is COLUMN_NAME.
                       String ColumnName = primaryKeys.getString(4);
                       int i;
                       for( i = 0; i < _columnCount; i++)
                       {
                          // Matching ignores case, so ID in the key list marks a column named id.
                          if ( _columnName[i].equalsIgnoreCase(ColumnName))
                          {
                             _isPrimaryKey[i] = true;
                             break;
                          }
                       }
                       // If not found set primary key missing flag to false.
                       if ( i == _columnCount)
                          _primaryKeyIncluded = false;
                   }
               }
           }
           catch (SQLException exception)
           {

           }
        }
    }

    /**
     * Get the default value for a column. Reads it from
     * {@link java.sql.DatabaseMetaData#getColumns} if necessary.
     *
     * @param column 0-relative column number.
     * @return default value, or null if no default value.
     */
    public String getColumnDefaultValue(final int column)
    {
        String value;

        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            if (_defaultValue == null)
            {
                cacheMetaDataForEditing();
            }

            value = _defaultValue[column];
        }
        finally
        {
            stopLoggingWarnings();
        }

        return value;
    }

    /**
     * Cache default values for all the columns, using a DatabaseMetaData query
     * to get get the value. Columns whose value can't be read are left null.
     */
    private void cacheDefaultValues()
    {
        _defaultValue = new String[_columnCount];

        for (int column = 0; column < _columnCount; column++)
        {
            _defaultValue[column] = null;
        }

        try
        {
            DatabaseMetaData metaData;

            Connection connection;

            Statement statement = _resultSet.getStatement();

            if (statement == null)
            {
                // Without a statement there is no connection to ask, so every default stays null.
                return;
            }

            connection = statement.getConnection();
            metaData = connection.getMetaData();

            for (int column = 0; column < _columnCount; column++)
            {
                ResultSet resultSet = null;
                
                try
                {
                    // One metadata query is run per column, matched by schema, table and column
                    // name.
                    resultSet = metaData.getColumns(null,
                                                  _columnSchemaName[column],
                                                  _columnTableName[column],
                                                  _columnName[column]);

                    if (resultSet.next())
                    {
                        // Column 13 of getColumns is COLUMN_DEF.
                        _defaultValue[column] = resultSet.getString(13);

                        if (_defaultValue[column] == null)
                        {
                            // A column with no reported default gets the text "NULL", so null in
                            // _defaultValue means the default couldn't be read at all.
                            _defaultValue[column] = "NULL";
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                catch (SQLException exception)
                {
                    //
                    // No default value to be had for this column
                    //
                    _defaultValue[column] = null;
                }
                finally
                {
                    if (resultSet != null)
                    {
                        resultSet.close();
                        resultSet = null;
                    }
                }
            }
        }
        catch (SQLException exception)
        {
        }
    }

    /**
     * Get the scale of a column
     *
     * @param column 0-relative column number
     * @return scale
     */
    public int getColumnScale(final int column)
    {
        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            return _scale[column];
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Get the precision of a column
     *
     * @param column 0-relative column number
     * @return precision
     */
    public int getColumnPrecision(final int column)
    {
        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            return _precision[column];
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Is the column "binary"? A column is binary if its Java class is
     * <code>byte[]</code>.
     *
     * @param column 0-relative column number.
     * @return {@code true} if binary, {@code false} if not.
     */
    public boolean isColumnBinary(final int column)
    {
        boolean binary;

        startLoggingWarnings();

        try
        {
            if (column >= _columnCount)
            {
                throw new IllegalArgumentException(Integer.toString(column));
            }

            Class colClass = _class[column];


            binary = colClass == byte[].class;
        }
        finally
        {
            stopLoggingWarnings();
        }

        return binary;
    }

    /**
     * Was only part of the result set read in?
     *
     * @return true if only part of the result set was read, false if all of it
     *     was read
     */
    public boolean hasPartialData()
    {
        boolean partial;

        startLoggingWarnings();

        try
        {
            // Either missing rows or values cut at the BLOB/CLOB limits count as partial.
            partial = _hasPartialData || _hasTruncatedDataValues;
        }
        finally
        {
            stopLoggingWarnings();
        }

        return partial;
    }

    /**
     * Update a cached row, or refresh the result set's row if it isn't cached.
     * For a cached row, the current values are re-fetched from the server into
     * {@code newValues} and then stored in the cache. This catches cases
     * where  we've executed something like
     * <pre>UPDATE table SET time_field=getdate() WHERE primary_key=1</pre>.
     *
     * @param connection connection, for doing the update
     * @param schemaName name of the schema containing the table
     * @param tableName name of the source table
     * @param row row in the database
     * @param newValues new values to set. May not be null.
     * @return true if the row was re-read from the database
     */
    boolean updateCachedRow(Connection connection, String schemaName,
                            String tableName, int row, Object[] newValues)
    {
        boolean refetched = false;

        if (_cachedRows != null && _cachedRows.size() > row)
        {
            // When the row is found again, refetchRow overwrites newValues in place. The cache
            // then receives the server's current values, or the caller's own values if the refetch
            // fails.
            refetched = refetchRow(connection, schemaName, tableName, newValues);
            List cachedRow = (ArrayList) _cachedRows.get(row);

            //
            // Stuff the new values into the cache.
            //
            for (int column = 0, columns = newValues.length; column < columns; column++)
            {
                // The cached row has _columnCount entries. A newValues array shorter than that
                // leaves later columns as they were, and a longer one makes set throw
                // IndexOutOfBoundsException.
                cachedRow.set(column, newValues[column]);
            }
        }
        else
        {
            try
            {
                //
                // Updating something we haven't read from the database - do a
                // refresh
                //
                _resultSet.absolute(row + 1);
                // An uncached row is refreshed in the driver instead, at absolute(row + 1) because
                // JDBC rows are 1-relative. A SQLException gives false.
                _resultSet.refreshRow();
                refetched = true;
            }
            catch (SQLException exception)
            {
            }
        }

        return refetched;
    }

    /**
     * Append a new row, given an array of objects, one for each column. This
     * doesn't actually go to the database -- at least not via this code.
     *
     * @param objects Objects to set in the new row.
     * @return zero-relative row index for the added row.
     */
    int addRowToCache(Object[] objects)
    {
        //
        // this guy needs an array that's the length of the column count.
        // Otherwise, we're in trouble.
        //
        if (objects == null || objects.length != _columnCount)
        {
            throw new IllegalArgumentException();
        }

        // The new row's index is the cache size before adding, so with 10 rows cached the new row
        // is 10.
        int row = _cachedRows.size();
        int column;
        // The values are copied into a fresh list, so later changes to the objects array don't
        // alter the cache, although the elements themselves are shared.
        ArrayList rowList = new ArrayList(_columnCount);

        for (column = 0; column < _columnCount; column++)
        {
            rowList.add(objects[column]);
        }

        _cachedRows.add(rowList);

        //
        // Only if the row count is known should we add to it.
        //
        if (_rowCount != -1)
            _rowCount++;

        return row;
    }

    /**
     * Remove a row from the cache.
     *
     * @param row zero-relative row to remove
     */
    void removeRowFromCache(int row)
    {
        if (row < 0)
        {
            throw new IllegalArgumentException();
        }

        if (_cachedRows != null)
        {
            // Later rows shift down by one, so their indexes change.
            _cachedRows.remove(row);

            //
            // Only if the row count is known should we subtract from it.
            //
            if (_rowCount != -1)
                _rowCount--;
        }
    }

    /**
     * Refresh a row from its underlying table. This will only work if we cache,
     * don't do per-row determination, if the column and row contain all the
     * primary keys, etc.
     *
     * @param connection Connection to fetch the row with
     * @param schemaName name name of the schema containing the table
     * @param tableName name of the table to fetch the row from
     * @param row row to update. Values taken from this row.
     * @return true if the update succeeded, false if not
     */
    private boolean refetchRow(Connection connection, String schemaName,
                               String tableName, Object[] row)
    {
        boolean fetched = false;

        //
        // Recache the primary key info if necessary, then make sure that
        // there's actually something there.
        //
        if (_isPrimaryKey == null)
        {
            cachePrimaryKeyMetaData();
        }

        boolean havePrimaryKey = _primaryKeyIncluded;
        int column;

        if (havePrimaryKey)
        {
            // _primaryKeyIncluded stays true when the table reported no key columns at all, so at
            // least one column must actually be marked as a key before a query is built.
            havePrimaryKey = false;

            for (column = 0; column < _isPrimaryKey.length; column++)
            {
                if (_isPrimaryKey[column])
                {
                    havePrimaryKey = true;
                    break;
                }
            }
        }

        if (havePrimaryKey)
        {
            // This builds, for example, SELECT "a","b" FROM "s"."t" WHERE "id"=? AND "k" IS NULL,
            // with quoting as done by quoteIdentifier.
            StringBuffer query = new StringBuffer(256);
            PreparedStatement prepared;
            ResultSet resultSet;
            int parameter;
            boolean first = false;

            query.append("SELECT ");

            for (column = 0; column < _columnCount; column++)
            {
                if (first)
                {
                    query.append(",");
                }

                query.append(quoteIdentifier(_columnName[column]));
                first = true;
            }

            query.append(" FROM ");

            if (schemaName != null && schemaName.length() != 0)
            {
                query.append(quoteIdentifier(schemaName));
                query.append(".");
            }

            query.append(quoteIdentifier(tableName));

            first = false;

            for (column = 0; column < _columnCount; column++)
            {
                if (_isPrimaryKey[column])
                {
                    if (first)
                    {
                        query.append(" AND ");
                    }
                    else
                    {
                        query.append(" WHERE ");
                    }

                    query.append(quoteIdentifier(_columnName[column]));

                    // A null key value can't be matched with =, so it becomes IS NULL and takes no
                    // parameter.
                    if (row[column] != null)
                    {
                        query.append("=?");
                    }
                    else
                    {
                        query.append(" IS NULL");
                    }
                    first = true;
                }
            }

            try
            {
                prepared = connection.prepareStatement(query.toString());
                // The parameter index advances only for non-null key values, so the indexes follow
                // the ? marks in query order. Keys id=7, k=null and n=3 bind parameters 1 and 2.
                parameter = 1;

                //
                // Load up the query with the current row's values
                //
                for (column = 0; column < _columnCount; column++)
                {
                    if (_isPrimaryKey[column])
                    {
                        Object value = row[column];

                        //
                        // Yeah, typed buffers would be nice
                        //
                        if (value != null)
                        {
                            if (value instanceof Boolean)
                            {
                                prepared.setBoolean(parameter, ((Boolean) value).booleanValue());
                            }
                            else if (value instanceof Integer)
                            {
                                prepared.setInt(parameter, ((Integer) value).intValue());
                            }
                            else
                            {
                                // Values other than Boolean and Integer are bound as their
                                // toString() text, with surrounding blanks trimmed.
                                prepared.setString(parameter, value.toString().trim());
                            }
                            parameter++;
                        }
                    }
                }

                //
                // Now grab the current version of the row
                //
                resultSet = prepared.executeQuery();
                // Only the first matching row is used. If none matches, row keeps the values
                // passed in and false is returned.
                fetched = resultSet.next();

                if (fetched)
                {
                    for (column = 0; column < _columnCount; column++)
                    {
                        Object value = getResultSetValue(resultSet, column, _sqlType[column]);

                        // BLOB/CLOB representations need to be read in.
                        if (value instanceof InputStream)
                        {
                            value = blobToArray((InputStream) value, _maxBlobReadBytes);
                            _hasTruncatedDataValues = true;
                        }
                        else if (value instanceof Reader)
                        {
                            value = readerToString((Reader) value);
                        }
                        else if (value instanceof Clob)
                        {
                            Clob lob = (Clob) value;

                            // With a limit of zero, the whole CLOB length is read.
                            value = lob.getSubString(1, _maxClobReadChars == 0 ? (int) lob.length() : _maxClobReadChars);
                        }
                        row[column] = value;
                    }
                }

                resultSet.close();
                prepared.close();
            }
            catch (Exception exception)
            {
                // Any failure, including one while binding parameters, is reported to the
                // listeners and yields false.
                fetched = false;
                fireExceptionEvent(exception);
            }
        }

        return fetched;
    }

    /**
     * Get the value at a particular row/column combination.
     * <p>
     * Note that if we're not caching the data, this method will return the
     * value retrieved from the server at that place in time.
     *
     * @param row Row to get the data for
     * @param column column to get the data for
     * @return the value, or null if it couldn't be read from the server
     * @see #rowExists
     */
    public Object getValueAt(int row, int column)
    {
        // After destroy(), the result set is null and every cell read fails here.
        if (_resultSet == null)
        {
            throw new IllegalStateException();
        }

        Object value = null;

        startLoggingWarnings();

        try
        {
            if (_cachedRows != null)
            {
                //
                // Fetch rows until we reach the desired row. This may require
                // that we flush the interrupt request boolean.
                //
                if (_rowCount == -1)
                {
                    if (row >= _cachedRows.size())
                    {
                        // The interrupt flag is cleared first so that an earlier interrupt doesn't
                        // stop this read. Rows are cached up to row + 1 so that index row exists
                        // if the result set is long enough.
                        _interruptRequested = false;
                        cacheRows(row + 1);

                        //
                        // cacheRows may have changed _rowCount
                        //
                        if (row >= _cachedRows.size())
                        {
                            // The row is still missing, so the result set ended or caching stopped
                            // before it. The cached size becomes the final row count, and later
                            // requests stop reading ahead because the count is no longer -1.
                            _rowCount = _cachedRows.size();
                        }
                    }
                }

                // In caching mode this NoSuchElementException is not caught here and reaches the
                // caller, unlike in the uncached branch below.
                if (row >= _cachedRows.size())
                {
                    if ((0 != DebugBits) && dbgEnabled(DBG_BOUNDARIES))
                    {
                        Dbg.printlnEx("Attempt to read outside result set, row " + row + ", column " + column);
                    }

                    throw new NoSuchElementException();
                }

                //
                // Okay, it's in the existing range. Return it from the
                // cache.
                //
                else if (_columnCount <= column)
                {
                    throw new NoSuchElementException();
                }
                else
                {
                    value = ((ArrayList) _cachedRows.get(row)).get(column);
                }
            }
            else
            {
                //
                // Okay, so we're not caching.
                //
                // If we've gotten a row count, then see if the user has asked
                // for a row that exceeds the range that we know about. If so,
                // throw a NoSuchElementException.
                //
                // If the row count is not known, then try to position on the
                // row in the underlying result set -- if it fails, update the
                // local row count, and throw a NoSuchElementException.
                //
                // Any exception is reported to the listeners and null is
                // returned.
                //
                try
                {
                    // Every exception thrown in this block is caught below, including the
                    // NoSuchElementException raised for an out-of-range row. So without a cache, a
                    // row past the end returns null and sends a listener event rather than
                    // throwing.
                    if (_rowCount != -1 && row >= _rowCount)
                    {
                        if ((0 != DebugBits) &&
                            (dbgEnabled(DBG_BOUNDARIES)))
                        {
                            Dbg.printlnEx("Attempt to read outside " + "result set, row " + row + ", column " + column);
                        }

                        throw new NoSuchElementException(Integer.toString(row));
                    }

                    else

                    //
                    // Row count not known, or row within it. Use the
                    // ResultSet's absolute positioning.
                    //
                    {
                        // JDBC rows are 1-relative, so 0-relative row 5 is absolute(6). A false
                        // return means there is no such row.
                        if (!_resultSet.absolute(row + 1))
                        {
                            //
                            // No such row - that's how we detect EOF.
                            //
                            if (_rowCount == -1 || _rowCount > row + 1)
                            {
                                // This shrinks the known count to row; for example, a failed
                                // absolute(6) for row 5 records 5 rows. A known count of row + 1
                                // or less is kept as it is.
                                _rowCount = row;
                            }

                            throw new NoSuchElementException();
                        }

                        //
                        // Fetch the value and convert it to the Java object
                        // corresponding to this column.
                        //
                        value = getResultSetValue(_resultSet, column, _sqlType[column]);
                    }
                }
                catch (Exception exception)
                {
                    value = null;
                    fireExceptionEvent(exception);
                }
            }
        }
        finally
        {
            stopLoggingWarnings();
        }

        return value;
    }

    /**
     * See whether the primary key is included. {@link ResultSetTable} and its
     * subclasses need to know stuff like primary key information for updating
     * cached rows. The answer is computed once and then reused.
     *
     * @param connection Connection to the database
     * @param schemaName name of the schema
     * @param tableName table name to obtain keys for. Usually the table which
     *     supplied the results for this ResultSet. You can only obtain keys
     *     for a single table.
     *
     * @return {@code true} if all primary keys are included.
     */
    boolean allPrimaryKeysIncluded(Connection connection, String schemaName, String tableName)
    {
        if (connection == null)
        {
            throw new IllegalArgumentException("null connection not allowed");
        }

        if (tableName == null || tableName.length() == 0)
        {
            throw new IllegalArgumentException("null or empty table not allowed");
        }

        //
        // See if we've cached primary key info for this table yet. If not,
        // cache it.
        //
        if (!_primaryKeyChecked)
        {
            // The answer is computed on the first call only. Later calls return it whatever
            // connection, schema or table they pass.
            _primaryKeyIncluded = true;

            try
            {
                DatabaseMetaData metaData = connection.getMetaData();

                ResultSet keys = metaData.getPrimaryKeys(null, schemaName,
                                                         tableName);

                while (keys.next())
                {
                    // Column 4 of getPrimaryKeys is COLUMN_NAME, matched ignoring case.
                    String key = keys.getString(4);
                    int column;
                    int columns;

                    for (column = 0, columns = _columnCount; column < columns; column++)
                    {
                        if (_columnName[column].equalsIgnoreCase(key))
                        {
                            break;
                        }
                    }

                    //
                    // If we didn't find it, the primary key stuff didn't work,
                    // so it's time to give up.
                    //
                    if (column == columns)
                    {
                        _primaryKeyIncluded = false;
                        break;
                    }
                }
            }

            //
            // If there's any kind of exception (like feature not supported),
            // then we just assume primary keys aren't included.
            catch (SQLException exception)
            {
                _primaryKeyIncluded = false;
            }

            // This flag is set even after a failure, so a failed lookup is not retried.
            _primaryKeyChecked = true;
        }

        return _primaryKeyIncluded;
    }

    //
    // Nesting depth of warning logging, and the last warning seen.
    //
    private int _logWarnings;
    /**
     * This holds the latest warning recorded during the current outermost call.
     */
    private SQLWarning _lastWarning = null;

    /**
     * Proxies into {@link java.sql.ResultSet#next}
     *
     * @return {@code true} if it moved forward
     * @throws SQLException if anything blew up inside the JDBC driver
     */
    public boolean next() throws SQLException
    {
        boolean moved;

        try
        {
            startLoggingWarnings();
            // Driver warnings are cleared before moving, so getWarnings afterwards reports only
            // this fetch.
            _resultSet.clearWarnings();

            moved = _resultSet.next();

            if (moved)
            {
                SQLWarning warning = _resultSet.getWarnings();

                if (warning != null)
                {
                    if ((0 != DebugBits) &&
                        (dbgEnabled(DBG_INFO)))
                    {
                        Dbg.printlnEx(warning, "Got warning fetching row");
                    }

                    setWarning(warning);
                }
            }
            else
            {
                // Running off the end means every row has been fetched, so the data is no longer
                // partial.
                _hasPartialData = false;

                //
                // If we hit EOF (as we just did), and the row count hasn't
                // been set, set it now. The size of the cached rows is a
                // good indication of how many rows we've fetched.
                //
                if (_rowCount == -1 && _cachedRows != null)
                {
                    _rowCount = _cachedRows.size();
                }

                if ((0 != DebugBits) && dbgEnabled(DBG_INFO))
                {
                    Dbg.printlnEx("Reached end of result set");
                }
            }
        }
        finally
        {
            stopLoggingWarnings();
        }

        return moved;
    }

    /**
     * Sets the {@code _lastWarning} field so it has the warning.
     *
     * @param warning the warning to stuff in the field
     */
    private void setWarning(SQLWarning warning)
    {
        // Only the most recent warning is kept; an earlier one is replaced, not chained.
        _lastWarning = warning;
    }

    /**
     * Clear any warnings encountered while fetching data.
     */
    public void clearWarnings()
    {
        _lastWarning = null;
    }

    /**
     * Get any warnings returned while fetching rows.
     *
     * @return warning, or null if no warning
     */
    public SQLWarning getWarnings()
    {
        return _lastWarning;
    }

    /**
     * Start logging warnings. This is important because methods might be
     * nested and a called method might reset the warning list, accidentally
     * erasing some that haven't yet been gotten.
     */
    private void startLoggingWarnings()
    {
        // Only the outermost call clears warnings. getValueAt enters at depth 1 and clears, while
        // cacheRows, nested inside it, runs at depth 2 and keeps any warning set so far. That
        // warning survives until the outer call returns and its caller reads it.
        _logWarnings++;

        if (_logWarnings == 1)
        {
            clearWarnings();
        }
    }

    /**
     * Stop logging warnings.
     */
    private void stopLoggingWarnings()
    {
        // Every start must be paired with a stop in a finally block. An unbalanced count would
        // keep the depth above zero, and no later call would clear warnings again.
        _logWarnings--;
    }

    /**
     * Cache some rows.
     *
     * @param maxRows Number of rows the cache should hold afterwards, limited
     *     by the maximum row count. Reading stops early at the end of the
     *     result set or on an error.
     */
    public void cacheRows(final int maxRows)
    {
        int row = 0;    // The row we're reading
        boolean eof = false;

        startLoggingWarnings();

        try
        {
            // Reading never goes past _maxRows. Asking for 5000 rows under the default limit of
            // 1000 stops at 1000.
            int maximum = maxRows > _maxRows ? _maxRows : maxRows;

            //
            // Skip reading rows if the total has been read already
            //
            if (_rowCount == -1 || maximum <= _rowCount)
            {
                // Reading resumes at the current cache size, so rows already cached are never
                // fetched twice.
                row = _cachedRows.size();

                while (row < maximum)
                {
                    try
                    {
                        // Warnings are cleared before each next() so that each recorded warning
                        // belongs to the fetch that raised it.
                        _resultSet.clearWarnings();

                        eof = !_resultSet.next();

                        SQLWarning warning = _resultSet.getWarnings();

                        if (warning != null)
                        {
                            setWarning(warning);
                        }

                        if (eof)
                        {
                            //
                            // We reached eof, so the row count is what
                            // we've cached.
                            //
                            _rowCount = _cachedRows.size();

                            if ((0 != DebugBits) && dbgEnabled(DBG_INFO))
                            {
                                Dbg.printlnEx("Reached end of result set, " + "read " + _rowCount + " rows");
                            }

                            break;
                        }
                        else
                        {
                            // Only count the row if it really made it into
                            // the cache
                            if (cacheCurrentRow())
                                row++;
                        }
                    }
                    catch (Exception exc)
                    {
                        // If there is an Error during the caching set _rowCount
                        //  to prevent retry on the cache operation. This ultimately avoids
                        //  overwhelming the environment with Exceptions
                        fireExceptionEvent(exc);
                        _rowCount = _cachedRows.size();
                        break;
                    }
                }
            }
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Copy the current row from the JDBC {@link java.sql.ResultSet} into the
     * result set cache.
     *
     * @return {@code true} if it succeeded, {@code false} if the caller
     *     interrupted the operation (or something else messed up).
     */
    boolean cacheCurrentRow() throws OutOfMemoryException
    {
        // The row is added to the cache only when every column was read. An aborted row marks the
        // data as partial, because the result set has already moved past a row that the cache
        // lacks.
        boolean succeeded;

        try
        {
            ArrayList row = cacheOneRow();
            _cachedRows.add(row);
            succeeded = true;
        }
        catch (CachingAbortedException exception)
        {
            _hasPartialData = true;
            succeeded = false;
        }

        return succeeded;
    }

    /**
     * See whether we're running low on memory. This checks memory available
     * versus max memory and indicates out-of-memory if there is less than 6MB
     * more memory available.
     *
     * @return true if we're low on memory, false if not
     */
    private boolean isLowOnMemory()
    {
        boolean lowMemory = false;
        // The heap counts as full only once it has grown to its maximum (totalMemory ==
        // maxMemory), because below that the JVM can still expand it. At that point, fewer than 6
        // << 20 = 6,291,456 free bytes counts as low.
        Runtime runtime = Runtime.getRuntime();

        //
        // Check for very low memory - if there isn't very much left, consider
        // all available memory used.
        //
        if (runtime.totalMemory() == runtime.maxMemory())
        {
            // 6 Meg
            if (runtime.freeMemory() < (6 << 20))
            {
                lowMemory = true;

            }
        }
        return lowMemory;
    }

    /**
     * Cache one row from the current JDBC {@link java.sql.ResultSet}. This is
     * split out from {@link #cacheCurrentRow} so that we can catch an
     * {@link OutOfMemoryError} while the row is read.
     *
     * @return the row we just read
     * @throws CachingAbortedException if the user interrupted the caching, or
     *     a value couldn't be read
     * @throws OutOfMemoryException if there's not enough memory to read in one
     *     row
     */
    private ArrayList cacheOneRow()
        throws CachingAbortedException,
               OutOfMemoryException
    {
        ArrayList row = null;
        Object value;
        int column;
        boolean abort = false;

        // Memory is checked once per row before any value is read. A garbage collection gets one
        // chance to free space before the row is refused with an OutOfMemoryException.
        if (isLowOnMemory())
        {
            //
            // Try to free up memory
            //
            System.gc();

            if (isLowOnMemory())
            {
                OutOfMemoryException exception = new OutOfMemoryException();
                fireExceptionEvent(exception);
                throw exception;
            }
        }

        try
        {
            row = new ArrayList(_columnCount);

            for (column = 0; column < _columnCount; column++)
            {
                //
                // Look for interruptions. Note that we do this before we care
                // what's in the buffer for this row.
                //
                if (_interruptRequested)
                {
                    // This is checked before each column, so an interrupt discards a partly read
                    // row rather than caching it with missing columns.
                    abort = true;
                    break;
                }

                try
                {
                    value = getResultSetValue(_resultSet, column, _sqlType[column]);

                    //
                    // BLOB/CLOB representations need to be read in. Only
                    // read in so much of them.
                    //
                    if (value instanceof InputStream)
                    {
                        value = blobToArray((InputStream) value, _maxBlobReadBytes);
                        _hasTruncatedDataValues = true;
                    }
                    else if (value instanceof Reader)
                    {
                        value = readerToString((Reader) value);
                    }
                    else if (value instanceof Clob)
                    {
                        Clob lob = (Clob) value;

                        value = lob.getSubString(1, _maxClobReadChars == 0 ? (int) lob.length() : _maxClobReadChars);
                    }

                    row.add(value);
                }
                catch (Exception exception)
                {
                    //
                    // Report the problem and give up on this row.
                    //
                    fireExceptionEvent(exception);
                    // One unreadable value drops the whole row, so every cached row holds exactly
                    // _columnCount values.
                    abort = true;
                    break;
                }
            }
        }
        catch (OutOfMemoryError error)
        {
            // OutOfMemoryError is an Error, not an Exception, so the per-value catch above never
            // sees it. The partial row is released before the event is fired and the
            // OutOfMemoryException is thrown.
            System.gc();

            if (row != null)
            {
                row.clear();
                row = null;
            }

            //
            // Report an OutOfMemoryException to the listeners and throw it.
            //
            OutOfMemoryException exception = new OutOfMemoryException();
            fireExceptionEvent(exception);
            throw exception;
        }

        if (abort)
        {
            // cacheCurrentRow turns this into a false return and marks the data as partial.
            throw new CachingAbortedException();
        }
        return row;
    }

    /**
     * This reads a character stream into a String of at most _maxClobReadChars characters, where
     * zero means no limit. It sets _hasTruncatedDataValues when characters are still waiting past
     * the limit.
     */
    private String readerToString(Reader reader) throws IOException
    {
        int bufferSize = 8192;
        int maxChars = _maxClobReadChars == 0 ? Integer.MAX_VALUE : _maxClobReadChars;

        char contents[] = new char[bufferSize];

        StringBuffer buffer = new StringBuffer();

        int readCount = bufferSize;
        int charsRead;

        while (true)
        {
            // don't read too much, maybe
            if (readCount + buffer.length() > maxChars)
            {
                // The last read is shrunk so that the total lands exactly on the limit. With a
                // limit of 32 and an empty buffer, the first read asks for 32 characters, not
                // 8192.
                readCount = maxChars - buffer.length();
            }

            charsRead = reader.read(contents, 0, readCount);

            // -1 marks the end of the stream, so a stream shorter than the limit returns
            // everything it held.
            if (charsRead == -1)
            {
                break; // done
            }

            buffer.append(contents, 0, charsRead);

            // Stop once the limit is reached; if there's still more to read,
            // the data was truncated.
            if (buffer.length() == maxChars)
            {
                // ready() reports only whether more input can be read without blocking, so
                // truncation is flagged when further characters are immediately available.
                if (reader.ready())
                {
                    _hasTruncatedDataValues = true;
                }
                break;
            }
        }

        return buffer.toString();
    }

    /**
     * See if that's a row in the cache. Always false if we aren't caching.
     *
     * @param row zero-relative row
     * @return true exists (assume no other background process is changing it)
     */
    public boolean rowExists(int row)
    {
        boolean valid = false;

        startLoggingWarnings();

        try
        {
            if (_cachedRows != null)
            {
                if (row >= _cachedRows.size())
                {
                    // Asking about a row past the cache reads ahead until the row exists or the
                    // result set ends. Without caching, the answer is always false.
                    cacheRows(row + 1);
                }

                valid = row < _cachedRows.size();
            }
        }
        finally
        {
            stopLoggingWarnings();
        }

        return valid;
    }

    /**
     * Read data from an input stream into an array of bytes, such that the
     * array is limited to a maximum number of bytes. Use this to limit the size of
     * potentially unlimited column sizes.
     *
     * @param stream InputStream containing the BLOB
     * @param maxBytes maximum bytes to read. Zero says, "read them all."
     * @return array of at most maxBytes bytes.
     */
    static byte[] blobToArray(InputStream stream, int maxBytes)
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int read;

        if (maxBytes == 0)
        {
            maxBytes = Integer.MAX_VALUE;
        }

        try
        {
            while ((read = stream.read()) != -1)
            {
                buffer.write(read);

                if (buffer.size() == maxBytes)
                {
                    break;
                }
            }

            stream.close();
        }

        catch (IOException exception)
        {
        }

        if ((0 != DebugBits) && dbgEnabled(DBG_INFO))
        {
            Dbg.printlnEx("Returned array of " + buffer.size() + " bytes, " + "maximum size was " + maxBytes);
        }

        return buffer.toByteArray();
    }

    /**
     * Get the Java value corresponding to some column of the
     * {@link java.sql.ResultSet}. This pretend to be a second
     * {@link java.sql.ResultSet#getObject} method, in the fact that it
     * converts JDBC types to Java types, for our caching ResultSet.
     *
     * @param resultSet result set from which to get the value
     * @param column 0-relative column number to get
     * @param columnType type of the column (cached early on when we got the
     *     result set's metadata).
     * @return Object value
     */
    private Object getResultSetValue(ResultSet resultSet, int column,
                                     int columnType) throws Exception
    {
        Object value;

        try
        {
            // Driver warnings are cleared first so that the finally block records only warnings
            // raised by this one read.
            resultSet.clearWarnings();

            switch (columnType)
            {
                case Types.BIT:
                    value = new Boolean(resultSet.getBoolean(column + 1));
                    break;

                case Types.CHAR:
                case Types.VARCHAR:
                    value = resultSet.getString(column + 1);
                    break;

                case Types.INTEGER:
                    // _isSigned comes from ResultSetMetaData.isSigned, or is true when the driver
                    // couldn't answer.
                    if (_isSigned[column]) // supposed to be
                    {
                        value = new Integer(resultSet.getInt(column + 1));
                    }
                    else
                    {
                        // Unsigned INTEGER values reach 4294967295, which is beyond int, so they
                        // are read as Long.
                        value = new Long(resultSet.getLong(column + 1));
                    }
                    break;

                case Types.TINYINT:
                    //
                    // TINYINT is treated as unsigned.
                    //
                    int resultInt = resultSet.getInt(column + 1);

                    if (resultInt < 0)
                    {
                        // TINYINT is read as unsigned. A driver that hands back the signed byte -1
                        // gives 255, -128 gives 128, and values from 0 to 255 pass through
                        // unchanged.
                        resultInt += 256;
                    }
                    value = new Integer(resultInt);
                    break;

                case Types.SMALLINT:
                    if (_isSigned[column]) // supposed to be
                    {
                        value = new Short(resultSet.getShort(column + 1));
                    }
                    else
                    {
                        // Unsigned SMALLINT values reach 65535, which is beyond short, so they are
                        // read as Integer.
                        value = new Integer(resultSet.getInt(column + 1));
                    }
                    break;

                case Types.BIGINT:
                    if (_isSigned[column]) // supposed to be
                    {
                        value = new Long(resultSet.getLong(column + 1));
                    }
                    else
                    {
                        // Unsigned BIGINT values can exceed Long.MAX_VALUE, so they are read as
                        // BigDecimal.
                        value = resultSet.getBigDecimal(column + 1);
                    }
                    break;

                case Types.REAL:
                    value = new Float(resultSet.getFloat(column + 1));
                    break;

                case Types.FLOAT:
                case Types.DOUBLE:
                    value = new Double(resultSet.getDouble(column + 1));
                    break;

                case Types.NUMERIC: // BigDecimal is perfect
                case Types.DECIMAL:
                    //
                    // If getBigDecimal fails, fall back to getObject, then
                    // to getString.
                    //
                    try
                    {
                        value = resultSet.getBigDecimal(column + 1);
                    }
                    catch (Exception exception)
                    {
                        try
                        {
                            value = resultSet.getObject(column + 1);
                        }
                        catch (Exception exception2)
                        {
                            value = resultSet.getString(column + 1);
                        }
                    }
                    break;

                case Types.BINARY:
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                    try
                    {
                        Blob blob = resultSet.getBlob(column + 1);

                        if (blob != null)
                        {
                            long size = blob.length();

                            // Only the first _maxBlobReadBytes bytes are fetched, and zero means
                            // all. A 1000-byte value under the default limit of 32 fetches 32
                            // bytes. Blob positions start at 1.
                            if (_maxBlobReadBytes != 0 &&
                                size > _maxBlobReadBytes)
                            {
                                size = _maxBlobReadBytes;
                            }

                            byte[] bytes = blob.getBytes(1, (int) size);

                            // The bytes are wrapped as a stream so that callers handle them the
                            // same way as a driver stream from getBinaryStream, through
                            // blobToArray.
                            value = new ByteArrayInputStream(bytes);
                        }
                        else
                        {
                            value = null;
                        }
                    }
                    catch (UnsupportedOperationException exception)
                    {
                        // Driver doesn't support getBlob here; use the
                        // binary stream instead
                        value = resultSet.getBinaryStream(column + 1);
                    }
                    break;

                case Types.TIME:
                    value = resultSet.getTime(column + 1);
                    break;

                case Types.DATE:
                    value = resultSet.getDate(column + 1);
                    break;

                case Types.TIMESTAMP:
                    value = resultSet.getTimestamp(column + 1);
                    break;

                // The Reader returned here is turned into a String by the callers through
                // readerToString, which applies the character limit.
                case Types.LONGVARCHAR:
                    //
                    // Long text is read as a character stream.
                    //
                    value = resultSet.getCharacterStream(column + 1);
                    break;

                // No column value is read for JAVA_OBJECT, which is why the wasNull check below
                // skips this type. The cell always shows the bundle's "JavaObject" text.
                case Types.JAVA_OBJECT:
                    //
                    // Java objects are shown as a placeholder text.
                    //
                    value = ResultSetTableResourcesBase.getBundle().get("JavaObject");
                    break;

                default:
                    value = resultSet.getObject(column + 1);
            }

            //
            // At this point, check for a null value. The JDBC-to-Java type
            // converters don't generally handle null strings or null [whatever]
            // objects.
            //
            if (columnType != Types.JAVA_OBJECT)
            {
                // Primitive getters such as getInt return 0 or false for SQL NULL, so wasNull is
                // what tells a real zero from NULL.
                if (resultSet.wasNull())
                {
                    value = null;
                }
            }
        }
        finally
        {
            // A new warning replaces any earlier one in _lastWarning. An exception from the read
            // still propagates after the warning is recorded.
            SQLWarning warning = resultSet.getWarnings();

            if (warning != null)
            {
                if ((0 != DebugBits) && (dbgEnabled(DBG_INFO)))
                {
                    Dbg.printlnEx(warning.toString());
                }
                setWarning(warning);
            }
        }

        return value;
    }

    /**
     * Cache the result set's metadata. This includes column names, classes,
     * types, precisions, etc.
     */
    private void cacheMetaData()
    {
        _rowCount =- 1;

        try
        {
            ResultSetMetaData metadata = _resultSet.getMetaData();

            _columnCount = metadata.getColumnCount();

            cacheColumnClasses(metadata);
            cacheColumnNames(metadata);
        }
        catch (SQLException exception)
        {
            //
            // Forget whatever metadata we have and report the problem.
            //
            clearMetaDataCache();
            // During construction no listener can be registered yet, so this event reaches nobody.
            // The failure shows only as a column count of zero, which makes every column accessor
            // throw IllegalArgumentException.
            fireExceptionEvent(exception);
        }
    }

    /**
     * Cache the metadata associated with making a cell editable.
     */
    private void cacheMetaDataForEditing()
    {
        try
        {
            cacheReadOnly(_resultSet.getMetaData());
            cacheDefaultValues();

            if ((0 != DebugBits) && dbgEnabled(DBG_INFO))
            {
                StringBuffer buffer = new StringBuffer(512);

                buffer.append("Result set meta data for editing:\n");

                for (int column = 0; column < _columnCount; column++)
                {
                    buffer.append("  [");
                    buffer.append(column);
                    buffer.append("]: ");
                    buffer.append("\"").append(_columnName[column]).append("\" ");

                    if (_defaultValue[column] != null)
                    {
                        buffer.append("DefaultValue=").append(_defaultValue[column]);
                    }

                    buffer.append(",readOnly=").append(_readOnly[column]);
                    buffer.append("\n");
                }

                Dbg.printlnEx(buffer.toString());
            }
        }
        catch (SQLException exception)
        {
            // If the metadata can't be read at all, every column is treated as read-only with a
            // "NULL" default.
            _readOnly = new boolean[_columnCount];
            Arrays.fill(_readOnly, true);

            _defaultValue = new String[_columnCount];
            Arrays.fill(_defaultValue, "NULL");
        }
    }

    /**
     * Copy column information out of the {@link java.sql.ResultSet}. This
     * doesn't copy column names -- that's done in {@link #cacheColumnNames}.
     *
     * @param metadata Metadata from the result set.
     */
    private void cacheColumnClasses(ResultSetMetaData metadata)
    {
        int column;

        // Drivers whose metadata class name contains ".tds." after its first character get the
        // generic names from getSQLTypeName instead of their own type names.
        boolean isJDBCDriver = metadata.getClass().getName().indexOf(".tds.") > 0;

        _width = new int[_columnCount];
        _scale = new int[_columnCount];
        _precision = new int[_columnCount];
        _class = new Class[_columnCount];
        _sqlType = new int[_columnCount];
        _isSigned = new boolean[_columnCount];
        _sqlTypeName = new String[_columnCount];
        _nullability = new int[_columnCount];
        _autoIncrement = new boolean[_columnCount];

        for (column = 0; column < _columnCount; column++)
        {
            int columnType;
            boolean isSigned;

            try
            {
                columnType = metadata.getColumnType(column + 1);
                isSigned = metadata.isSigned(column + 1);
            }
            catch (SQLException exception)
            {
                // If the type can't be read, the column is handled as signed CHAR text.
                columnType = Types.CHAR;
                isSigned = true;
            }

            _sqlType[column] = columnType;
            _isSigned[column] = isSigned;

            //
            // For ".tds." drivers, use the generic JDBC type name instead of
            // the driver's own type name.
            //
            try
            {
                if (isJDBCDriver)
                {
                    _sqlTypeName[column] = getSQLTypeName(columnType);
                }
                else
                {
                    _sqlTypeName[column] = metadata.getColumnTypeName(column +1);
                }
            }
            catch (SQLException exception)
            {
                _sqlTypeName[column] = null;
            }

            _class[column] = convertSQLTypeToJavaType(columnType);

            if (_class[column] == null)
            {
                // Types without a mapping, such as ARRAY or BLOB, are reported as Object.
                _class[column] = Object.class;
            }

            try
            {
                _width[column] = metadata.getColumnDisplaySize(column + 1);
            }
            catch (SQLException exception)
            {
                // The width falls back to 32 when the driver can't report it.
                _width[column] = 32;
            }

            try
            {
                _scale[column] = metadata.getScale(column + 1);
                _precision[column] = metadata.getPrecision(column + 1);
            }
            catch (SQLException exception)
            {
                _scale[column] = 0;
                _precision[column] = 0;
            }

            try
            {
                _nullability[column] = metadata.isNullable(column + 1);
            }
            catch (SQLException exception)
            {
                _nullability[column] =
                    ResultSetMetaData.columnNullableUnknown;
            }

            try
            {
                _autoIncrement[column] = metadata.isAutoIncrement(column + 1);
            }
            catch (SQLException exception)
            {
                _autoIncrement[column] = false;
            }
        }
    }

    /**
     * Cache the read-only information for a given result set. This is our own
     * little hack, which does the following:
     * <ol>
     * <li>See if the cursor is updatable
     * <li>If not, fetch an updatable cursor on the same columns of the first
     * table, with 'where 1=2' tacked onto the end.
     * <li>Read in the metadata for <var>that</var> result set, and make a
     * note of the updatable state of every column.
     * <li>If the cursor was updatable in (1), don't run the query in (2) --
     * the cursor's own metadata is used.
     * </ol>
     */
    private void cacheReadOnly(ResultSetMetaData metadata)
    {
        ResultSet resultSet = null;
        Statement statement = null;

        _readOnly = new boolean[_columnCount];

        int concurrency;

        //
        // Check for concurrency up front. If the cursor is updatable, then
        // we can save the trouble of that second request.
        //
        try
        {
            concurrency = _resultSet.getConcurrency();
        }
        catch (SQLException exception)
        {
            concurrency = ResultSet.CONCUR_READ_ONLY;
        }

        // Only a non-updatable cursor needs the probe query; an updatable one answers isReadOnly
        // from its own metadata.
        if (concurrency != ResultSet.CONCUR_UPDATABLE)
        {
            String tableName = null;

            for (int column = 0; column < _columnCount; column++)
            {
                tableName = _columnTableName[column];

                if (tableName != null && tableName.length() == 0)
                    break;
            }

            if (tableName != null && tableName.length() != 0)
            {
                StringBuffer query = new StringBuffer(256);
                boolean first;
                int column;

                // ///////
                //
                // SELECT query
                //
                // ///////
                query.append("SELECT ");
                first = false;

                for (column = 0; column < _columnCount; column++)
                {
                    if (first)
                    {
                        query.append(",");
                    }

                    query.append(quoteIdentifier(_columnName[column]));
                    first = true;
                }

                query.append(" FROM ");

                // The schema and table for the probe come from the first column.
                if (_columnSchemaName[0] != null &&
                    _columnSchemaName[0].length() != 0)
                {
                    query.append(quoteIdentifier(_columnSchemaName[0]));
                    query.append(".");
                }

                query.append(quoteIdentifier(_columnTableName[0]));

                //
                // Fetch no rows; only the metadata is needed
                //
                query.append(" WHERE 1=2");

                try
                {
                    Statement ownStatement = _resultSet.getStatement();

                    if (ownStatement != null)
                    {
                        // A FORWARD_ONLY, CONCUR_UPDATABLE statement asks the driver for updatable
                        // metadata on the same columns, and WHERE 1=2 keeps it from returning
                        // rows.
                        statement = ownStatement.getConnection().
                            createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                            ResultSet.CONCUR_UPDATABLE);

                        resultSet = statement.executeQuery(query.toString());

                        // If the probe fails or there is no statement, metadata remains the
                        // original result set's metadata.
                        metadata = resultSet.getMetaData();
                    }
                }
                catch (UnsupportedOperationException exception)
                {
                }
                catch (SQLException exception2)
                {
                }
            }
        }

        //
        // Get the real read-only status for everything. Work with a slightly
        // different metadata, if we were able to fetch it.
        //
        for (int column = 0; column < _columnCount; column++)
        {
            try
            {
                _readOnly[column] = metadata.isReadOnly(column + 1);
            }
            catch (SQLException exception)
            {
                // A column whose read-only status can't be determined counts as read-only.
                _readOnly[column] = true;
            }
        }

        if (resultSet != null)
        {
            try
            {
                resultSet.close();
                resultSet = null;
            }
            catch (SQLException exception)
            {
            }
        }

        if (statement != null)
        {
            try
            {
                statement.close();
                statement = null;
            }

            //
            // Ignore any exceptions from closing it.
            //
            catch (SQLException exception)
            {
            }
        }
    }

    /**
     * Cache the column names, labels, schema names and table names of the
     * current result set. Values the driver can't supply become empty names
     * or null schema/table names.
     *
     * @param metadata Metadata from the result set.
     */
    private void cacheColumnNames(ResultSetMetaData metadata)
    {
        int column;
        String name;

        _columnName = new String[_columnCount];

        for (column = 0; column < _columnCount; column++)
        {
            try
            {
                name = metadata.getColumnName(column + 1);
            }

            //
            // The JDBC driver returned something that doesn't represent
            // a column name. Do the best we can under the circumstances.
            //
            catch (Exception exception)
            {
                // Names that can't be read become empty strings rather than null.
                name = ""; // NON-NLS
            }

            _columnName[column] = name;
        }

        _columnLabel = new String[_columnCount];

        for (column = 0; column < _columnCount; column++)
        {
            try
            {
                name = metadata.getColumnLabel(column + 1);
            }

            //
            // The JDBC driver returned something that doesn't represent
            // a column label. Do the best we can under the circumstances.
            //
            catch (Exception exception)
            {
                name = ""; // NON-NLS
            }

            _columnLabel[column] = name;
        }

        _columnSchemaName = new String[_columnCount];

        for (column = 0; column < _columnCount; column++)
        {
            try
            {
                name = metadata.getSchemaName(column + 1);

                // An empty schema name is stored as null, so callers need to test only for null.
                if (name != null && name.length() == 0)
                {
                    name = null;
                }
            }
            catch (Exception exception)
            {
                name = null;
            }

            _columnSchemaName[column] = name;
        }

        _columnTableName = new String[_columnCount];

        for (column = 0; column < _columnCount; column++)
        {
            try
            {
                name = metadata.getTableName(column + 1);
                // A qualified table name keeps only the part after the last dot, so "dbo.orders"
                // becomes "orders". A null name throws here and is recorded as null.
                int dot = name.lastIndexOf(".");

                if (dot != -1)
                {
                    name = name.substring(dot + 1);
                }
            }
            catch (Exception exception)
            {
                name = null;
            }

            _columnTableName[column] = name;
        }
    }

    /**
     * Forget all cached result set metadata.
     */
    private void clearMetaDataCache()
    {
        _columnCount = 0;
        _class = null;
        _sqlType = null;
        _isSigned = null;
        _columnName = null;
        _columnSchemaName = null;
        _columnTableName = null;
        _columnLabel = null;
        _width = null;
        _scale = null;
        _precision = null;
        _nullability = null;
        _readOnly = null;
        _autoIncrement = null;
        _defaultValue = null;
        _isPrimaryKey = null;
    }

    /**
     * Get the appropriate Java class corresponding to a JDBC type.
     *
     * @param sqlType Constant from {@link java.sql.Types}
     * @return Java class corresponding to that type, or null if there is no
     *     mapping for it.
     */
    public static Class convertSQLTypeToJavaType(int sqlType)
    {
        Class klass;

        switch (sqlType)
        {
            case Types.BIT:
                klass = Boolean.class;
                break;

            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                klass = String.class;
                break;

            case Types.DATE:
                klass = java.sql.Date.class;
                break;

            case Types.TIME:
                klass = java.sql.Time.class;
                break;

            case Types.TIMESTAMP:
                klass = java.sql.Timestamp.class;
                break;

            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                klass = byte[].class;
                break;

            case Types.INTEGER:
                klass = Integer.class;
                break;

            case Types.SMALLINT:
                klass = Short.class;
                break;

            case Types.BIGINT:
                klass = Long.class;
                break;

            case Types.FLOAT:
            case Types.DOUBLE:
                klass = Double.class;
                break;

            case Types.REAL: // we call it a float
                klass = Float.class;
                break;

            case Types.NUMERIC: // BigDecimal is perfect
            case Types.DECIMAL:
                klass = java.math.BigDecimal.class;
                break;

            case Types.TINYINT: // call it a byte
                klass = Byte.class;
                break;

            case Types.JAVA_OBJECT:
            case Types.OTHER:
                klass = Object.class;
                break;

            default:
                klass = null;
        }

        return klass;
    }

    /**
     * Clear the cached rows and stop caching.
     */
    protected void clearDataCache()
    {
        if (_cachedRows != null)
        {
            ArrayList row;
            int rowIndex;
            int rows = _cachedRows.size();

            for (rowIndex = 0; rowIndex < rows; rowIndex++)
            {
                row = (ArrayList) _cachedRows.get(rowIndex);
                row.clear();
            }

            _cachedRows.clear();
            // With _cachedRows null, the object works uncached from here on and the row count is
            // unknown again.
            _cachedRows = null;
            _rowCount =- 1;
        }
    }

    /**
     * Is a particular cell editable?
     *
     * @param row row in SQL space
     * @param column column in SQL/Java, but not JTable, space
     * @return true if editable
     * @see #isColumnReadOnly
     */
    boolean isCellEditable(int row, int column)
    {
        if (column >= _columnCount)
        {
            throw new IllegalArgumentException("Invalid column index " +  column);
        }

        if (_readOnly == null)
        {
            cacheMetaDataForEditing();
        }

        return !_readOnly[column];
    }

    /**
     * Position the underlying result set at an absolute row.
     *
     * @param row row relative to the start of the table
     * @exception SQLException thrown by underlying JDBC ResultSet
     */
    void absolute(int row) throws SQLException
    {
        try
        {
            // The row is passed through unchanged, so it is 1-relative here, unlike getValueAt and
            // setValueAt, which add one.
            _resultSet.absolute(row);
        }
        catch (SQLException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            // Non-SQL exceptions from the driver are rewrapped as SQLException carrying only their
            // message.
            throw new SQLException(exception.getLocalizedMessage());
        }
    }

    /**
     * Delete the row at which the {@link java.sql.ResultSet} is currently
     * positioned.
     *
     * @exception SQLException thrown by underlying JDBC ResultSet
     */
    void deleteRow() throws SQLException
    {
        try
        {
            _resultSet.deleteRow();
        }
        catch (SQLException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            throw new SQLException(exception.getLocalizedMessage());
        }
    }

    /**
     * Given a Java value, an SQL column, and an SQL row, set the value of the
     * cell to the Java value. This uses {@link java.sql.ResultSet#absolute} to
     * position on the row, and then proxies the real work
     * off into {@link #setResultSetValue}. Exceptions are reported to the
     * listeners.
     *
     * @param newValue new value of the cell, in Java format
     * @param row row in the table
     * @param column column in the table
     * @see #setResultSetValue
     */
    public void setValueAt(Object newValue, int row, int column)
    {
        startLoggingWarnings();

        try
        {
            // The index is row + 1 because JDBC rows are 1-relative.
            _resultSet.absolute(row + 1);
            setResultSetValue(newValue, column);
        }
        catch (Exception exception)
        {
            // Failures are only reported to listeners, never thrown. With no listener, they are
            // dropped.
            if (_listeners != null)
            {
                fireExceptionEvent(exception);
            }
        }
        finally
        {
            stopLoggingWarnings();
        }

        return;
    }

    /**
     * Set the contents of a cell in the current row, given a Java object and
     * a column. Only null values are handled here.
     *
     * @param object Object to set
     * @param column column to set
     */
    protected void setResultSetValue(Object object, int column) throws Exception
    {
        if (object == null)
        {
            _resultSet.updateNull(column + 1);
        }
    }

    /**
     * Add a new ScrollableResultSetListener to the list of
     * ScrollableResultSetListeners. The listener's {@code exception} method
     * will be called for exception events
     *
     * @param l listener to add
     * @see #removeScrollableResultSetListener
     */
    public void addScrollableResultSetListener(ScrollableResultSetListener l)
    {
        if (l != null)
        {
            if (_listeners == null)
                _listeners = new EventListenerList();

            _listeners.add(ScrollableResultSetListener.class,
                          l);
        }
    }

    /**
     * Remove an already-in-list ScrollableResultSetListener.
     *
     * @param l the listener to remove
     * @see #addScrollableResultSetListener
     */
    public void removeScrollableResultSetListener(ScrollableResultSetListener l)
    {
        startLoggingWarnings();

        try
        {
            if (l != null && _listeners != null)
            {
                _listeners.remove(ScrollableResultSetListener.class,
                              l);
            }
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Remove every last ScrollableResultSetListener we have so that we can be
     * garbage-collected. {@code destroy} calls this, so it happens "for you."
     */
    protected void removeAllListeners()
    {
        if (_listeners != null)
        {
            int listeners = _listeners.getListenerCount();

            for (int i = 0; i < listeners; i++)
            {
                // The listener array is fetched again on each pass because remove replaces it;
                // each pass removes the current first class and listener pair.
                Object[] entry = _listeners.getListenerList();
                _listeners.remove((Class) entry[0],
                                 (EventListener) entry[1]);
            }

            _listeners = null;
        }
    }

    /**
     * Arrange to send an exception event to your listeners, by calling their
     * {@code ScrollableResultSetListener.exception} method.
     *
     * @param exception the exception to send
     */
    protected void fireExceptionEvent(Exception exception)
    {
        if (_listeners != null && exception != null)
        {
            Object[] list = _listeners.getListenerList();

            //
            // Check each listener type, which is the first element of the
            // pair. If it's ScrollableResultSetListener, call its method
            // against the list of listeners.
            //
            // The magic numbers are relative to EventListenerList internals.
            //
            for (int type = list.length - 2; type >= 0; type -= 2)
            {
                // The list alternates class and listener, so classes sit at even indexes with each
                // listener right after its class. Walking from the end notifies the most recently
                // added listener first, and each listener gets its own event object.
                if (list[type] == ScrollableResultSetListener.class)
                {
                    ScrollableResultSetEvent e =
                        new ScrollableResultSetEvent(this, exception);

                    ((ScrollableResultSetListener) list[type + 1]).exception(e);
                }
            }
        }
    }

    /**
     * Get whether this is a caching result set.
     *
     * @return true if the result set is caching
     */
    boolean isCaching()
    {
        return _cachedRows != null;
    }

    /**
     * Set the maximum number of bytes to be read from a BLOB/BINARY/VARBINARY
     * column. The default is 32; zero means no limit.
     *
     * @param maxBlobReadBytes new maximum
     * @see #getMaxBlobBytes
     */
    public void setMaxBlobBytes(int maxBlobReadBytes)
    {
        startLoggingWarnings();

        try
        {
            _maxBlobReadBytes = maxBlobReadBytes;
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Get the maximum number of bytes to be read from a BLOB/BINARY/VARBINARY
     * column.
     *
     * @return maximum bytes
     * @see #setMaxBlobBytes
     */
    public int getMaxBlobBytes()
    {
        int maxBlobReadBytes;

        startLoggingWarnings();

        try
        {
            maxBlobReadBytes = _maxBlobReadBytes;
        }
        finally
        {
            stopLoggingWarnings();
        }

        return maxBlobReadBytes;
    }

    /**
     * Set the maximum number of characters to be read from a CLOB/TEXT column.
     * The default is 32; zero means no limit.
     *
     * @param maxClobReadChars new maximum
     * @see #getMaxClobCharacters
     */
    public void setMaxClobCharacters(int maxClobReadChars)
    {
        startLoggingWarnings();

        try
        {
            _maxClobReadChars = maxClobReadChars;
        }
        finally
        {
            stopLoggingWarnings();
        }
    }

    /**
     * Get the maximum number of characters to be read from a CLOB/TEXT column.
     *
     * @return maximum characters
     * @see #setMaxClobCharacters
     */
    public int getMaxClobCharacters()
    {
        int maxClobReadChars;

        startLoggingWarnings();

        try
        {
            maxClobReadChars = _maxClobReadChars;
        }
        finally
        {
            stopLoggingWarnings();
        }

        return maxClobReadChars;
    }

    /**
     * Control debugging. This sets the system property
     * {@code com.sybase.resultSetTable.ScrollableResultSet.debug}.
     *
     * @param bits debugging options, a combination of {@link #DBG_BOUNDARIES},
     *     {@link #DBG_EXCEPTIONS}, {@link #DBG_FUNCTION_CALLS} or
     *     {@link #DBG_INFO}.
     */
    public static void setDebuggingOptions(String bits)
    {
        System.setProperty("com.sybase.resultSetTable.ScrollableResultSet.debug", bits);
    }

    /**
     * Type of debugging that can be set with {@link #setDebuggingOptions} and
     * {@link #dbgEnabled}.
     */
    public static final String DBG_EXCEPTIONS = "+Exceptions",    // NON-NLS
            DBG_BOUNDARIES = "+Boundaries",                // NON-NLS
            DBG_FUNCTION_CALLS = "+Calls",                // NON-NLS
            DBG_INFO = "+Info";                           // NON-NLS

    /**
     * Debugging switch; zero turns off all debugging output.
     */
    private static final int DebugBits = 0;

    protected int _traceIndent;

    /**
     * See if debugging is set for the appropriate debugging level specified.
     * Debugging output is turned off, so this never reports a level enabled.
     *
     * @param debugBit bit (or combination of bits) to check
     * @see #setDebuggingOptions
     * @return always {@code false}
     */
    protected static boolean dbgEnabled(String debugBit)
    {
        return false;
    }

    /**
     * An exception that signals that the user interrupted the caching
     * operation.
     */
    static class CachingAbortedException extends Exception
    {
    }


    /**
     * Get a system property of this class, named relative to the class name.
     */
    protected static String getSystemProperty(String propName)
    {
        // Property names are prefixed with the class name, so "dontCache" reads
        // com.sybase.resultSetTable.ScrollableResultSet.dontCache.
        return System.getProperty("com.sybase.resultSetTable.ScrollableResultSet." + propName);
    }

    protected void trace_call(String routine)
    {
        if (dbgEnabled(DBG_FUNCTION_CALLS))
        {
            StringBuffer buffer = new StringBuffer(64);

            for (int indent = 0; indent < _traceIndent; indent++)
            {
                buffer.append(" ");
            }

            buffer.append("Call: " + routine);
            Dbg.println(buffer.toString());

            // Each call indents later trace lines by two more spaces, and a matching trace_return
            // must follow to undo it.
            _traceIndent += 2;
        }
    }

    protected void trace_return(String routine)
    {
        if (dbgEnabled(DBG_FUNCTION_CALLS))
        {
            _traceIndent -= 2;
            StringBuffer buffer = new StringBuffer(64);

            for (int indent = 0; indent < _traceIndent; indent++)
            {
                buffer.append(" ");
            }

            buffer.append("Return: " + routine);
            Dbg.println(buffer.toString());
        }
    }

    
    
}
