package com.sybase.util;

import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 *  <p>A MnemonicText reads a text whose mnemonic is marked with '&amp;', as
 *  in "&amp;Add" or "&#24335;(&amp;E) :".  The '&amp;' is not shown and the
 *  letter after it becomes the mnemonic.  The Syb* widgets give every text
 *  they are set to through here.</p>
 */
final class MnemonicText {
	/**
	 *  The text without the '&amp;'.
	 */
	final String text;

	/**
	 *  The index of the mnemonic letter in text, -1 when none is marked.
	 */
	final int index;


	/**
	 *  Constructor for the MnemonicText object.
	 *
	 *@param  marked  the text, may be null
	 */
	MnemonicText( String marked ) {
		int i = ( marked == null ) ? -1 : marked.indexOf( '&' );
		if( i >= 0 && i + 1 < marked.length() ) {
			text = marked.substring( 0, i ) + marked.substring( i + 1 );
			index = i;
		}
		else {
			text = marked;
			index = -1;
		}
	}


	/**
	 *  Sets the text of a label or a button and, when one is marked, its
	 *  mnemonic; a label's mnemonic moves the focus to its labelFor
	 *  component.
	 *
	 *@param  widget     the JLabel or AbstractButton
	 *@param  marked     the text with its '&amp;'
	 *@param  plainText  the widget's own (super) setText
	 */
	static void setText( JComponent widget, String marked, Consumer<String> plainText ) {
		MnemonicText m = new MnemonicText( marked );
		plainText.accept( m.text );
		if( m.index < 0 ) {
			return;
		}
		char key = m.text.charAt( m.index );
		if( widget instanceof JLabel ) {
			( ( JLabel ) widget ).setDisplayedMnemonic( key );
			( ( JLabel ) widget ).setDisplayedMnemonicIndex( m.index );
		}
		else {
			( ( AbstractButton ) widget ).setMnemonic( key );
			( ( AbstractButton ) widget ).setDisplayedMnemonicIndex( m.index );
		}
	}
}
