package com.sybase.util;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 *  <p>A SybButton is a JButton whose text marks its mnemonic with '&amp;'
 *  ("&amp;Add"): the '&amp;' is not shown and the letter after it becomes
 *  the mnemonic.</p>
 */
public class SybButton extends JButton {
	/**
	 *  Constructor for the SybButton object, with no text and no icon.
	 */
	public SybButton() {
		super();
	}


	/**
	 *  Constructor for the SybButton object, with an icon.
	 *
	 *@param  icon  the icon
	 */
	public SybButton( Icon icon ) {
		super( icon );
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
