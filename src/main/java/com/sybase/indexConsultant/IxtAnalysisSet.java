package com.sybase.indexConsultant;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

/**
 * Enumerates rows of dbo.ix_consultant_master as IxtAnalysis objects. open() must run first; until
 * then hasMoreElements returns false and nextElement returns null.
 */
public class IxtAnalysisSet implements Enumeration {
        private boolean _isOpened;
        private Connection _conn;
        private Statement _stmt;
        private ResultSet _res;
        /**
         * Holds only the set most recently made by getIxtAnalyses. Each call replaces it.
         */
        private static IxtAnalysisSet _ixtAnalyses = null;
        private final static String SQL_SELECT =  "SELECT name, master_id, creation_time from dbo.ix_consultant_master";
    
        // Package-private constructor; outside callers go through the static call
        IxtAnalysisSet(Connection conn) {
            _conn = conn;
        }    
    
        // Static method gets a new analysiset for the given connection
        public static IxtAnalysisSet getIxtAnalyses(Connection conn) {
            _ixtAnalyses = new IxtAnalysisSet(conn);
            return _ixtAnalyses;       
        }
    
        // Executes the query for us
        public void open()  throws SQLException {
            _stmt = _conn.createStatement();
            _res = _stmt.executeQuery(SQL_SELECT);
            
            // Set only after executeQuery returns, so a failed open leaves the enumeration
            // reporting no elements.
            _isOpened = true;
        }
        
        // Not implemented; always returns 0
        public int getCount()
        {
            return 0;
        }
        
        // Closes the underlying resources
        public void close() {
            try {
                if (_isOpened) {
                    _res.close();
                    _stmt.close();
                }
                _isOpened = false;
            }
            catch (SQLException e) {
                // We don't care, we are closing.
            }
            // Repeated here because an SQLException from close() skips the assignment inside the
            // try.
            _isOpened = false;    
        }
        
        // Advances the result set to the next row
        public boolean hasMoreElements() {
            try {
                // Each call advances the cursor. Calling it twice in a row skips a row, so calls
                // must alternate with nextElement.
                if (_isOpened)
                return _res.next();                 // TODO:Cache hasMoreElements() for rs to worry about next element etc. 
            }
            catch (SQLException e)
            {
                // Squelch
            }
            return false;
        }
        
        // A pass through to the RS object
        public Object nextElement() {
            try {
                // Columns are read by position, in SQL_SELECT order: name, master_id,
                // creation_time.
                if (_isOpened) 
                    return new IxtAnalysis(_conn, IxtDB.getColumnString(_res, 1), _res.getLong(2), IxtDB.getColumnString(_res, 3));
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }    
}
