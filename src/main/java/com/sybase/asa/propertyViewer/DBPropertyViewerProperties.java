package com.sybase.asa.propertyViewer;

import com.sybase.asa.common.ViewerPreferences;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Different properties used with the DBPropertyViewer class: the server
 * and database properties shown, and the refresh rate, kept in the user
 * preferences file ~/.DBPropertyViewer9. The lists are handed out as
 * copies.
 *
 * @see com.sybase.asa.propertyViewer.DBPropertyViewer
 */
class DBPropertyViewerProperties {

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
        _preferences.store(new String[] {SERVER_PROPERTIES, DATABASE_PROPERTIES},
                           new String[] {String.join(",", _serverPropertyList), String.join(",", _databasePropertyList)},
                           DBPropertyViewer.getI18NMessage(DBPropertyViewer.CUSTOMIZER_PROPERTY_ERROR),
                           DBPropertyViewer.getI18NMessage(DBPropertyViewer.CUSTOMIZER_PROPERTY_ERROR_TITLE));
    }

    /** Reset the properties to the stored values, or the defaults. */
    static void reset() {
        _preferences.reset();
        _serverPropertyList = toList(_preferences.get(SERVER_PROPERTIES, DEFAULT_SERVER_PROPERTIES));
        _databasePropertyList = toList(_preferences.get(DATABASE_PROPERTIES, DEFAULT_DATABASE_PROPERTIES));
    }

    /**
     * Split a comma-separated list of property names, in lower case.
     */
    private static ArrayList<String> toList(String props) {
        ArrayList<String> list = new ArrayList<String>(20);
        StringTokenizer tokenizer = new StringTokenizer(props, ",");
        while (tokenizer.hasMoreTokens()) {
            list.add(tokenizer.nextToken().toLowerCase());
        }
        return list;
    }

    /**
     * Retrieve a copy of the list of the server properties displayed.
     */
    static ArrayList getServerPropertyList() {
        load();
        return new ArrayList<String>(_serverPropertyList);
    }

    /**
     * Retrieve a copy of the list of the database properties displayed.
     */
    static ArrayList getDatabasePropertyList() {
        load();
        return new ArrayList<String>(_databasePropertyList);
    }

    /**
     * Check for a server property.
     *
     * @return The position of the property in the list, -1 if it is not there.
     */
    static int checkServerProperty(String property) {
        load();
        return _serverPropertyList.indexOf(property.toLowerCase());
    }

    /**
     * Check for a database property.
     *
     * @return The position of the property in the list, -1 if it is not there.
     */
    static int checkDatabaseProperty(String property) {
        load();
        return _databasePropertyList.indexOf(property.toLowerCase());
    }

    /** Add a server property to be viewed. */
    static void addServerProperty(String property) {
        change(_serverPropertyList, property, true);
    }

    /** Remove a server property from being viewed. */
    static void removeServerProperty(String property) {
        change(_serverPropertyList, property, false);
    }

    /** Add a database property to be viewed. */
    static void addDatabaseProperty(String property) {
        change(_databasePropertyList, property, true);
    }

    /** Remove a database property from being viewed. */
    static void removeDatabaseProperty(String property) {
        change(_databasePropertyList, property, false);
    }

    /**
     * Add a property to, or remove it from, one of the lists.
     */
    private static void change(ArrayList<String> list, String property, boolean add) {
        property = property.toLowerCase();
        if (add ? list.add(property) : list.remove(property)) {
            _preferences.changed();
        }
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

    /** System property keys, after "DBPropertyViewer.". */
    private static final String SERVER_PROPERTIES = "serverProperties";
    private static final String DATABASE_PROPERTIES = "databaseProperties";

    /** The properties shown when none are stored. */
    private static final String DEFAULT_SERVER_PROPERTIES = "name,productversion,platform,numprocessorsavail,currentcachesize";
    private static final String DEFAULT_DATABASE_PROPERTIES = "name,file,pagesize,charset,conncount";

    /** The preferences file and the refresh rate. */
    private static final ViewerPreferences _preferences = new ViewerPreferences("DBPropertyViewer");

    /** Server properties shown in the Property Viewer. */
    private static ArrayList<String> _serverPropertyList;

    /** Database properties shown in the Property Viewer. */
    private static ArrayList<String> _databasePropertyList;
}
