/*
 * Holds the Query Editor's user preferences in static fields: three naming and startup flags, plus
 * the frame position, frame size and divider location. load runs once; it layers a properties file
 * from the home directory over the system properties, installs the result as the system properties
 * and copies the values into the fields through reset. Each setter marks the state dirty, and
 * store writes the fields back to the system properties and the file only when something changed.
 * Until load is called, the getters return the built-in defaults below.
 */
package com.sybase.asa.QueryEditor;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

class QueryEditorProperties {

    /**
     * _loaded is set before the file is read, so a failed read is not retried on a later call.
     */
    static void load() {
        if (_loaded == true) {
            return;
        }
        _loaded = true;
        // The system properties act only as defaults here, so a key in the file overrides them
        // while every other system property still resolves through the defaults chain.
        Properties props = new Properties(System.getProperties());
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(_propertyFileName));
            // Any failure to open or parse the file, such as a missing file on first run, is
            // silently ignored and leaves only the system values.
            props.load(bis);
        } catch (Exception e) {
        }
        System.setProperties(props);

        reset();
    }

    /**
     * _dirty is cleared before writing, so a failed write is not attempted again until a setter
     * marks the state dirty once more.
     */
    static void store() {
        if (_dirty == true) {
            _dirty = false;
            try {
                System.setProperty(FULLY_QUALIFY_NAMES, String.valueOf(_fullyQualifyNames));
                System.setProperty(QUOTE_NAMES, String.valueOf(_quoteNames));
                System.setProperty(GET_LIST_OF_TABLE_NAMES_ON_STARTUP, String.valueOf(_getListOfTablesOnStartup));
                System.setProperty(FRAME_X, String.valueOf(_frameX));
                System.setProperty(FRAME_Y, String.valueOf(_frameY));
                System.setProperty(FRAME_WIDTH, String.valueOf(_frameWidth));
                System.setProperty(FRAME_HEIGHT, String.valueOf(_frameHeight));
                System.setProperty(DIVIDER_LOCATION, String.valueOf(_dividerLocation));

                // Properties.store writes only entries set directly on props, not its defaults, so
                // the file receives just the eight keys below rather than every system property.
                Properties props = new Properties(System.getProperties());

                props.setProperty(FULLY_QUALIFY_NAMES, System.getProperty(FULLY_QUALIFY_NAMES));
                props.setProperty(QUOTE_NAMES, System.getProperty(QUOTE_NAMES));
                props.setProperty(GET_LIST_OF_TABLE_NAMES_ON_STARTUP, System
                        .getProperty(GET_LIST_OF_TABLE_NAMES_ON_STARTUP));
                props.setProperty(FRAME_X, System.getProperty(FRAME_X));
                props.setProperty(FRAME_Y, System.getProperty(FRAME_Y));
                props.setProperty(FRAME_WIDTH, System.getProperty(FRAME_WIDTH));
                props.setProperty(FRAME_HEIGHT, System.getProperty(FRAME_HEIGHT));
                props.setProperty(DIVIDER_LOCATION, System.getProperty(DIVIDER_LOCATION));

                FileOutputStream fos = new FileOutputStream(_propertyFileName);
                props.store(fos, "Query Editor user prefrerences");
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets this object to it's initial state.
     */
    static void reset() {
        // Boolean.valueOf gives true only for "true" in any letter case, so a stored "yes" reads
        // as false, while a missing key falls back to "true".
        _fullyQualifyNames = Boolean.valueOf(System.getProperty(FULLY_QUALIFY_NAMES, "true")).booleanValue();
        _quoteNames = Boolean.valueOf(System.getProperty(QUOTE_NAMES, "true")).booleanValue();
        _getListOfTablesOnStartup = Boolean.valueOf(System.getProperty(GET_LIST_OF_TABLE_NAMES_ON_STARTUP, "true"))
                .booleanValue();
        // Integer.getInteger returns the -1 default when the property is absent or cannot be
        // decoded as an integer.
        _frameX = Integer.getInteger(FRAME_X, -1).intValue();
        _frameY = Integer.getInteger(FRAME_Y, -1).intValue();
        _frameWidth = Integer.getInteger(FRAME_WIDTH, -1).intValue();
        _frameHeight = Integer.getInteger(FRAME_HEIGHT, -1).intValue();
        _dividerLocation = Integer.getInteger(DIVIDER_LOCATION, -1).intValue();
        _dirty = false;
    }

    static boolean getFullyQualifyNames() {
        return _fullyQualifyNames;
    }

    static void setFullyQualifyNames(boolean fullyQualify) {
        _fullyQualifyNames = fullyQualify;
        _dirty = true;
    }

    static boolean getQuoteNames() {
        return _quoteNames;
    }

    static void setQuoteNames(boolean quoteNames) {
        _quoteNames = quoteNames;
        _dirty = true;
    }

    static boolean getListOfTablesOnStartup() {
        return _getListOfTablesOnStartup;
    }

    static void setListOfTablesOnStartup(boolean _getListOfTablesAtStartup) {
        _getListOfTablesOnStartup = _getListOfTablesAtStartup;
        _dirty = true;
    }

    /**
     * Only the three formatting flags are restored; geometry is untouched, and the dirty mark
     * makes the next store persist the defaults.
     */
    static void setFormatValuesToDefault() {
        _fullyQualifyNames = true;
        _quoteNames = true;
        _getListOfTablesOnStartup = true;
        _dirty = true;
    }

    static int getFrameX() {
        return _frameX;
    }

    static void setFrameX(int x) {
        _frameX = x;
        _dirty = true;
    }

    static int getFrameY() {
        return _frameY;
    }

    static void setFrameY(int y) {
        _frameY = y;
        _dirty = true;
    }

    static int getFrameWidth() {
        return _frameWidth;
    }

    static void setFrameWidth(int width) {
        _frameWidth = width;
        _dirty = true;
    }

    static int getFrameHeight() {
        return _frameHeight;
    }

    static void setFrameHeight(int height) {
        _frameHeight = height;
        _dirty = true;
    }

    static int getDividerLocation() {
        return _dividerLocation;
    }

    static void setDividerLocation(int location) {
        _dividerLocation = location;
        _dirty = true;
    }

    /**
     * The path is the home directory, the platform separator and the file name; for example,
     * "/home/u" and "/" give "/home/u/.QueryEditor9".
     */
    private static String _propertyFileName = new StringBuffer(String.valueOf(System.getProperty("user.home"))).append(
            System.getProperty("file.separator")).append(".QueryEditor9").toString();
    /**
     * Set by every setter and by setFormatValuesToDefault, and cleared by reset and store.
     */
    private static boolean _dirty = false;
    private static boolean _loaded = false;
    private static boolean _fullyQualifyNames = true;
    private static boolean _quoteNames = true;
    private static boolean _getListOfTablesOnStartup = true;
    private static int _frameX = -1;
    private static int _frameY = -1;
    private static int _frameWidth = -1;
    private static int _frameHeight = -1;
    private static int _dividerLocation = -1;
    /**
     * Each key names both a system property and an entry in the preferences file.
     */
    private static final String FULLY_QUALIFY_NAMES = "QueryEditor.fullyQualifyNames";
    private static final String QUOTE_NAMES = "QueryEditor.quoteNames";
    private static final String GET_LIST_OF_TABLE_NAMES_ON_STARTUP = "QueryEditor.getListOfTableNamesOnStartup";
    private static final String FRAME_X = "QueryEditor.Frame.x";
    private static final String FRAME_Y = "QueryEditor.Frame.y";
    private static final String FRAME_WIDTH = "QueryEditor.Frame.width";
    private static final String FRAME_HEIGHT = "QueryEditor.Frame.height";
    private static final String DIVIDER_LOCATION = "QueryEditor.dividerLocation";
}
