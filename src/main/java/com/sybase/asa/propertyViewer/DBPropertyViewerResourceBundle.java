package com.sybase.asa.propertyViewer;

import java.util.ListResourceBundle;

/**
 * A subclass of <code>ListResourceBundle</code> that provides translated
 * messages for the <code>DBPropertyViewer</code> class.  Each time a change is made to
 * this file a change must also be made to the other resource bundles for
 * <code>DBPropertyViewer</code> for consistency and ease of maintenance.
 *
 * @see com.sybase.asa.propertyViewer.DBPropertyViewer
 * @see ListResourceBundle
 */
public class DBPropertyViewerResourceBundle extends ListResourceBundle {

    /**
     * Retrieve the translated text for this locale.
     *
     * @return The pairs of keys and their translations for the default
     * locale.
     */
    public Object[][] getContents() {
        return contents;
    }

    /** The list of translated strings */
    static final Object [][] contents =
        {// Messages for the Customization Page
         {"customizer.display", "Display"},
         {"customizer.propertyName", "Property Name"},
         {"customizer.propertyDescription", "Property Description"},
         {"customizer.serverSelect", "&Select which server properties to display:"},
         {"customizer.databaseSelect", "&Select which database properties to display:"},
         {"customizer.serverProperties", "Server Properties"},
         {"customizer.databaseProperties", "Database Properties"},
         {"customizer.refreshRate", "&Refresh rate:"},
         {"customizer.refreshRateTip", "How often should the property data be refreshed?  Use zero for never."},
         {"customizer.seconds", "seconds"},
         {"customizer.property.error", "Unable to write to the file:\n{0}\n\nProperty changes will not be saved."},
         {"customizer.property.error.title", "Error Saving Properties"},
         // Messages for DBPropertyViewer
         {"customizer.server", "Server"},
         {"customizer.databases", "Databases"},
         {"dbpropertyviewer.customizeMenuItem", "&Options..."},
         {"dbpropertyviewer.customizeMenuItem_Mac", "Preferences..."},
         {"dbpropertyviewer.propertyViewer", "Property Viewer"}
     };
}
