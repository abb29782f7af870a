/*
 * Defines the keys shared by every localized result-set-table bundle, plus the lookup helpers that
 * read them. getBundle loads the subclass for the current locale through ResourceBundle. get turns
 * a key into display text, and getFormatted and getChar build on get. Because get falls back to
 * the key itself, each key doubles as its own untranslated text.
 */
package com.sybase.resultSetTable;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

abstract class ResultSetTableResourcesBase extends ListResourceBundle {
	final static String COPY = "Copy";
	/**
	 * Mnemonic keys are single letters, so a missing translation still yields a usable letter
	 * through get's key fallback (here "C").
	 */
	final static String COPY_MNEMONIC = "C";

	final static String COPY_CELL = "Copy Cell";
	final static String COPY_CELL_MNEMONIC = "l";

	final static String EDIT = "Edit";
	final static String EDIT_MNEMONIC = "E";

	final static String DELETE = "Delete";
	final static String DELETE_MNEMONIC = "D";

	final static String INSERT = "Insert";
	final static String INSERT_MNEMONIC = "I";

	final static String UPDATE = "Update";
	final static String UPDATE_MNEMONIC = "U";

	final static String CANCEL = "Cancel";
	final static String CANCEL_MNEMONIC = "a";

	final static String INVALID_VALUE_FOR_COLUMN = "InvalidValueForColumn";
	final static String CANT_DELETE_ROW_UNKNOWN_TABLE = "CantDeleteRowUnknownTable";
	final static String CANT_UPDATE_ROW_UNKNOWN_TABLE = "CantUpdateRowUnknownTable";
	final static String CANT_INSERT_ROW_UNKNOWN_TABLE = "CantInsertRowUnknownTable";
	final static String OUT_OF_MEMORY = "OutOfMemory";
	final static String JAVA_OBJECT = "JavaObject";

	/**
	 * Callers must handle null, which is returned when ResourceBundle finds no bundle for this
	 * base name.
	 */
	static ResultSetTableResourcesBase getBundle() {
		ResultSetTableResourcesBase bundle = null;
		try {
			bundle = (ResultSetTableResourcesBase) ResourceBundle
					.getBundle("com.sybase.resultSetTable.ResultSetTableResources");
		} catch (MissingResourceException e) {
			// do nothing
		}
		return bundle;
	}

	// falls back to the key itself when no translation exists
	String get(String key) {
		String result = key;
		try {
			result = super.getString(key);
		} catch (MissingResourceException e) {
		}
		return result;
	}

	String getFormatted(String key, String value) {
		// MessageFormat substitutes value for {0}; with the German table, key
		// INVALID_VALUE_FOR_COLUMN and value "id" give "Ungültiger Wert für Spalte id". When the
		// key falls back to "InvalidValueForColumn", which has no placeholder, the value is
		// dropped.
		return MessageFormat.format(get(key), new String[] { value });
	}

	String getFormatted(String key, String value1, String value2) {
		return MessageFormat.format(get(key), new String[] { value1, value2 });
	}

	char getChar(String key) {
		// Uses only the first character of the looked-up text; an empty translation would throw
		// StringIndexOutOfBoundsException.
		return get(key).charAt(0);
	}
}
