package welredex.updateService;

/**
 * The constants in this interface provide the help topic id's 
 * for the UpdateServiceClient.
 */
interface UpdateServiceClientHelpConstants 
{
    // the name of the help source file to open
    static final String UPDATE_SERVICE_CLIENT_HELP_FILE = "dbma";
    
    // the id for the customization help
    static final String HELP_UPDATE_SERVICE_CLIENT_CUSTOMIZATION = "HELP_UPDATE_SERVICE_CLIENT_CUSTOMIZATION";
}
