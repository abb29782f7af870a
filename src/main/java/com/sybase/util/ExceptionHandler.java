package com.sybase.util;

import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *  <p>ExceptionHandler reports exceptions the components can't recover
 *  from: it writes the stack trace to System.err and, when there is a
 *  screen, shows the message in an error dialog that does not block the
 *  caller.</p>
 */
public class ExceptionHandler {
	/**
	 *  Reports an exception.
	 *
	 *@param  e  the exception
	 */
	public static void handleException( Exception e ) {
		e.printStackTrace();
		if( GraphicsEnvironment.isHeadless() ) {
			return;
		}
		final String message = ( e.getMessage() != null ) ? e.getMessage() : e.toString();
		final String title = e.getClass().getName();
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				JDialog dialog = new JOptionPane( message, JOptionPane.ERROR_MESSAGE ).createDialog( null, title );
				dialog.setModal( false );
				dialog.setVisible( true );
			}
		} );
	}
}
