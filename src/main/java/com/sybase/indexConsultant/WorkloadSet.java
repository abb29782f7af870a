/*
 * Enumerates the distinct workload names found in the capture table, yielding a new Workload on
 * the same connection for each. Callers must call open, then alternate hasMoreElements and
 * nextElement, then close. Before open or after close, hasMoreElements returns false and
 * nextElement returns null.
 */
package com.sybase.indexConsultant;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

public class WorkloadSet implements Enumeration
{
	  
	private boolean _isOpened;
	private Connection _conn;
	private Statement _stmt;
	private ResultSet _res;
	private static WorkloadSet _workloads = null;

	private final static String SQL_SELECT = "SELECT DISTINCT workload_name from dbo.ix_consultant_capture";

	WorkloadSet(Connection conn) 
	{
		_conn = conn;
	}		

	/**
	 * Each call builds a new unopened instance and replaces the static reference.
	 */
	public static WorkloadSet getWorkloads(Connection conn) 
	{
		_workloads = new WorkloadSet(conn);
		return _workloads;
	}

	
	public int getCount() {return 1;}


    	public void open() throws SQLException
	{
		_stmt = _conn.createStatement();
		_res = _stmt.executeQuery(SQL_SELECT);
		_isOpened = true;
	}
	
	/**
	 * May be called when not open; errors while closing are ignored and the set ends up closed.
	 */
	public void close()
	{
		try{
			if (_isOpened) {
				_res.close();
				_stmt.close();
			}
			_isOpened = false;
		}catch (SQLException e) {}
		_isOpened = false;
	}

	public Connection getConnection()
	{
		return _conn;
	}
	
	/**
	 * Advances the cursor, so calling this twice without nextElement skips a name; SQL errors
	 * report false.
	 */
	public boolean hasMoreElements() 
	{
		try
		{
			if (_isOpened)
				return _res.next();
		}
		catch(SQLException e){}
		
		return false;
	}

	public Object nextElement() 
	{
		try 
		{
			if (_isOpened)
				return new Workload(_conn, IxtDB.getColumnString(_res,1));
		}
    		catch (SQLException e) {
			e.printStackTrace();
    		}
    		return null;
	}

}
