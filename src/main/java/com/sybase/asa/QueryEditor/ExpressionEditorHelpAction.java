package com.sybase.asa.QueryEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the parent form's context help. The editor's parentForm must be set before this action
 * fires.
 */
final class ExpressionEditorHelpAction
    extends AbstractAction
{
    private final ExpressionEditor editor;

    public final void actionPerformed(ActionEvent event)
    {
        editor.parentForm.showContextHelp();
    }		// end of function 'ExpressionEditorHelpAction.actionPerformed(ActionEvent)'.

    ExpressionEditorHelpAction(ExpressionEditor editor)
    {
        this.editor = editor;
    }		// end of function 'ExpressionEditorHelpAction.ExpressionEditorHelpAction(ExpressionEditor)'.
}		// end of class 'ExpressionEditorHelpAction'.
