package com.sybase.asa.QueryEditor;

import com.sybase.central.editor.SCEditor;
import com.sybase.customization.Customizable;
import com.sybase.customization.CustomizationPage;
import com.sybase.customization.CustomizerHost;

import java.awt.Font;

import javax.swing.Icon;

/**
 *  <p>The SQL editor of the query editor's WHERE, HAVING, SQL and expression
 *  panes: Sybase Central's editor component made a TextEditor.  It is
 *  Customizable so that the query editor can put it in its customize dialog;
 *  the editor has no settings of its own, so it adds no pages.</p>
 */
class QESCEditor extends SCEditor implements TextEditor, Customizable
{
	private CustomizerHost _customizerHost = null;
	/** the editor font Sybase Central's editor starts with */
	private Font _editorFont = getFont();

	/**
	 *  Constructor for the QESCEditor object.
	 */
	QESCEditor()
	{
		setEditorStyles();
	}

	/**
	 *  Sets the name assistive technologies read for this editor.
	 *
	 *@param  name  the accessible name
	 */
	public void setAccessibleName( String name )
	{
		getAccessibleContext().setAccessibleName( name );
	}

	/**
	 *  Applies the editor's styles to the text: the editor font and a tab
	 *  stop every four characters.
	 */
	void setEditorStyles()
	{
		setFont( _editorFont );
		setTabSize( 4 );
	}

	/**
	 *  Destroys this editor.
	 */
	void destroy()
	{
		_customizerHost = null;
	}

	public CustomizationPage[] getCustomizationPages()
	{
		return new CustomizationPage[ 0 ];
	}

	public Icon getCustomizationGroupIcon()
	{
		return QueryEditor.QUERY_EDITOR_ICON;
	}

	public String getCustomizationGroupTitle()
	{
		return QueryEditor.getI18NMessage( "queryeditor.SQL" );
	}

	public void acceptChanges()
	{
	}

	public void rejectChanges()
	{
	}

	public CustomizerHost getCustomizerHost()
	{
		return _customizerHost;
	}

	public void setCustomizerHost( CustomizerHost host )
	{
		_customizerHost = host;
	}
}
