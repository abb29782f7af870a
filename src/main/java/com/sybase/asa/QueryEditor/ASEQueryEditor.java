package com.sybase.asa.QueryEditor;

import com.sybase.customization.CustomizationPage;

import java.awt.Dialog;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Query editor for Sybase ASE databases.
 *
 * @see QueryEditor
 */
public class ASEQueryEditor extends QueryEditor {

    /**
     * ASEQueryEditor configurable object constructor
     *
     * @param frame Frame to use as parent for query editor UI elements
     * @param c JDBC connection to use for all query editor generated SQL
     */
    public ASEQueryEditor(Frame frame, Connection c) { super(frame,c); }


    /**
     * ASEQueryEditor configurable object constructor
     *
     * @param dialog Dialog to use as parent for query editor UI elements
     * @param c JDBC connection to use for all query editor generated SQL
     */
    public ASEQueryEditor(Dialog dialog, Connection c) { super(dialog,c); }

    /**
     * Does the database support the SELECT...INTO clause.
     */
    public boolean showIntoTab(){ return false; }

    /**
     * Get a list of functions supported by this database.
     *
     * @return a list of functions that can be used as terms in expressions.
     */
    public Object[] getFunctionList() {
        // A TreeSet sorts the names and drops any name that appears in more than one of the four
        // metadata lists.
        TreeSet functions = new TreeSet();
        try {
            // All four lists are fetched before any name is added, so a SQLException from any of
            // them leaves the set empty and an empty array is returned.
            String funcasestr = getDatabaseMetaData().getStringFunctions();
            String funcasenum = getDatabaseMetaData().getNumericFunctions();
            String funcasesys = getDatabaseMetaData().getSystemFunctions();
            String funcasedate = getDatabaseMetaData().getTimeDateFunctions();
            String funcs = funcasestr+","+funcasenum+","+funcasesys+","+ funcasedate;
            // StringTokenizer skips empty tokens, so an empty list from the driver adds nothing.
            // Each name gets "()" appended, so "abs" becomes "abs()".
            StringTokenizer functionList = new StringTokenizer(funcs,",");
            while(functionList.hasMoreTokens()){
                functions.add(functionList.nextToken() + "()");
            }
        } catch(SQLException sqle) {
        }

        return functions.toArray();
    }

    /**
     * Get information about the connected database.
     *
     * The version is the first three numbers of the DatabaseProductVersion string.
     *
     * @returns DatabaseVersion containing the version information
     */
    public DatabaseVersion getDatabaseVersion(DatabaseMetaData meta){

        // Each part defaults to 0. On any parse failure the parts already read are kept and the
        // rest stay 0.
        int major = 0, minor = 0, bugFix = 0;
        try {
            String version = meta.getDatabaseProductVersion();
            int start = 0;
            // Example: "12.5.1 ESD" gives 12, 5, 1. "12.5" has no second dot, so the substring
            // throws and the result is 12.0.0.
            int end = version.indexOf('.');
            major = Integer.parseInt(version.substring(start,end));
            start = end+1;
            end = version.indexOf('.',start);
            minor = Integer.parseInt(version.substring(start,end));
            start = end+1;
            end = version.indexOf('.',start);
            // The third number may end at a dot, a space or an opening parenthesis, tried in that
            // order. If none of them follows it, bugFix stays 0.
            if (end == -1)
                end = version.indexOf(' ',start);
            if (end == -1)
                end = version.indexOf('(',start);
            bugFix = Integer.parseInt(version.substring(start,end));
        } catch(NumberFormatException nfe){
        } catch(StringIndexOutOfBoundsException sube){
        } catch(SQLException sqle) {
        }

        return new DatabaseVersion(major,minor,bugFix);
    }

    /**
     * Does the database support a starting row specification.
     */
    public boolean showStartAtRow() { return false; }

    /**
     * Does the database support a row limitation specification.
     */
    public boolean showRowLimitation() { return false; }

    /**
     * Does the database support the cube and rollup syntax in GROUP BY.
     */
    public boolean showCubeRollupSet(){ return false; }

    /**
     * Does the database support the GROUP BY ALL clause.
     */
    public boolean showGroupByAll(){ return true; }

    /**
     * Does the database use DATABASE.USER.TABLE format to fully qualify a table. This only appears in
     * the tables tab.
     */
    public boolean showDatabaseOnTablesPage() { return true; }

    /**
     * Get the valid join types for the database. The cross join is supported by adding
     * a comma in the from clause.
     */
    public String[] getJoinTypes(){
        // The "," entry stands for a cross join, written as a comma between tables in the FROM
        // clause.
        return new String[] {"JOIN",
                             "INNER JOIN",
                             "LEFT OUTER JOIN",
                             "LEFT JOIN",
                             "RIGHT OUTER JOIN",
                             "RIGHT JOIN",
                             ","};
    }

    /**
     * Create a new query model.
     *
     * @return construct a new unpopulated query model.
     */
    public QueryModel newQueryModel(){ return new DefaultASEQueryModel(); }

    /**
     * Create a new query model for parsing an sql string.
     *
     * @param sql SQL string to parse.
     *
     * @return new QueryModel object
     */
    public QueryModel newQueryModel(String sql) throws ParseException {
        return new DefaultASEQueryModel(sql);
    }

    /**
     * Load from the default property file.
     */
    void loadProperties(){ ASEQueryEditorProperties.load(); }

    /**
     * These options live in static fields of ASEQueryEditorProperties, so every editor instance in
     * the JVM shares them.
     */
    boolean getListOfTablesOnStartup(){ return ASEQueryEditorProperties.getListOfTablesOnStartup(); }

    boolean getFullyQualifyNames(){ return ASEQueryEditorProperties.getFullyQualifyNames(); }

    boolean getQuoteNames(){ return ASEQueryEditorProperties.getQuoteNames(); }

    int getFrameX(){ return ASEQueryEditorProperties.getFrameX(); }

    int getFrameY(){ return ASEQueryEditorProperties.getFrameY(); }

    int getFrameWidth(){ return ASEQueryEditorProperties.getFrameWidth(); }

    int getFrameHeight(){ return ASEQueryEditorProperties.getFrameHeight(); }

    int getDividerLocation(){ return ASEQueryEditorProperties.getDividerLocation(); }

    /**
     * Setters only change the cached value and mark it dirty. Nothing reaches the file until
     * storeProperties is called.
     */
    void setFrameWidth(int w ){ ASEQueryEditorProperties.setFrameWidth(w); }

    void setFrameHeight(int h ){ ASEQueryEditorProperties.setFrameHeight(h); }

    void setDividerLocation(int dl ){ ASEQueryEditorProperties.setDividerLocation(dl); }

    void setFrameX(int x) { ASEQueryEditorProperties.setFrameX(x); }

    void setFrameY(int y) { ASEQueryEditorProperties.setFrameY(y); }

    void setFullyQualifyNames(boolean fq){ ASEQueryEditorProperties.setFullyQualifyNames(fq); }

    void setQuoteNames(boolean qn){ ASEQueryEditorProperties.setQuoteNames(qn); }

    void setListOfTablesOnStartup(boolean g){ ASEQueryEditorProperties.setListOfTablesOnStartup(g); }

    /**
     * Save to the default property file.
     */
    void storeProperties(){ ASEQueryEditorProperties.store(); }

    /**
     * The page edits the same shared static settings that the getters above read.
     */
    public CustomizationPage [] getCustomizationPages(){
        return new CustomizationPage [] { new ASEQueryEditorCustomizationPage() };
    }
    
    public boolean isShowingHelp()
    {
    	return false;
    }
}
