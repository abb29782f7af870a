package welredex.updateService;

/**
 * The factory class responsible for returning the concrete implementation created 
 * for this product.
 */
public class ASAUpdateServiceClientFactory
{

    /**
     * Factory method
     * 
     * @param applicationName - the application name
     * @param automaticallyShowUI - should the UI be displayed automatically
     * 
     * @return a new UpdateServiceClient for this product
     */
   public static UpdateServiceClient getInstance(String applicationName, boolean automaticallyShowUI)
   {
      // Each call builds a new client, and nothing is cached. The URL can be overridden with the
      // welredex.updateService.url system property. The last argument is the inverse of
      // automaticallyShowUI.
      UpdateServiceClient instance = 
         new UpdateServiceClient(applicationName,
                                 System.getProperty("welredex.updateService.url", "http://www.updates.example/update_checker/updateservice"),
                                 "ExampleVendor",
                                 "SQL Anywhere",
                                 9, 0, 2, 3599, !automaticallyShowUI);
                                 
      return instance;   
   }
   
   //------------------------- private methods -----------------------------------
   
   private ASAUpdateServiceClientFactory()
   {
   }
}
