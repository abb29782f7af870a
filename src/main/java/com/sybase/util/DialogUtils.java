package com.sybase.util;

import java.awt.Component;
import java.awt.Container;

/**
 *  <p>DialogUtils helps the components release their dialogs and panels.</p>
 */
public class DialogUtils {
	/**
	 *  Removes every component from a container and, in turn, from the
	 *  containers it holds, so that a destroyed panel keeps no references
	 *  to its children.
	 *
	 *@param  container  the container
	 */
	public static void removeComponents( Container container ) {
		Component[] children = container.getComponents();
		container.removeAll();
		for( int i = 0; i < children.length; i++ ) {
			if( children[ i ] instanceof Container ) {
				removeComponents( ( Container ) children[ i ] );
			}
		}
	}
}
