package com.sybase.asa.QueryEditor;

/**
 *  <p>A DatabaseVersion holds the three numbers of a server's product
 *  version (e.g. 9.0.2 is major 9, minor 0, patch 2).  The query editor
 *  compares them to decide which clauses the server understands.</p>
 */
public class DatabaseVersion
{
	/** the major version number */
	public int majorVersion;

	/** the minor version number */
	public int minorVersion;

	/** the patch (sub) version number */
	public int patchVersion;

	/**
	 *  Constructor for the DatabaseVersion object.
	 *
	 *@param  major  the major version number
	 *@param  minor  the minor version number
	 *@param  patch  the patch version number
	 */
	public DatabaseVersion( int major, int minor, int patch )
	{
		majorVersion = major;
		minorVersion = minor;
		patchVersion = patch;
	}
}
