package com.sybase.asa.messageViewer;

import com.sybase.asa.common.ViewerPreferences;

/**
 * Different properties used with the DBMessageViewer class, kept in the
 * user preferences file ~/.DBMessageViewer9.
 *
 * @see com.sybase.asa.messageViewer.DBMessageViewer
 */
class DBMessageViewerProperties {

    /**
     * Read the stored preferences, once. If the file can't be read the
     * defaults are used.
     */
    static void load() {
        if (_preferences.load()) {
            reset();
        }
    }

    /**
     * Store the current preferences to the preferences file, if they have
     * been modified. If the file cannot be written an error message is
     * popped up.
     */
    static void store() {
        _preferences.store(new String[] {SHOW_TIME_AND_MESSAGE},
                           new String[] {String.valueOf(_showTimeAndMessage)},
                           DBMessageViewer.getI18NMessage(DBMessageViewer.CUSTOMIZER_PROPERTY_ERROR),
                           DBMessageViewer.getI18NMessage(DBMessageViewer.CUSTOMIZER_PROPERTY_ERROR_TITLE));
    }

    /** Reset the properties to the stored values, or the defaults. */
    static void reset() {
        _preferences.reset();
        _showTimeAndMessage = Boolean.valueOf(_preferences.get(SHOW_TIME_AND_MESSAGE, "true")).booleanValue();
    }

    /**
     * Get the refreshRate property, in milliseconds.
     */
    static int getRefreshRate() {
        load();
        return _preferences.getRefreshRate();
    }

    /**
     * Set the refreshRate property, in milliseconds.
     */
    static void setRefreshRate(int value) {
        _preferences.setRefreshRate(value);
    }

    /**
     * Are the messages shown with their times?
     */
    static boolean getShowTimeAndMessage() {
        load();
        return _showTimeAndMessage;
    }

    /**
     * Set whether the messages are shown with their times.
     */
    static void setShowTimeAndMessage(boolean value) {
        _showTimeAndMessage = value;
        _preferences.changed();
    }

    /** System property key, after "DBMessageViewer.". */
    private static final String SHOW_TIME_AND_MESSAGE = "showTimeAndMessage";

    /** The preferences file and the refresh rate. */
    private static final ViewerPreferences _preferences = new ViewerPreferences("DBMessageViewer");

    /** Are the messages shown with their times? */
    private static boolean _showTimeAndMessage;
}
