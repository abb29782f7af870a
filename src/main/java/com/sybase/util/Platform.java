package com.sybase.util;

/**
 *  <p>Platform tells which operating system the program runs on.</p>
 */
public class Platform {
	/**
	 *  Tells whether the program runs on Mac OS.
	 *
	 *@return  true on Mac OS
	 */
	public static boolean isMacOS() {
		return System.getProperty( "os.name", "" ).toLowerCase().startsWith( "mac" );
	}
}
