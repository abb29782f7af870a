/*
 * A Swing action that closes the given checking-for-updates dialog by invoking its windowClosing
 * handler with a null event.
 */
package welredex.updateService;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseAction extends AbstractAction
{

    public final void actionPerformed(ActionEvent event) 
    {
        _dialog.windowClosing(null);
    }
        
    CloseAction(UpdateServiceClient.CheckingForUpdatesDialog d) 
    {
        _dialog = d;
    }
        
    // member data
    private final UpdateServiceClient.CheckingForUpdatesDialog _dialog;
}
