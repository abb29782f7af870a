package com.sybase.asa.QueryEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the parent form's context help. The dialog's __parentForm must be set when this action
 * fires.
 */
final class GroupDialogHelpAction
    extends AbstractAction
{
    private final GroupDialog dialog;

    public final void actionPerformed(ActionEvent event)
    {
        dialog.__parentForm.showContextHelp();
    }		// end of function 'GroupDialogHelpAction.actionPerformed(ActionEvent)'.

    GroupDialogHelpAction(GroupDialog dialog)
    {
        this.dialog = dialog;
    }		// end of function 'GroupDialogHelpAction.GroupDialogHelpAction(GroupDialog)'.
}		// end of class 'GroupDialogHelpAction'.
