/*
 * A central set of image-name constants and two static lookups that return an ImageIcon or an
 * Image for one of those names at a preferred size. Both lookups delegate to ImageLoader, passing
 * this class together with the name and the size, and return the result unchanged. The diagnostic
 * print in each lookup is guarded by a literal false, so it never runs.
 */
package com.sybase.asa.common;

import com.sybase.util.Dbg;
import com.sybase.util.ImageLoader;

import java.awt.Image;

import javax.swing.ImageIcon;

public class ASAComponentsImageLoader extends ImageLoader {
	/**
	 * Names for images of tools and viewers; each value is the string handed to getImageIcon or
	 * getImage.
	 */
	public static final String CONNECTION_VIEWER	 = "connection_viewer";
	public static final String MESSAGE_VIEWER		 = "message_viewer";
	public static final String PROPERTY_VIEWER	 = "property_viewer";
	public static final String QUERY_EDITOR		 = "queryeditor";
	public static final String UPDATE_SERVICE    = "update_service";
	public static final String UTILITY			 = "utility";

	/**
	 * Names for images of database object kinds and server items. These are used the same way as
	 * the names above.
	 */
	public static final String ARTICLE			 = "article";
	public static final String ASA				 = "asa";
	public static final String ASE		 = "ase";
	public static final String COLLATION		 = "collation";
	public static final String COLUMN			 = "column";
	public static final String COLUMN_CHECK		 = "columncheck";
	public static final String CONN_USER		 = "connuser";
	public static final String CONS_USER		 = "consuser";
	public static final String DATABASE_DIS		 = "databasedis";
	public static final String DB_SPACE			 = "dbspace";
	public static final String DOMAIN			 = "domain";
	public static final String ENGINE			 = "engine";
	public static final String EVENT			 = "event";
	public static final String EXT_LOGIN		 = "extlogin";
	public static final String FKEY				 = "fkey";
	public static final String FUNC				 = "func";
	public static final String GBL_TEMP			 = "gbltemp";
	public static final String GROUP			 = "group";
	public static final String INDEX			 = "index";
	public static final String INT_LOGIN		 = "intlogin";
	public static final String ISQL				 = "isql";
	public static final String JAR_FILE			 = "jarfile";
	public static final String JAVA_CLASS		 = "javaclass";
	public static final String JAVA_PACKAGE		 = "javapackage";
	public static final String ML_SUB			 = "mlsub";
	public static final String ML_USER			 = "mluser";
	public static final String MSG_TYPE			 = "msgtype";
	public static final String ODBC				 = "odbc";
	public static final String PARAMETER		 = "parameter";
	public static final String PKEY				 = "pkey";
	public static final String PROC				 = "proc";
	public static final String PROXY			 = "proxy";
	public static final String PUBLISHER		 = "publisher";
	public static final String REM_PROC			 = "remproc";
	public static final String REM_SERVER		 = "remserver";
	public static final String SERVER			 = "server";
	public static final String REM_USER			 = "remuser";
	public static final String SR_SUB			 = "srsub";
	public static final String STAT_OFF			 = "statoff";
	public static final String STAT_ON			 = "staton";
	public static final String SYNC				 = "sync";
	public static final String TABLE			 = "table";
	public static final String TABLE_CHECK		 = "tablecheck";
	public static final String TRIGGER			 = "trigger";
	public static final String UL_PROJ			 = "ulproj";
    public static final String UL_STMT			 = "ulstmt";
	public static final String UNIQUE			 = "unique";
	public static final String UTIL_DB			 = "utildb";
	public static final String UTIL_DB_DIS		 = "utildbdis";
	public static final String UTIL_DBL			 = "utildbl";
    public static final String VIEW				 = "view";
	public static final String WEB_SERVICE		 = "webservice";

	/**
	 * A separate name from QUERY_EDITOR, so callers choose between the two images explicitly by
	 * name.
	 */
	public static final String QUERY_EDITOR16 	 = "queryeditor16";


	/**
	 * Delegates to ImageLoader.getImageIcon with this class as the first argument. Callers pass
	 * one of the constants above and a preferred dimension.
	 */
	public static ImageIcon getImageIcon(String imageName, int preferredDimension) {
		ImageIcon image = ImageLoader.getImageIcon(ASAComponentsImageLoader.class, imageName, preferredDimension);
		// image debugging is compiled out
		if (false && Dbg.isMessageTypeEnabled("com.sybase.asa.common.+images") && image == null)
			Dbg.printlnEx("ImageIcon not found: " + imageName);
		return image;
	}

	/**
	 * The Image counterpart of getImageIcon. It takes the same arguments and delegates in the same
	 * way to ImageLoader.getImage.
	 */
	public static Image getImage(String imageName, int preferredDimension) {
		Image image = ImageLoader.getImage(ASAComponentsImageLoader.class, imageName, preferredDimension);
		// image debugging is compiled out
		if (false && Dbg.isMessageTypeEnabled("com.sybase.asa.common.+images") && image == null)
			Dbg.printlnEx("Image not found: " + imageName);
		return image;
	}

}
