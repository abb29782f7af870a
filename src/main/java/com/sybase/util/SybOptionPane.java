package com.sybase.util;

import javax.swing.JOptionPane;

/**
 *  <p>A SybOptionPane is the JOptionPane the components show their messages
 *  and questions with; its static show methods are JOptionPane's, with the
 *  same message types, option types and results.</p>
 */
public class SybOptionPane extends JOptionPane {
	/**
	 *  Constructor for the SybOptionPane object.
	 */
	public SybOptionPane() {
		super();
	}
}
