package welredex.updateService;

import java.util.EventListener;

/**
 *  The interface that notifies listeners that it has
 *  completed it's check for updates.
 */
public interface UpdateServiceClientListener 
    extends EventListener
{ 
    /**
     *  Invoked when the UpdateServiceClient object has completed
     *  checking for updates.
     */
    public void checkForUpdatesComplete(UpdateServiceClientEvent event);
        
}
