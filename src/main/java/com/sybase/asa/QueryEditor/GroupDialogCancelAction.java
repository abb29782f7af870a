package com.sybase.asa.QueryEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Cancelling sets the return value to 0 and hides the dialog, telling the caller nothing was
 * confirmed.
 */
final class GroupDialogCancelAction
    extends AbstractAction
{
    private final GroupDialog dialog;

    public final void actionPerformed(ActionEvent event)
    {
        dialog._returnValue = 0;
        dialog.setVisible(false);
    }		// end of function 'GroupDialogCancelAction.actionPerformed(ActionEvent)'.

    GroupDialogCancelAction(GroupDialog dialog)
    {
        this.dialog = dialog;
    }		// end of function 'GroupDialogCancelAction.GroupDialogCancelAction(GroupDialog)'.
}		// end of class 'GroupDialogCancelAction'.
