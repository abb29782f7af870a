/*
 * German texts for the same 23 keys as the default bundle; the _de suffix lets
 * ResourceBundle.getBundle pick this class for German locales, and any key absent here would be
 * looked up in the base bundle.
 */
package welredex.updateService;

import java.util.ListResourceBundle;

public class UpdateServiceClientResourceBundle_de extends ListResourceBundle
{
    /**
     * Returns the static table directly; its keys must stay identical to the default bundle's for
     * every message to be translated.
     */
    public Object[][] getContents()
    {
        return contents;
    }
    /**
     * Non-ASCII letters are written as Unicode escapes, keeping the source ASCII; the '&' markers
     * sit on letters of the German text, as in M&aintenance, so each label keeps exactly one
     * marker on a letter it actually contains.
     */
    static final Object[][] contents =
    {
        {"THERE_ARE_NO_UPDATES_AVAILABLE_AT_THIS_TIME",
            "Derzeit sind keine Updates vorhanden"},
        {"UNABLE_TO_CONTACT_UPDATE_SERVER_QUITING",
            "Update-Server nicht erreichbar, Vorgang wird beendet"},
        {"CHECKING_FOR_UPDATES",
            "Suche nach Updates"},
        {"CONTACTING_SERVER",
            "Server wird kontaktiert"},
        {"CHECKING_FOR_LATEST_VERSIONS",
            "Suche nach neuesten Versionen"},
        {"ERROR_MALFORMED_URL",
            "FEHLER: URL falsch geschrieben: "},
        {"ERROR_COULD_NOT_ESTABLISH_CONNECTION",
            "FEHLER: Keine Verbindungsaufnahme m\u00f6glich mit: "},
        {"FETCHING_UPDATE_MESSAGE",
            "Update-Nachricht wird abgerufen"}, 
        {"BROWSER_TITLE",
            "Update-Service"},
        {"CANCEL_BUTTON",
            "Abbrechen"},
        {"OK_BUTTON",
            "OK"},
        {"DETAILS_LABEL",
            "Details"},
        {"CUSTOMIZER_TITLE",
            "Updates verf\u00fcgbar"},
        {"CUSTOMIZER_WHEN_TO_CHECK",
            "Wann sollte nach Updates gesucht werden?"},
        {"CUSTOMIZER_ON_APPLICATION_STARTUP",
            "&Beim Start der Anwendung"},
        {"CUSTOMIZER_DAILY",
            "&T\u00e4glich"},
        {"CUSTOMIZER_WEEKLY",
            "&W\u00f6chentlich"},
        {"CUSTOMIZER_MONTHLY",
            "&Monatlich"},
        {"CUSTOMIZER_NEVER",
            "&Nie"},
        {"CUSTOMIZER_WHAT_TO_CHECK_FOR",
            "Wonach wird gesucht?"},
        {"CUSTOMIZER_EXPRESS_BUG_FIX",
            "&Express Bug Fix"},
        {"CUSTOMIZER_MAINTENANCE_RELEASE",
            "M&aintenance Release"},
        {"CUSTOMIZER_OTHER_INFORMATION",
            "Andere &Informationen (zum Beispiel Produktmitteilungen oder andere Nachrichten)"}
    };
}
