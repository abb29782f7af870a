package com.sybase.helpManager;

import java.awt.Window;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sybase.util.HTMLWindow;

/**
 *  <p>A HelpViewer shows the topics of a JavaHelp help set: the help set
 *  names a map file (&lt;mapref location=".."/&gt;) that maps topic ids to
 *  pages (&lt;mapID target=".." url=".."/&gt;), and its &lt;homeID&gt; is
 *  the first topic.  Pages are shown in an HTMLWindow.</p>
 */
public class HelpViewer {
	private final Map<String, URL> _topics = new HashMap<String, URL>();
	private final String _title;
	private String _topic;
	private HTMLWindow _window;


	/**
	 *  Constructor for the HelpViewer object; reads the help set and its map.
	 *
	 *@param  helpSet                   the URL of the .hs file
	 *@exception  HelpNotFoundException  when the help set can't be read
	 */
	HelpViewer( URL helpSet ) throws HelpNotFoundException {
		try {
			Document hs = read( helpSet );
			_title = text( hs, "title" );
			_topic = text( hs, "homeID" );
			NodeList maps = hs.getElementsByTagName( "mapref" );
			for( int i = 0; i < maps.getLength(); i++ ) {
				URL mapUrl = new URL( helpSet, ( ( Element ) maps.item( i ) ).getAttribute( "location" ) );
				NodeList ids = read( mapUrl ).getElementsByTagName( "mapID" );
				for( int j = 0; j < ids.getLength(); j++ ) {
					Element id = ( Element ) ids.item( j );
					_topics.put( id.getAttribute( "target" ), new URL( mapUrl, id.getAttribute( "url" ) ) );
				}
			}
		}
		catch( Exception e ) {
			throw new HelpNotFoundException( "Help set " + helpSet + " can't be read", e );
		}
	}


	private static Document read( URL url ) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// the DTD named in help sets lies on a remote host; it is not needed
		factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse( url.toString() );
	}


	private static String text( Document document, String tag ) {
		NodeList nodes = document.getElementsByTagName( tag );
		return ( nodes.getLength() > 0 ) ? nodes.item( 0 ).getTextContent().trim() : null;
	}


	/**
	 *  Shows the current topic, at first the help set's home topic.
	 */
	public void turnPage() {
		turnPage( _topic, null );
	}


	/**
	 *  Shows a topic, opening the help window when it is not open.
	 *
	 *@param  topicId  the topic id
	 *@param  window   the window asking for help, may be null
	 */
	public void turnPage( String topicId, Window window ) {
		_topic = topicId;
		URL url = _topics.get( topicId );
		if( url == null ) {
			return;
		}
		if( _window == null || !_window.isDisplayable() ) {
			_window = HTMLWindow.open( url.toString(), _title, window, 600, 500 );
		}
		else {
			_window.showPage( url.toString() );
			_window.setVisible( true );
			_window.toFront();
		}
	}


	/**
	 *  Makes a topic the current one; an open help window shows it, a
	 *  closed one stays closed.
	 *
	 *@param  topicId  the topic id
	 *@param  window   the window whose help changed, may be null
	 */
	public void turnPageSilent( String topicId, Window window ) {
		_topic = topicId;
		if( _window != null && _window.isShowing() && _topics.get( topicId ) != null ) {
			_window.showPage( _topics.get( topicId ).toString() );
		}
	}
}
