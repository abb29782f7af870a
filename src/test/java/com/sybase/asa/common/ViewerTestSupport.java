package com.sybase.asa.common;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 *  What the viewers' tests share: a home folder of their own (the viewers
 *  keep their settings in ~/.DB*Viewer9) and a connection's number.
 */
public final class ViewerTestSupport {
	private static File _home;

	private ViewerTestSupport() {
	}

	/**
	 *  Points user.home at a new folder in target/, once, before the
	 *  viewers' properties classes read it.
	 */
	public static synchronized File home() throws Exception {
		// Only the first call makes the folder and moves user.home. Later calls, from any test
		// class in the run, get the same folder, and synchronized keeps two first calls from
		// making two.
		if( _home == null ) {
			Path target = Paths.get( System.getProperty( "basedir", "." ), "target" );
			Files.createDirectories( target );
			_home = Files.createTempDirectory( target, "viewers-home" ).toFile();
			System.setProperty( "user.home", _home.getPath() );
		}
		return _home;
	}

	/**
	 *  A connection's number, connection_property('Number').
	 */
	public static int number( Connection c ) throws Exception {
		try( Statement s = c.createStatement(); ResultSet rs = s.executeQuery( "select connection_property( 'Number' )" ) ) {
			// A select with no from clause gives exactly one row.
			rs.next();
			return rs.getInt( 1 );
		}
	}
}
