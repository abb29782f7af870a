package com.sybase.helpManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  <p>FactoryHelp finds a help set (a JavaHelp .hs file) and gives a
 *  HelpViewer for it.</p>
 */
public class FactoryHelp {
	/**
	 *  Gives a viewer for a help set found on the class path.
	 *
	 *@param  helpSetFile               the resource name, e.g. "dbma.hs"
	 *@return                           the viewer
	 *@exception  HelpNotFoundException  when there is no such help set
	 */
	public static HelpViewer getViewer( String helpSetFile ) throws HelpNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = ( loader != null ) ? loader.getResource( helpSetFile ) : null;
		if( url == null ) {
			url = FactoryHelp.class.getClassLoader().getResource( helpSetFile );
		}
		if( url == null ) {
			throw new HelpNotFoundException( "Help set " + helpSetFile + " is not on the class path" );
		}
		return new HelpViewer( url );
	}


	/**
	 *  Gives a viewer for a help set in a folder: the file is
	 *  &lt;file&gt;.hs or &lt;file&gt;&lt;version&gt;.hs.
	 *
	 *@param  folder                    the help folder
	 *@param  file                      the help set name, e.g. "dbma"
	 *@param  version                   the product version, e.g. "9"
	 *@return                           the viewer
	 *@exception  HelpNotFoundException  when there is no such help set
	 */
	public static HelpViewer getViewer( String folder, String file, String version ) throws HelpNotFoundException {
		String[] names = { file + ".hs", file + version + ".hs" };
		for( int i = 0; i < names.length; i++ ) {
			File hs = new File( folder, names[ i ] );
			if( hs.isFile() ) {
				try {
					return new HelpViewer( hs.toURI().toURL() );
				}
				catch( MalformedURLException e ) {
					throw new HelpNotFoundException( "Help set " + hs + " has no URL", e );
				}
			}
		}
		throw new HelpNotFoundException( "Help set " + file + " is not in " + folder );
	}
}
