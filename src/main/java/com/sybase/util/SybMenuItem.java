package com.sybase.util;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 *  <p>A SybMenuItem is a JMenuItem whose text, also when it is an Action's
 *  NAME, marks its mnemonic with '&amp;' ("&amp;Drop Connection"): the
 *  '&amp;' is not shown and the letter after it becomes the mnemonic.</p>
 */
public class SybMenuItem extends JMenuItem {
	/**
	 *  Constructor for the SybMenuItem object, taking its properties from an
	 *  Action.
	 *
	 *@param  action  the Action; its NAME may mark the mnemonic with '&amp;'
	 */
	public SybMenuItem( Action action ) {
		super( action );
	}


	/**
	 *  Constructor for the SybMenuItem object, with a plain text and the
	 *  mnemonic as given.
	 *
	 *@param  text      the text
	 *@param  mnemonic  the mnemonic
	 */
	public SybMenuItem( String text, char mnemonic ) {
		super( text );
		setMnemonic( mnemonic );
	}


	/**
	 *  Sets the text; a letter marked with '&amp;' becomes the mnemonic.
	 *
	 *@param  text  the text
	 */
	public void setText( String text ) {
		MnemonicText.setText( this, text, super::setText );
	}
}
