/*
 * Keeps the ASE query editor's user options in static fields: three formatting flags plus frame
 * position, size and divider location. load reads a key=value file in the user's home directory
 * into the JVM system properties once per run, and reset then copies those entries into the
 * fields, filling in defaults. Setters change only the fields and raise a dirty flag. When dirty,
 * store pushes all eight fields back into system properties and writes them to the same file.
 * Callers need load before reading saved values, and store after setting them for the changes to
 * persist.
 */
package com.sybase.asa.QueryEditor;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * ASEQueryEditorProperties provides default access to user configurable options
 */
class ASEQueryEditorProperties {

    /**
     * Loads user preferences from the .ASEQueryEditor9 file in the user's home directory
     * into the system properties.
     */
    static void load(){

        // A second call returns at once, so values set in memory since the first load are not
        // overwritten by the file.
        if (_loaded){
            return;
        }
        _loaded = true;

        // Existing system properties become the defaults of the new object, so lookups of keys not
        // found in the file fall back to them. Installing it with setProperties therefore keeps
        // every earlier system property reachable.
        Properties properties = new Properties(System.getProperties());

        try {
            // Any failure, such as a missing file on first run, is ignored, and reset then
            // supplies the defaults.
            properties.load(new BufferedInputStream(new FileInputStream(_propertyFileName)));
        } catch (Exception exc){
            // it doesn't exist
        }

        System.setProperties(properties);
        reset();
    }


    /**
     * Saves the user preferences to the .ASEQueryEditor9 file in the user's home directory,
     * only if the properties have been modified.
     */
    static void store(){

        if ( !_dirty){ return; }
        _dirty = false;

        try {
            // Fields are written into system properties first, so a later reset or
            // System.getProperty sees the in-memory values.
            System.setProperty(FULLY_QUALIFY_NAMES, String.valueOf(_fullyQualifyNames));
            System.setProperty(QUOTE_NAMES, String.valueOf(_quoteNames));
            System.setProperty(GET_LIST_OF_TABLE_NAMES_ON_STARTUP, String.valueOf(_getListOfTablesOnStartup));
            System.setProperty(FRAME_X, String.valueOf(_frameX));
            System.setProperty(FRAME_Y, String.valueOf(_frameY));
            System.setProperty(FRAME_WIDTH, String.valueOf(_frameWidth));
            System.setProperty(FRAME_HEIGHT, String.valueOf(_frameHeight));
            System.setProperty(DIVIDER_LOCATION, String.valueOf(_dividerLocation));

            // Properties.store writes only entries in the object's own table, not its defaults.
            // The eight keys set explicitly below are therefore the only ones saved, and the rest
            // of the system properties stay out of the file.
            Properties properties = new Properties(System.getProperties());

            properties.setProperty( FULLY_QUALIFY_NAMES,
                                    System.getProperty(FULLY_QUALIFY_NAMES));
            properties.setProperty( QUOTE_NAMES,
                                    System.getProperty(QUOTE_NAMES));
            properties.setProperty( GET_LIST_OF_TABLE_NAMES_ON_STARTUP,
                                    System.getProperty(GET_LIST_OF_TABLE_NAMES_ON_STARTUP));
            properties.setProperty( FRAME_X,
                                    System.getProperty(FRAME_X));
            properties.setProperty( FRAME_Y,
                                    System.getProperty(FRAME_Y));
            properties.setProperty( FRAME_WIDTH,
                                    System.getProperty(FRAME_WIDTH));
            properties.setProperty( FRAME_HEIGHT,
                                    System.getProperty(FRAME_HEIGHT));
            properties.setProperty( DIVIDER_LOCATION,
                                    System.getProperty(DIVIDER_LOCATION));

            FileOutputStream userProperties = new FileOutputStream(_propertyFileName);

            // The whole file is rewritten each time, so it holds exactly the eight keys
            // afterwards.
            properties.store(userProperties, "ASE Query Editor user prefrerences");

            userProperties.close();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    static void reset(){
        // Boolean.valueOf yields true only for "true" in any letter case, so a stored "yes" or "1"
        // reads as false. The defaults are true, false and true when a key is absent.
        _fullyQualifyNames = Boolean.valueOf(System.getProperty(FULLY_QUALIFY_NAMES, "true")).booleanValue();
        _quoteNames = Boolean.valueOf(System.getProperty(QUOTE_NAMES, "false")).booleanValue();
        _getListOfTablesOnStartup = Boolean.valueOf(System.getProperty(GET_LIST_OF_TABLE_NAMES_ON_STARTUP, "true")).booleanValue();
        // Integer.getInteger looks up the system property and decodes it. A missing or unparsable
        // value gives -1; for example, "abc" becomes -1, while "0x10" decodes to 16.
        _frameX = Integer.getInteger(FRAME_X, -1).intValue();
        _frameY = Integer.getInteger(FRAME_Y, -1).intValue();
        _frameWidth = Integer.getInteger(FRAME_WIDTH, -1).intValue();
        _frameHeight = Integer.getInteger(FRAME_HEIGHT, -1).intValue();
        _dividerLocation = Integer.getInteger(DIVIDER_LOCATION, -1).intValue();

        // The fields now match the properties they were read from, so there is nothing to write.
        _dirty=false;
    }

    /**
     * Indicates if names should be fully qualified.
     */
    static boolean getFullyQualifyNames() {
        return _fullyQualifyNames; }

    static void setFullyQualifyNames(boolean b){
        _fullyQualifyNames = b;
        _dirty = true;
    }

    /**
     * Indicates if we should quote names in DML (select, update, etc.).
     */
    static boolean getQuoteNames(){ return _quoteNames; }

    /**
     * Set the flag indicating if we should quote names in DML (select, update, etc.).
     */
    static void setQuoteNames(boolean b){
        _quoteNames = b;
        _dirty = true;
    }

    /**
     * Indicates if the list of tables should be fetched on startup.
     */
    static boolean getListOfTablesOnStartup(){ return _getListOfTablesOnStartup; }

    /**
     * Set the flag indicating if the list of tables should be fetched on startup.
     */
    static void setListOfTablesOnStartup(boolean b){
        _getListOfTablesOnStartup = b;
        _dirty = true;
    }

    /**
     * Set format to default values
     */
    static void setFormatValuesToDefault(){
        // Only the three formatting flags are reset; the frame geometry fields keep their values.
        _fullyQualifyNames = true;
        _quoteNames = false;
        _getListOfTablesOnStartup = true;
        _dirty = true;
    }

    static int getFrameX() { return _frameX; }

    static void setFrameX(int x) { _frameX = x; _dirty = true; }

    static int getFrameY() { return _frameY; }

    static void setFrameY(int y) { _frameY = y; _dirty = true; }

    static int getFrameWidth() { return _frameWidth; }

    static void setFrameWidth(int width) { _frameWidth = width; _dirty = true; }

    static int getFrameHeight() { return _frameHeight; }

    static void setFrameHeight(int height) { _frameHeight = height; _dirty = true; }

    static int getDividerLocation() { return _dividerLocation; }

    static void setDividerLocation(int dividerLocation) { _dividerLocation = dividerLocation; _dirty = true; }

    /**************************************************************
     * Private Static Data
     **************************************************************/

    private static String _propertyFileName = new StringBuffer(String.valueOf(System.getProperty("user.home"))).append(System.getProperty("file.separator")).append(".ASEQueryEditor9").toString();
    /**
     * Set by every setter and by setFormatValuesToDefault, and cleared by store and reset. Store
     * writes nothing while it is false.
     */
    private static boolean _dirty = false;
    private static boolean _loaded = false;
    private static boolean _fullyQualifyNames = true;
    private static boolean _quoteNames = false;
    private static boolean _getListOfTablesOnStartup = true;

    // cached frame information
    private static int _frameX = -1;
    private static int _frameY = -1;
    private static int _frameWidth = -1;
    private static int _frameHeight = -1;
    private static int _dividerLocation = -1;

    private static final String FULLY_QUALIFY_NAMES = "ASEQueryEditor.fullyQualifyNames";
    private static final String QUOTE_NAMES = "ASEQueryEditor.quoteNames";
    private static final String GET_LIST_OF_TABLE_NAMES_ON_STARTUP = "ASEQueryEditor.getListOfTableNamesOnStartup";
    private static final String FRAME_X = "ASEQueryEditor.Frame.x";
    private static final String FRAME_Y = "ASEQueryEditor.Frame.y";
    private static final String FRAME_WIDTH = "ASEQueryEditor.Frame.width";
    private static final String FRAME_HEIGHT = "ASEQueryEditor.Frame.height";
    private static final String DIVIDER_LOCATION = "ASEQueryEditor.dividerLocation";
}
