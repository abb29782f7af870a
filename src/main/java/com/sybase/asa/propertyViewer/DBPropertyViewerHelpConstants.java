package com.sybase.asa.propertyViewer;

/**
 * Help file base name and topic id used by the customization page's help calls.
 */
interface DBPropertyViewerHelpConstants {

    // the name of the dbma help file
    public final static String  DBPROPERTY_VIEWER_HELP_FILE = "dbma";

    // topic ids
    public final static String  HELP_DBPROPERTY_VIEWER_CUSTOMIZATION = "HELP_DBPROPERTY_VIEWER_CUSTOMIZATION";

}
