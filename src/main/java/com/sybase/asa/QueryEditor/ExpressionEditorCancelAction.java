/*
 * Closes the given ExpressionEditor as cancelled, setting its _returnValue to 0 before hiding it
 * so the value is in place once it is no longer visible.
 */
package com.sybase.asa.QueryEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExpressionEditorCancelAction
    extends AbstractAction
{
    private final ExpressionEditor editor;

    public final void actionPerformed(ActionEvent event)
    {
        editor._returnValue = 0;
        editor.setVisible(false);
    }		// end of function 'ExpressionEditorCancelAction.actionPerformed(ActionEvent)'.

    ExpressionEditorCancelAction(ExpressionEditor editor)
    {
        this.editor = editor;
    }		// end of function 'ExpressionEditorCancelAction.ExpressionEditorCancelAction(ExpressionEditor)'.
}		// end of class 'ExpressionEditorCancelAction'.
