package com.sybase.asa.QueryEditor;

import javax.swing.JTextArea;

/**
 *  <p>A QETextArea is the plain text editor the query editor falls back to
 *  when its SQL editor (QESCEditor) cannot be created.</p>
 */
class QETextArea extends JTextArea implements TextEditor
{
	/**
	 *  Sets the name assistive technologies read for this editor.
	 *
	 *@param  name  the accessible name
	 */
	public void setAccessibleName( String name )
	{
		getAccessibleContext().setAccessibleName( name );
	}
}
