package com.sybase.asa.connectionViewer;

/***
 * List of all help topics for the ASA DBConnectionViewer application.
 * 
 */

interface DBConnectionViewerHelpConstants {

    /*** Main Help File for DBConnectionViewer. */
    final static String DBCONNECTION_VIEWER_HELP_FILE = "dbma";

    /*** Customization to the dbconnectionviewer. */
    final static String HELP_DBCONNECTION_VIEWER_CUSTOMIZATION =
        "HELP_DBCONNECTION_VIEWER_CUSTOMIZATION";
}
