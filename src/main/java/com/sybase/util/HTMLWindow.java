package com.sybase.util;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 *  <p>An HTMLWindow shows a web page in a window of its own, a read-only
 *  JEditorPane that follows the links clicked in it.</p>
 */
public class HTMLWindow extends JFrame implements HyperlinkListener {
	private final JEditorPane _pane = new JEditorPane();


	/**
	 *  Constructor for the HTMLWindow object.
	 *
	 *@param  title  the window title
	 */
	public HTMLWindow( String title ) {
		super( title );
		_pane.setEditable( false );
		_pane.addHyperlinkListener( this );
		getContentPane().add( new JScrollPane( _pane ) );
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );
	}


	/**
	 *  Opens a URL in a new HTMLWindow.
	 *
	 *@param  url     the URL of the page
	 *@param  title   the window title
	 *@param  parent  the component to place the window over, may be null
	 *@param  width   the window width
	 *@param  height  the window height
	 *@return         the window, showing
	 */
	public static HTMLWindow open( String url, String title, Component parent, int width, int height ) {
		HTMLWindow window = new HTMLWindow( title );
		window.setSize( width, height );
		window.setLocationRelativeTo( parent );
		window.showPage( url );
		window.setVisible( true );
		return window;
	}


	/**
	 *  Shows a page; when it can't be read the window says why.
	 *
	 *@param  url  the URL of the page
	 */
	public void showPage( String url ) {
		try {
			_pane.setPage( url );
		}
		catch( IOException e ) {
			_pane.setContentType( "text/plain" );
			_pane.setText( url + "\n" + e );
		}
	}


	/**
	 *  Follows a clicked link.
	 *
	 *@param  e  the hyperlink event
	 */
	public void hyperlinkUpdate( HyperlinkEvent e ) {
		if( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null ) {
			showPage( e.getURL().toString() );
		}
	}
}
