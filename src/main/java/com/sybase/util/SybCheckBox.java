package com.sybase.util;

import javax.swing.JCheckBox;

/**
 *  <p>A SybCheckBox is a JCheckBox whose text marks its mnemonic with
 *  '&amp;': the '&amp;' is not shown and the letter after it becomes the
 *  mnemonic.</p>
 */
public class SybCheckBox extends JCheckBox {
	/**
	 *  Constructor for the SybCheckBox object, unselected and with no text.
	 */
	public SybCheckBox() {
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
