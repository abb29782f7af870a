/*
 *  Stand-in for Sybase Central's SQL editor component
 *  (com.sybase.central.editor.SCEditor).  Sybase Central is the host
 *  program and is not rebuilt here; this plain JTextArea with a monospaced
 *  font gives what the components ask of it: the editor font.
 */
package com.sybase.central.editor;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 *  <p>An SCEditor is a text area for SQL, in a monospaced font.</p>
 */
public class SCEditor extends JTextArea {
	/**
	 *  Constructor for the SCEditor object, empty.
	 */
	public SCEditor() {
		super();
		setFont( new Font( Font.MONOSPACED, Font.PLAIN, getFont().getSize() ) );
	}
}
