package welredex.updateService;

import java.util.EventObject;

/**
 *  An event object which signals that the UpdateServiceClient has completed
 *  its check for updates.
 */
public class UpdateServiceClientEvent 
    extends EventObject
{ 
    /**
     * Return the status of the check for updates.
     */
    public int getStatus()
    {
        return _status;
    }
        
    //---------------------------- private methods -------------------------------
        
    UpdateServiceClientEvent(Object source,int status)
    {
        // This is package-private, so only this package creates events. The -1 field default is
        // always replaced by the status passed in here.
        super(source);
        _status = status;
    } 
        
    //------------------------------- private data  ------------------------------
    
    private int _status = -1;
}
