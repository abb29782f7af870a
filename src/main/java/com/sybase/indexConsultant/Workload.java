/*
 * Wraps one captured workload, identified by its name, over a JDBC connection that it uses but
 * never closes. Each method issues its own SQL or stored-procedure call, mostly keyed by _name,
 * and closes the statement it created. Captured queries are read from dbo.ix_consultant_capture,
 * and applyWorkload copies them into an analysis. The error code and saved flag are plain state
 * that callers set and read; apart from the constructor, nothing here writes them.
 */
package com.sybase.indexConsultant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class Workload {


	Connection _conn;	
	boolean _wasSaved = false;
	/**
	 * Codes stored through setError; wasError treats every value other than WORKLOAD_NO_ERROR as
	 * an error.
	 */
	public static int
		WORKLOAD_NO_ERROR=0,
		WORKLOAD_START_ERROR=1,
		WORKLOAD_STOP_ERROR=2,
		WORKLOAD_PAUSE_RESUME_ERROR=3,
		WORKLOAD_STATUS_ERROR=4;

	String _name;	
	int _error;
	
	public Workload(Connection conn, String name)
	{
		_name = name;		
		_conn = conn;
		_error=WORKLOAD_NO_ERROR;
	}

    	public String getName() 
	{
		return _name;
	}

    	/**
    	 * Asks the server for the connection's current user; any SQLException is swallowed and
    	 * null is returned.
    	 */
    	public String getUserName() 
	{
		Statement stmt;
		ResultSet res;
		String name = null;
		
		try{
			stmt = _conn.createStatement();
			res = stmt.executeQuery("select current user");
			res.next();
			name = IxtDB.getColumnString(res, 1);
			res.close();
			stmt.close();
		}
		catch(SQLException e){}
		
		return name;
	}
	
    	public String toString() 
	{
		return getName();
	}
    
	
	public void setSaved(boolean saved) 
	{
		_wasSaved = saved;
	}

	public boolean isSaved()
	{
		return _wasSaved;
	}
		
	public void setError(int errorCode)
	{
		_error = errorCode;
	}
	
	public int getError()
	{
		return _error;
	}

	public boolean wasError()
	{
		return _error != WORKLOAD_NO_ERROR;
	}
	
	public void delete() throws SQLException
    	{
		PreparedStatement stmt;
		String sql = "call SYS.sa_remove_index_consultant_workload( ? )";
		stmt = _conn.prepareStatement(sql);
		stmt.setString(1, _name);
		stmt.execute();
		// Commit applies to the whole connection, so any other pending work on it is committed
		// too.
		_conn.commit();
		stmt.close();
	}
		
	/**
	 * Removes the workload named by the argument, not this object's _name, which stays unchanged.
	 */
	public void delete(String name) throws SQLException
    	{
		PreparedStatement stmt;
		String sql = "call SYS.sa_remove_index_consultant_workload( ? )";
		stmt = _conn.prepareStatement(sql);
		stmt.setString(1, name);
		stmt.execute();
		_conn.commit();
		stmt.close();
	}

	public void updateName(String newName) throws SQLException
    	{
		PreparedStatement stmt;
		
		String sql = "call SYS.sa_update_index_consultant_workload( ?, ? )";
		stmt = _conn.prepareStatement(sql);
		stmt.setString(1, _name);
		stmt.setString(2, newName);
		stmt.execute();
		_conn.commit();
		stmt.close();
		// _name changes only after the call and commit succeed; if either throws, the object keeps
		// its old name.
		_name = newName;
	}

	public boolean workloadExists(String name) throws SQLException
	{
		String sql = "select * from dbo.ix_consultant_capture where workload_name = ?";	
		PreparedStatement pst = null;
		ResultSet res = null;
		boolean exists = false;
		
		pst =  _conn.prepareStatement(sql);
		pst.setString(1, name);
		res = pst.executeQuery();

		// Only the first row is checked, so any captured row with this name means the workload
		// exists.
		if(res.next()) exists = true;

		res.close();
		pst.close();

		return exists;
	}

	public void startCapturing() throws SQLException
    	{
		PreparedStatement stmt;
		// Only starting takes the workload name; stop, pause and resume act on the connection's
		// capture without naming one.
		String sql = "call dbo.sa_start_workload_capture( ? )";
		stmt = _conn.prepareStatement(sql);
		stmt.setString(1, _name);
		stmt.execute();
		stmt.close();
	}
		
	public void stopCapturing() throws SQLException
    	{
		Statement stmt;
		String sql = "call dbo.sa_stop_workload_capture()";
		stmt = _conn.createStatement();
		stmt.execute(sql);
		stmt.close();
	}
		
	public void pauseCapturing() throws SQLException
    	{
		Statement stmt;
		String sql = "call dbo.sa_pause_workload_capture()";
		stmt = _conn.createStatement();
		stmt.execute(sql);
		stmt.close();
	}

	public void resumeCapturing() throws SQLException
    	{
		Statement stmt;
		String sql = "call dbo.sa_resume_workload_capture()";
		stmt = _conn.createStatement();
		stmt.execute(sql);
		stmt.close();
	}
		
	/**
	 * Reads up to three status rows, taking column 2 of each: a message, an integer count, then a
	 * second message. Fewer rows give a shorter vector, e.g. a single row yields one message
	 * entry; an empty result yields an empty vector.
	 */
	public Vector statusCapturing() throws SQLException
    	{
		Statement stmt;
		ResultSet res;
		Vector status = new Vector();
		String sql = "call dbo.sa_get_workload_capture_status()",message;
		stmt = _conn.createStatement();
		res = stmt.executeQuery(sql);
		if(!res.next()) return status;
		message = IxtDB.getColumnString(res, 2);
		status.add(message);
		if(!res.next()) return status;
		int count = res.getInt(2);
		status.add(new Integer(count));
		if(!res.next()) return status;
		message = IxtDB.getColumnString(res, 2);
		status.add(message);
		res.close();
		stmt.close();

		return status;				
	}
		
	public String getScript() { return "";}

	public long getId() { return 0;}

	public int getNumberOfQueries() throws SQLException {
		PreparedStatement stmt;
		ResultSet res;
		int count = 0;
		String sql = " select count(*) from dbo.ix_consultant_capture where workload_name = ? ";
		stmt = _conn.prepareStatement(sql);
		stmt.setString(1,_name);
		res = stmt.executeQuery();
		// count(*) always returns exactly one row, so next() is not checked.
		res.next();
		count = res.getInt(1);
		res.close();
		stmt.close();
		return count;
	}

	public String getTimestampOfLastQuery() throws SQLException {
		PreparedStatement stmt;
		ResultSet res;
		String time = null;
		
		String sql = " select capture_time from dbo.ix_consultant_capture where workload_name = ? order by capture_time";
		stmt = _conn.prepareStatement(sql);
		stmt.setString(1,_name);
		res = stmt.executeQuery();
		while(res.next()) time =IxtDB.getColumnString(res, 1);
		res.close();
		stmt.close();

		return time;
	}

	public String getUserOfLastRecordedQuery() throws SQLException {
		PreparedStatement stmt;
		ResultSet res;
		String user = null;
		String sql = " select dbo.SYSUSERS.name, dbo.ix_consultant_capture.capture_time from dbo.sysusers,dbo.ix_consultant_capture where dbo.ix_consultant_capture.workload_name = ? and dbo.sysusers.uid = dbo.ix_consultant_capture.user_id order by capture_time";
		stmt = _conn.prepareStatement(sql);
		stmt.setString(1,_name);
		res = stmt.executeQuery();
		while(res.next()) user =IxtDB.getColumnString(res, 1);
		res.close();
		stmt.close();

		return user;
	}

	public Connection getConnection() {return _conn;}

	/**
	 * Copies every captured row of this workload into dbo.ix_consultant_workload with master_id
	 * set to the analysis ID and plan_hash NULL. The ID is written into the SQL text as a number,
	 * while the name is bound as a parameter. No commit is done here.
	 */
	public void applyWorkload(IxtAnalysis analysis) throws SQLException {
		StringBuffer sql = new StringBuffer();
		sql.append(" insert into dbo.ix_consultant_workload( master_id, user_id, count, ");
		sql.append(" cache_size, optimization_goal, optimization_level, user_estimates, ");
		sql.append(" plan_hash, text ");
		sql.append(" ) ");
		sql.append(" select ");
		sql.append(Long.toString(analysis.getID()));
		sql.append(" , user_id, count, cache_size, optimization_goal, optimization_level, ");
		sql.append(" user_estimates, NULL, query_text ");
		sql.append(" from dbo.ix_consultant_capture ");
		sql.append(" where workload_name = ? ");

		PreparedStatement stmt = _conn.prepareStatement(sql.toString());
		stmt.setString(1, _name);
		stmt.execute();
		stmt.close();
	}
}
