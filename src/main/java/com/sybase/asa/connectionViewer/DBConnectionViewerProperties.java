package com.sybase.asa.connectionViewer;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Different properties used with the DBConnectionViewer class.
 * 
 * @see com.sybase.asa.connectionViewer.DBConnectionViewer
 */
class DBConnectionViewerProperties {

    /**
     * Read the stored preferences. This method looks to see if the
     * preferences have been loaded (another method referencing this class
     * could have caused a load already) and, if not, loads them.
     * <br>
     * If properties have not been loaded, this method will load the properties
     * from the preference file.  If it can't load the file, it doesn't change
     * the properties.  Any error while reading is ignored.
     */
    static void load() {
        // Loads at most once. _loaded is set before reading, so a missing or unreadable file is
        // not read again.
        if (_loaded) {
            return;
        }
        _loaded = true;
        // The file's entries are layered over the current system properties, which serve as
        // defaults. The result then replaces the system properties so that reset() sees the file
        // values first.
        final Properties localProperties = new Properties(System.getProperties());

        try {
            localProperties.load(new BufferedInputStream(new FileInputStream(_propertyFileName)));
        }
        catch (Exception ex) {
        }
        System.setProperties(localProperties);
        // reset() parses the loaded values into the fields and clears _dirty.
        reset();
    }

    /**
     * Store the current preferences to a properties file. If the preferences
     * haven't been modified, this method does nothing.  The preferences are
     * updated and the preferences file is rewritten with the new values.
     * <br>
     * If the preference file cannot be updated an error message is popped up.
     * If some other error occurs, they are simply ignored.
     */
    static void store() {
        // _dirty is cleared before writing. A failed write is therefore not retried until
        // something changes again.
        if (_dirty) {
            _dirty = false;

            // Put changed values into system properties object.
            try {
                // Values go into the system properties first, so a later reset() (for example from
                // destroy) keeps them even if the file write fails.
                System.setProperty("DBConnectionViewer.connectionProperties", _connectionProperties);
                System.setProperty("DBConnectionViewer.refreshRate", String.valueOf(_refreshRate));

                // Create properties object.
                final Properties localProperties =
                    new Properties(System.getProperties());
                // Put values into the properties object from the system
                // properties object.
                localProperties.setProperty("DBConnectionViewer.connectionProperties",
                                            System.getProperty("DBConnectionViewer.connectionProperties"));
                localProperties.setProperty("DBConnectionViewer.refreshRate",
                                            System.getProperty("DBConnectionViewer.refreshRate"));

                // Properties.store writes only this object's own entries, not its defaults. The
                // file therefore holds just these two keys.
                final FileOutputStream fos = new FileOutputStream(_propertyFileName);
                localProperties.store(fos, "DBConnectionViewer user prefrerences");
                fos.close();
            } catch (IOException ex) {
                Object [] args = new Object[1];
                args[0] = _propertyFileName;

                // Only an IOException is reported to the user; the values stay in the system
                // properties for this session.
                JOptionPane.showConfirmDialog(null,
                                              MessageFormat.format(DBConnectionViewer.getI18NMessage("customizer.property.error"), args),
                                              DBConnectionViewer.getI18NMessage("customizer.property.error.title"),
                                              JOptionPane.DEFAULT_OPTION,
                                              JOptionPane.ERROR_MESSAGE);
            } catch (ClassCastException ex) {

            } catch (NullPointerException ex) {

            }
        }
    }

    /** Reset the properties to a default. */
    static void reset() {
        // Defaults apply when the key is absent. Integer.getInteger also falls back to 4000 ms (4
        // seconds) when the value is not a valid integer.
        _connectionProperties =
            System.getProperty("DBConnectionViewer.connectionProperties",
                                   "userid,dbname,reqtype,lastreqtime,blockedon,commlink,name");
        _refreshRate = Integer.getInteger("DBConnectionViewer.refreshRate", 4000);
        // The list is rebuilt from the string, with every name lowercased.
        setConnectionPropertyList(_connectionProperties);
        _dirty = false;
    }

    /**
     * Get the connectionProperty property.
     *
     * @return The value of the connectionProperty property.
     * @see #setConnectionProperties
     */
    static String getConnectionProperties() {
        if (!_loaded) {
            load();
        }
        return _connectionProperties;
    }

    /**
     * Set the connectionProperty property.
     *
     * @param value The new value of the connectionProperty property.
     * @see #getConnectionProperties
     */
    static void setConnectionProperties(String value) {
        // Only the string changes here. _connectionPropertyList, which checkConnectionProperty
        // searches, is untouched until setConnectionPropertyList or reset runs.
        _connectionProperties = value;
        _dirty = true;
    }

    /**
     * Add a new property to be viewed in the ConnectionViewer.
     *
     * @param property The new Connection property to add to the list of viewable connection properties.
     */
    static void addConnectionProperty(String property) {
        // Lowercased so later lookups match. The name is appended to both the list and the string:
        // "userid" plus "Name" gives "userid,name".
        property = property.toLowerCase();
        _connectionPropertyList.add(property);
        _connectionProperties =
            new StringBuffer(String.valueOf(_connectionProperties)).append(",").append(property).toString();
        _dirty = true;
    }

    /**
     * Remove a property from being viewed in the ConnectionViewer.
     *
     * @param property The Connection property to remove from the list of viewable connection properties.
     */
    static void removeConnectionProperty(String property) {
        // Only the first matching entry is removed. An absent name changes nothing and leaves
        // _dirty as it was.
        int postition = checkConnectionProperty(property);

        if (postition > -1) {
            _connectionPropertyList.remove(postition);
            propertyListToString();
            _dirty = true;
        }
    }

    /**
     * Move a property from one position to another in the properties list and display.
     * 
     * @param fromPosition The position of the property before moving it.
     * @param toPosition The position to move the property to.
     */
    static void moveConnectionProperty(int fromPosition, int toPosition) {
        // An invalid fromPosition throws from get before anything is removed, so the list stays
        // unchanged.
        try {
            Object property = _connectionPropertyList.get(fromPosition);
            _connectionPropertyList.remove(fromPosition);
            _connectionPropertyList.add(toPosition, property);
            propertyListToString();
            _dirty = true;
        }
        catch (IndexOutOfBoundsException ex) {

        }
    }

    /**
     * Change the connectionPropertyList in the string format (used for user preferences)
     */
    private static void propertyListToString() {
        int size = _connectionPropertyList.size();
        // Reserves about 20 characters per name. The trailing comma is cut off, so [a, b] gives
        // "a,b" and an empty list gives "".
        StringBuffer propertyBuffer = new StringBuffer(20 * size);

        for (int loop = 0; loop < size; loop++) {
            propertyBuffer.append((String) _connectionPropertyList.get(loop)).append(",");
        }

        if (propertyBuffer.length() > 0) {
            _connectionProperties = propertyBuffer.substring(0, propertyBuffer.length() - 1);
        } else {
            _connectionProperties = "";
        }
    }

    /**
     * Check for a connection property.
     *
     * @param property Connection property to search for.
     * @return The position of the Connection property in the property list.  Returns -1 if the property is not found.
     */
    static int checkConnectionProperty(String property) {
        // The list must already exist, through load() or reset(), before this is called. List
        // entries are stored lowercase, so lowercasing the argument makes the lookup ignore case.
        return _connectionPropertyList.indexOf(property.toLowerCase());
    }

    /**
     * Fill the <code>_connectionPropertyList</code> list with the
     * properties in the given comma-separated string.
     * 
     * @param props List of properties to add to <code>_connectionPropertyList</code>.
     * @see #_connectionPropertyList
     */
    static void setConnectionPropertyList(String props) {
        _connectionPropertyList = new ArrayList(20);
        // StringTokenizer skips empty tokens, so "a,,b" gives [a, b]. Spaces are not trimmed: "a,
        // b" keeps " b".
        StringTokenizer tokenizer = new StringTokenizer(props, ",");
        while (tokenizer.hasMoreTokens()) {
            _connectionPropertyList.add(tokenizer.nextToken().toLowerCase());
        }
    }

    /**
     * Retrieve a copy of the list of the connection properties displayed
     * in the DBConnectionViewer.
     * 
     * @return A copy of the ArrayList of the connection properties.
     */
    static ArrayList getConnectionPropertyList() {
        if (!_loaded) {
            load();
        }
        // The copy is shallow. Callers can reorder or shrink it without touching the stored list.
        return (ArrayList) _connectionPropertyList.clone();
    }

    /**
     * Get the refreshRate property.
     *
     * @return The value of the refreshRate property.
     * @see #setRefreshRate
     */
    static int getRefreshRate() {
        if (!_loaded) {
            load();
        }
        return _refreshRate;
    }

    /**
     * Set the refreshRate property.
     *
     * @param value The new value of the refreshRate property.
     * @see #getRefreshRate
     */
    static void setRefreshRate(int value) {
        // No range check is made. The customization page passes seconds × 1000.
        _refreshRate = value;
        _dirty = true;
    }

    /** Default name of the preferences file. */
    private static String _propertyFileName =
        new StringBuffer(String.valueOf(System.getProperty("user.home"))).append(System.getProperty("file.separator")).append(".DBConnectionViewer9").toString();

    /** The platform's path separator. */
    private static String _pathSeparator = System.getProperty("path.separator");

    /** Connection properties in the string format (used for user preferences) */
    private static String _connectionProperties;

    /**
     * <code>List</code> of connection properties shown in the
     * DBConnectionViewer.
     */
    private static ArrayList _connectionPropertyList;

    /** Refresh rate, in milliseconds, for the Connection Viewer. */
    private static int _refreshRate;

    /** Is the information stored in the  preference file different from the actual preferences? */
    private static boolean _dirty = false;

    /** Has the preference file been already been read in?  (Do not read it again. */
    private static boolean _loaded = false;
}
