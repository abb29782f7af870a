package com.sybase.asa.connectionViewer;

import java.util.ListResourceBundle;

/**
 * A subclass of <code>ListResourceBundle</code> that provides translated
 * messages for the <code>DBConnectionViewer</code> class.  Each time a change is made to
 * this file a change must also be made to the other resource bundles for
 * <code>DBConnectionViewer</code> for consistency and ease of maintenance.
 *
 * @see com.sybase.asa.connectionViewer.DBConnectionViewer
 * @see com.sybase.asa.connectionViewer.DBConnectionViewerResourceBundle_de
 * @see ListResourceBundle
 */
public class DBConnectionViewerResourceBundle extends ListResourceBundle {

    /**
     * Retrieve the translated text for this locale correspoinding to the
     * proper locale.  If you add a new string you must add it to this message
     * bundle as well as one or more additional files for a different language.
     *
     * @return The pair of items that are the proper translation for the default
     * locale.
     */
    public Object[][] getContents() {
        // Each key here must also exist in DBConnectionViewerResourceBundle_de. Per ResourceBundle
        // rules, this base bundle is the fallback for locales without their own. In
        // customizer.property.error, {0} is filled with the file name by MessageFormat, so a
        // literal apostrophe in that text must be doubled.
        return contents;
    }

    /** The list of translated strings */
    static final Object [][] contents =
        {// Messages for the Customization Page
         {"customizer.display", "Display"},
         {"customizer.propertyName", "Property Name"},
         {"customizer.propertyDescription", "Property Description"},
         {"customizer.select", "&Select which connection properties to display:"},
         {"customizer.refreshRate", "&Refresh rate:"},
         {"customizer.refreshRateTip", "How often should the connection data be refreshed?  Use zero for never."},
         {"customizer.seconds", "seconds"},
         {"customizer.property.error", "Unable to write to the file:\n{0}\n\nProperty changes will not be saved."},
         {"customizer.property.error.title", "Error Saving Properties"},
         // Messages for DBConnectionViewer
         {"dbconnectionviewer.disconnectSelectedConnectionMenuItem", "&Drop Connection"},
         {"dbconnectionviewer.customizeMenuItem", "&Options..."},
         {"dbconnectionviewer.customizeMenuItem_Mac", "Preferences..."},
         {"dbconnectionviewer.connectionViewer", "Connection Viewer"},
         {"dbconnectionviewer.databaseName", "Database name"}
     };
}
