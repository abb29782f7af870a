/*
 * Supplies the French text for the update service client as a ListResourceBundle, where each row
 * pairs a fixed key with its translated value. ResourceBundle.getBundle picks this class for a
 * French locale. Lookups by key go through the inherited handleGetObject, which builds its table
 * from getContents the first time it is needed.
 */
package welredex.updateService;

import java.util.ListResourceBundle;

/**
 * Found by its name suffix: getBundle tries the more specific candidates (such as a _fr_CA class)
 * before this one. A key missing here is passed to the parent bundle, and getString throws
 * MissingResourceException if no bundle in the chain has it.
 */
public class UpdateServiceClientResourceBundle_fr              extends     ListResourceBundle
{
	/**
	 * Overrides ListResourceBundle
	 * @return the contents as an array of Object[Key] [Value-string]
	 */
    public Object[][] getContents() {
        // Returns the shared static array itself. ListResourceBundle reads each row as a key at
        // index 0 and a value at index 1 when it fills its lookup table.
        return contents;
    }

	/**
     * The contents must be a 2D array where each row is a pair of strings: the key followed by the
     * corresponding value.
	 */
    static final Object[][] contents = {
        { "THERE_ARE_NO_UPDATES_AVAILABLE_AT_THIS_TIME",
				"Il n'y a pas de mise \u00e0 jour disponible actuellement" },
        { "UNABLE_TO_CONTACT_UPDATE_SERVER_QUITING",
				"Impossible de contacter le serveur de mise \u00e0 jour, fermeture en cours" },
        { "CHECKING_FOR_UPDATES", "Mises \u00e0 jour disponibles" },
        { "CONTACTING_SERVER", "Connexion au serveur en cours" },
        { "CHECKING_FOR_LATEST_VERSIONS", "V\u00e9rifie les derni\u00e8res versions" },
        { "ERROR_MALFORMED_URL", "ERREUR : URL incorrecte : " },
        { "ERROR_COULD_NOT_ESTABLISH_CONNECTION",
				"ERREUR : Impossible d'\u00e9tablir une connexion \u00e0 : " },
        { "FETCHING_UPDATE_MESSAGE","Lecture du message de mise \u00e0 jour"},

        // UpdaterBrowser related

        { "BROWSER_TITLE", "Service de mise \u00e0 jour" },
        { "CANCEL_BUTTON", "Annuler" },
        { "OK_BUTTON", "OK" },
        { "DETAILS_LABEL", "D\u00e9tails" },
        
        // Customizer related
        
        { "CUSTOMIZER_TITLE", "Mises \u00e0 jour disponibles" },
        { "CUSTOMIZER_WHEN_TO_CHECK", "A quelle fr\u00e9quence v\u00e9rifier les mises \u00e0 jour ?" },
        { "CUSTOMIZER_ON_APPLICATION_STARTUP", "&Au d\u00e9marrage de l'application"},
        { "CUSTOMIZER_DAILY", "&Quotidiennement"},
        { "CUSTOMIZER_WEEKLY", "&Chaque semaine"},
        { "CUSTOMIZER_MONTHLY", "C&haque mois"},
        { "CUSTOMIZER_NEVER", "&Jamais"},
        { "CUSTOMIZER_WHAT_TO_CHECK_FOR", 	"Mises \u00e0 jour \u00e0 v\u00e9rifier :"},
		{ "CUSTOMIZER_EXPRESS_BUG_FIX", "&EBF (Express Bug Fix)"},
		{ "CUSTOMIZER_MAINTENANCE_RELEASE", "Version de &maintenance"},
		{ "CUSTOMIZER_OTHER_INFORMATION", "Autres &informations (peuvent inclure des informations sur les produits ou sur d'autres sujets.)"}
    };
}
