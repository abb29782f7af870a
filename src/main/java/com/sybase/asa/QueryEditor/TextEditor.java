/*
 * Declares the operations a text component must offer: enabling, visibility, opacity and
 * editability, reading, setting, appending or inserting text at an offset, replacing the
 * selection, caret position, focus and accessible name, and access to its Swing Document and
 * Keymap.
 */
package com.sybase.asa.QueryEditor;

import javax.swing.text.Document;
import javax.swing.text.Keymap;

interface
TextEditor
{
    public void            setOpaque( boolean b);
    public void            setEnabled( boolean b);
    public void		       setVisible( boolean b);
    public void            setEditable( boolean b);
    public void            append( String s );
    public void            insert( String s, int i );
    public void            setText( String s );
    public String          getText();
    public String	       getSelectedText();
    public void			   replaceSelection(String s);
    public Document        getDocument();
    public void            updateUI();
    public Keymap          getKeymap();
    public void            requestFocus();
    public void            setAccessibleName(String name);
    public void            setCaretPosition(int pos);
    public int             getCaretPosition();

}
