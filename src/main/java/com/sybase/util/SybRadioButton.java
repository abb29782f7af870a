package com.sybase.util;

import javax.swing.JRadioButton;

/**
 *  <p>A SybRadioButton is a JRadioButton whose text marks its mnemonic with
 *  '&amp;': the '&amp;' is not shown and the letter after it becomes the
 *  mnemonic.</p>
 */
public class SybRadioButton extends JRadioButton {
	/**
	 *  Constructor for the SybRadioButton object, unselected and with no text.
	 */
	public SybRadioButton() {
		super();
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
