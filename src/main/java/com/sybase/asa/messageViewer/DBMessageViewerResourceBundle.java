package com.sybase.asa.messageViewer;

import java.util.ListResourceBundle;

/**
 * A subclass of <code>ListResourceBundle</code> that provides translated
 * messages for the <code>DBMessageViewer</code> class.  Each time a change is made to
 * this file a change must also be made to the other resource bundles for
 * <code>DBMessageViewer</code> for consistency and ease of maintenance.
 *
 * @see com.sybase.asa.messageViewer.DBMessageViewer
 * @see ListResourceBundle
 */
public class DBMessageViewerResourceBundle extends ListResourceBundle {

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
         {"customizer.messagesOnly", "&Messages only"},
         {"customizer.messagesOnlyTip", "Show each message without the time it was logged."},
         {"customizer.timeAndMessages", "&Time and messages"},
         {"customizer.timeAndMessagesTip", "Show each message after the time it was logged."},
         {"customizer.refreshRate", "&Refresh rate:"},
         {"customizer.refreshRateTip", "How often should new messages be fetched?  Use zero for never."},
         {"customizer.seconds", "seconds"},
         {"customizer.property.error", "Unable to write to the file:\n{0}\n\nProperty changes will not be saved."},
         {"customizer.property.error.title", "Error Saving Properties"},
         // Messages for DBMessageViewer
         {"dbmessageviewer.copy", "&Copy"},
         {"dbmessageviewer.selectAll", "Select &All"},
         {"dbmessageviewer.customizeMenuItem", "&Options..."},
         {"dbmessageviewer.customizeMenuItem_Mac", "Preferences..."},
         {"dbmessageviewer.messageViewer", "Message Viewer"}
     };
}
