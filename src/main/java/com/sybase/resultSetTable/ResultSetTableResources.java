/*
 * Supplies the English text for the result-set table's context-menu labels, their mnemonics and
 * its error messages, as key/value pairs keyed by ResultSetTableResourcesBase constants;
 * getContents hands back the whole table for lookups.
 */
package com.sybase.resultSetTable;

/**
 * English, the base bundle
 */
public class ResultSetTableResources extends ResultSetTableResourcesBase {
	/**
	 * Each mnemonic is one letter of the label just above it, e.g. "l" in "Copy Cell";
	 * INVALID_VALUE_FOR_COLUMN keeps a {0} placeholder for the column.
	 */
	final static Object[][] _contents = {

	{ ResultSetTableResourcesBase.COPY, "Copy" }, 
	{ ResultSetTableResourcesBase.COPY_MNEMONIC, "C" },

	{ ResultSetTableResourcesBase.COPY_CELL, "Copy Cell" }, 
	{ ResultSetTableResourcesBase.COPY_CELL_MNEMONIC, "l" },

	{ ResultSetTableResourcesBase.EDIT, "Edit" }, 
	{ ResultSetTableResourcesBase.EDIT_MNEMONIC, "E" },

	{ ResultSetTableResourcesBase.INSERT, "Insert" }, 
	{ ResultSetTableResourcesBase.INSERT_MNEMONIC, "I" },

	{ ResultSetTableResourcesBase.DELETE, "Delete" }, 
	{ ResultSetTableResourcesBase.DELETE_MNEMONIC, "D" },

	{ ResultSetTableResourcesBase.UPDATE, "Update" }, 
	{ ResultSetTableResourcesBase.UPDATE_MNEMONIC, "U" },

	{ ResultSetTableResourcesBase.CANCEL, "Cancel" }, 
	{ ResultSetTableResourcesBase.CANCEL_MNEMONIC, "a" },

	{ ResultSetTableResourcesBase.INVALID_VALUE_FOR_COLUMN, "Invalid value for column {0}" },

	{ ResultSetTableResourcesBase.CANT_DELETE_ROW_UNKNOWN_TABLE, "Cannot delete the row(s) because the source table is unknown." },
	{ ResultSetTableResourcesBase.CANT_UPDATE_ROW_UNKNOWN_TABLE, "Cannot update the row because the source table is unknown." },
	{ ResultSetTableResourcesBase.CANT_INSERT_ROW_UNKNOWN_TABLE, "Cannot insert the row because the source table is unknown." },

	{ ResultSetTableResourcesBase.OUT_OF_MEMORY, "Out of memory" },

	{ ResultSetTableResourcesBase.JAVA_OBJECT, "(Java object)" },

	};

	@Override
	public Object[][] getContents() {
		// Returns the shared static array itself, so every lookup reads the same pairs.
		return _contents;
	}
}
