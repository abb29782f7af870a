package com.sybase.asa.QueryEditor;

import java.util.List;

/**
 * DefaultColumnModel is the default implementation of ColumnModel
 */
public class DefaultColumnModel implements ColumnModel {

    protected String _columnName;
    /**
     * Never null: setAlias ignores null, and toString and getQuotedName call length() on it.
     */
    protected String _alias = "";
    protected TableModel _tableModel;   // The real table name
    protected boolean _computed;        // indicates whether the column is computed
    protected String _prefixTableName = null;
    protected String _prefixOwnerName = null;
    protected String _prefixDatabaseName = null;


    /**
     * Create a new column of the model of the specified table with the specified name.
     * The column name is loosely parsed for a prefix of the form
     * <table>.<column>, <owner>.<table>.<column> or <database>.<owner>.<table>.<column>.
     */
    public DefaultColumnModel(TableModel tableModel, String columnName, boolean isComputed) {
        if (isComputed) {
            // A computed column keeps its expression verbatim, ignores the given table, and gets
            // no prefix parsing.
            _tableModel = new DefaultTableModel("");
            _columnName = columnName;
            _computed = true;
        } else {
            // A null table becomes an empty-named placeholder, so getTableName never dereferences
            // null.
            _tableModel = (tableModel == null ? new DefaultTableModel("") : tableModel);

            String colPrefix;
            String[] strs;

            // Example: "(db.dbo.t.c)" loses its parentheses. The first split gives "db.dbo.t" and
            // "c", the second "db.dbo" and "t", and the third "db" and "dbo". With "t.c" only the
            // table prefix is set.
            columnName = stripParentheses(columnName);
            strs = stripPrefixAndQuotes(columnName);
            colPrefix = strs[0];
            _columnName = strs[1];

            if (colPrefix != null) {
                strs = stripPrefixAndQuotes(colPrefix);
                _prefixOwnerName = strs[0];
                _prefixTableName = strs[1];
                if (_prefixOwnerName != null) {
                    strs = stripPrefixAndQuotes(_prefixOwnerName);
                    _prefixDatabaseName = strs[0];
                    _prefixOwnerName = strs[1];
                }
            }
        }
    }

    DefaultColumnModel(TableModel tableModel, String columnName) {
        this(tableModel, columnName, false);
    }

    /**
     * Create a new column of the model of the specified table with the specified name.
     * The name parts are supplied by the parser.
     * @param tableModel the TableModel object to be able to qualify this column.
     * @param columnName the qualified name of the column to be used in SQL statements.
     * @param l the parts of the qualified column name.
     * @param isComputed true if the column is computed.
     */
    DefaultColumnModel(TableModel tableModel, String columnName, List l, boolean isComputed) {

        _tableModel = (tableModel == null ? new DefaultTableModel("") : tableModel);

        // For list sizes other than 2 to 4, the trimmed name is kept whole and all prefixes stay
        // null.
        columnName = columnName.trim();

        _computed = isComputed;

        if (_computed) {
            _columnName = columnName;
        } else {
            switch (l.size()) {
                case 2:  // TABLE.COLUMN
                    _prefixTableName = (String) l.get(0);
                    _columnName = (String) l.get(1);
                    break;
                case 3:  // OWNER.TABLE.COLUMN
                    _prefixOwnerName = (String) l.get(0);
                    _prefixTableName = (String) l.get(1);
                    _columnName = (String) l.get(2);
                    break;
                case 4:  // DATABASE.OWNER.TABLE.COLUMN
                    _prefixDatabaseName = (String) l.get(0);
                    _prefixOwnerName = (String) l.get(1);
                    _prefixTableName = (String) l.get(2);
                    _columnName = (String) l.get(3);
                    break;
                default:
                    _columnName = columnName;
                    break;
            }
        }
    }

    /**
     * Remove parentheses that surround an expression.
     * Performs an iterated trim.
     */
    private String stripParentheses(String colName) {
        // Trimming happens only when a "(" is present. "((a))" becomes "a".
        if (colName.indexOf("(") != -1) {
            colName = colName.trim();
            while (colName.startsWith("(") && colName.endsWith(")")) {
                colName = colName.substring(1, colName.length() - 1);
                colName = colName.trim();
            }
        }
        return colName;
    }

    /**
     * Splits a name into its prefix and last element and returns a two element
     * string array: the prefix (or null) and the name.
     * PREFIX.COLUMN
     * PREFIX."COLUMN"
     * COLUMN
     */
    public String[] stripPrefixAndQuotes(String colName) {
        String[] strs = new String[2];
        int idx;

        // Order of precedence is quote [prefix/alias], space [alias], . (prefix.stuff)
        if (colName.endsWith("\"")) {
            // The closing quote is excluded, so idx finds the matching opening quote.
            idx = colName.substring(0, colName.length() - 1).lastIndexOf("\"");

            if (idx == -1) {
                strs[0] = null;
                strs[1] = colName;
            } else if (idx == 0) {  // no prefix
                strs[0] = null;
                strs[1] = colName.substring(idx + 1, colName.length() - 1);
            } else {  // <prefix>."<name>"
                // Assumes one dot right before the opening quote. "t.\"col\"" gives "t" and "col".
                strs[0] = colName.substring(0, idx - 1);
                strs[1] = colName.substring(idx + 1, colName.length() - 1);
            }
        } else if (colName.lastIndexOf(" ") != -1) {
            strs[0] = null;
            strs[1] = colName;
        } else {
            if (colName.endsWith(")")) { // expression or function call
                strs[0] = null;
                strs[1] = colName;
            } else {
                idx = colName.lastIndexOf(".");

                if (idx != -1) {
                    strs[0] = colName.substring(0, idx);
                    strs[1] = colName.substring(idx + 1);
                } else { // no prefix
                    strs[0] = null;
                    strs[1] = colName;
                }
            }
        }

        return (strs);
    }

    /**
     * @return the name of the column
     */
    public String getName() {
        return _columnName;
    }

    public void setName(String name) {
        _columnName = name;
        ((DefaultTableModel) _tableModel).fireTableChanged(this, 27);
    }

    public TableModel getTableModel() {
        return _tableModel;
    }

    public void setTableModel(TableModel tableModel) {
        _tableModel = tableModel;
    }

    public String getTableName() {
        return _tableModel.toString();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        String cName, tName;

        tName = getTableName();
        // A non-empty alias replaces the column name.
        cName = (_alias.length() == 0 ? _columnName : _alias);

        if (tName != null && tName.length() > 0)
            sb.append(tName).append(".").append(cName);
        else
            sb.append(cName);

        return sb.toString();
    }

    /**
     * @return the qualified column name.
     */
    public String getQuotedName() {
        String cName = null;
        StringBuffer buf;

        // Computed columns never get a table prefix. An alias is returned in double quotes;
        // otherwise the expression is returned as is.
        if (_computed) {
            if (_alias.length() > 0) {
                buf = new StringBuffer(10);
                buf.append("\"");
                buf.append(_alias);
                buf.append("\"");
                return buf.toString();
            }
            return _columnName;
        }

        // Check whether quoting is enabled
        if (!_columnName.equals("*") && getQuoteNames()) {
            buf = new StringBuffer(_columnName.length() + 2);
            buf.append("\"").append(_columnName).append("\"");
            cName = buf.toString();
        } else
            cName = _columnName;

        // Qualification is skipped for an empty-named table, such as the placeholder. With quoting
        // and qualification on and table alias t, column col gives t."col".
        if ((_tableModel != null) && (_tableModel.getName().length() > 0) && getFullyQualifyNames()) {
            // Check the full qualification prefs
            buf = new StringBuffer(cName.length() + 10);
            buf.append(_tableModel.getTableAsPrefix()).append(".").append(cName);
            cName = buf.toString();
        }

        return cName;
    }

    public String getPrefixTableName() {
        return _prefixTableName;
    }

    public String getPrefixOwnerName() {
        return _prefixOwnerName;
    }

    public String getPrefixDatabaseName() {
        return _prefixDatabaseName;
    }

    public String getPrefix() {
        StringBuffer buf = new StringBuffer(60);

        // Database and owner are written only when set. "db", "dbo" and "t" give "db.dbo.t".
        if (_prefixDatabaseName != null) {
            buf.append(_prefixDatabaseName).append(".");
        }
        if (_prefixOwnerName != null) {
            buf.append(_prefixOwnerName).append(".");
        }
        buf.append(_prefixTableName);

        return buf.toString();
    }

    /**
     * @param owner the owner prefix of the column
     * @param table the table prefix of the column
     */
    public void setPrefix(String owner, String table) {
        // Leaves the database prefix unchanged.
        _prefixOwnerName = owner;
        _prefixTableName = table;
    }

    public void setPrefix(String owner, String table, String database) {
        _prefixOwnerName = owner;
        _prefixTableName = table;
        _prefixDatabaseName = database;
    }

    /**
     * @param computed boolean the flag whether or not it is a computed column
     */
    public void setComputed(boolean computed) {
        _computed = computed;
    }

    /**
     *
     * @return the computed field value
     */
    public boolean isComputed() {
        return _computed;
    }

    public String getAlias() {
        return _alias;
    }

    /**
     * Subclasses can override this to read another property source.
     */
    protected boolean getQuoteNames() {
        return QueryEditorProperties.getQuoteNames();
    }

    protected boolean getFullyQualifyNames() {
        return QueryEditorProperties.getFullyQualifyNames();
    }

    /**
     * Set the alias for the column model.
     */
    public void setAlias(String alias) {
        // Null is ignored and fires no event. Any non-null value fires, even an unchanged one.
        if (alias != null) {
            _alias = alias;
            _tableModel.fireTableChanged(this, 26);
        }
    }
}
