package com.sybase.helpManager;

/**
 *  <p>A HelpNotFoundException says that a help set is not there.</p>
 */
public class HelpNotFoundException extends Exception {
	/**
	 *  Constructor for the HelpNotFoundException object.
	 *
	 *@param  message  which help set was looked for, and where
	 */
	public HelpNotFoundException( String message ) {
		super( message );
	}


	/**
	 *  Constructor for the HelpNotFoundException object.
	 *
	 *@param  message  which help set was looked for, and where
	 *@param  cause    why it could not be read
	 */
	public HelpNotFoundException( String message, Throwable cause ) {
		super( message, cause );
	}
}
