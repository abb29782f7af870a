package com.sybase.util;

import javax.swing.JLabel;

/**
 *  <p>A SybLabel is a JLabel whose text marks its mnemonic with '&amp;'
 *  ("&amp;Name:"): the '&amp;' is not shown and the letter after it becomes
 *  the displayed mnemonic, which moves the focus to the labelFor
 *  component.</p>
 */
public class SybLabel extends JLabel {
	/**
	 *  Constructor for the SybLabel object, with no text.
	 */
	public SybLabel() {
		this( "" );
	}


	/**
	 *  Constructor for the SybLabel object, aligned at the leading edge.
	 *
	 *@param  text  the text, its mnemonic marked with '&amp;'
	 */
	public SybLabel( String text ) {
		this( text, LEADING );
	}


	/**
	 *  Constructor for the SybLabel object.
	 *
	 *@param  text                 the text, its mnemonic marked with '&amp;'
	 *@param  horizontalAlignment  a SwingConstants alignment, e.g. CENTER
	 */
	public SybLabel( String text, int horizontalAlignment ) {
		super( text, horizontalAlignment );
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
