package com.sybase.asa.connectionViewer;

import java.util.ListResourceBundle;

/**
 * A subclass of <code>ListResourceBundle</code> that provides German (de)
 * messages for the <code>DBConnectionViewer</code> class.  Each time a change is made to
 * this file a change must also be made to the other resource bundles for
 * <code>DBConnectionViewer</code> for consistency and ease of maintenance.
 *
 * @see com.sybase.asa.connectionViewer.DBConnectionViewer
 * @see com.sybase.asa.connectionViewer.DBConnectionViewerResourceBundle
 * @see ListResourceBundle
 */
public class DBConnectionViewerResourceBundle_de extends ListResourceBundle {

    /**
     * Retrieve the translated text for this locale correspoinding to the
     * proper locale (German in this instance).  If you add a new string you
     * must add it here as well as to the default resource file and others for
     * a different language.
     *
     * @return The pair of items that are the proper translation (German in
     *         this instance).
     */
    public Object[][] getContents() {
        return contents;
    }

    /** The list of translated strings in German (de) */
    static final Object [][] contents =
        {// Messages for the Customization Page
         {"customizer.display", "Anzeige"},
         {"customizer.propertyName", "Eigenschaftsname"},
         {"customizer.propertyDescription", "Eigenschaftsbeschreibung"},
         {"customizer.select", "&Anzuzeigende Verbindungseigenschaften ausw\u00e4hlen:"},
         {"customizer.refreshRate", "A&ktualisierungsrate:"},
         {"customizer.refreshRateTip", "Wie oft sollen die Verbindungsdaten aktualisiert werden? Ziffer 0 f\u00fcr Nie eingeben."},
         {"customizer.seconds", "Sekunden"},
         {"customizer.property.error", "In die folgende Datei kann nicht geschrieben werden:\n{0}\n\nDie \u00c4nderungen an den Eigenschaften werden nicht gespeichert."},
         {"customizer.property.error.title", "Fehler beim Speichern der Eigenschaften"},
         // Messages for DBConnectionViewer
         {"dbconnectionviewer.disconnectSelectedConnectionMenuItem", "Verbindung &trennen"},
         {"dbconnectionviewer.customizeMenuItem", "&Optionen..."},
         {"dbconnectionviewer.customizeMenuItem_Mac", "Voreinstellungen..."},
         {"dbconnectionviewer.connectionViewer", "Verbindungsanzeige"},
         {"dbconnectionviewer.databaseName", "Datenbankname"}
     };
}
