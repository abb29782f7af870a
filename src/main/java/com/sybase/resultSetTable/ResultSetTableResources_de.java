/*
 * Supplies the German texts for the shared keys, which ResourceBundle selects for German locales
 * through the "_de" suffix on the base name. getContents hands the static key/text table to
 * ListResourceBundle, which answers lookups from it.
 */
package com.sybase.resultSetTable;

/**
 * German
 */
public class ResultSetTableResources_de extends ResultSetTableResourcesBase {
	/**
	 * Each mnemonic is a letter from its own label. Update uses "k" from "Aktualisieren" because
	 * "A" is already taken by Cancel ("Abbrechen"). The {0} in the invalid-value message is filled
	 * by getFormatted.
	 */
	final static Object[][] _contents = {

	{ ResultSetTableResourcesBase.COPY, "Kopieren" }, 
	{ ResultSetTableResourcesBase.COPY_MNEMONIC, "K" },

	{ ResultSetTableResourcesBase.COPY_CELL, "Zelle kopieren" }, 
	{ ResultSetTableResourcesBase.COPY_CELL_MNEMONIC, "Z" },

	{ ResultSetTableResourcesBase.EDIT, "Bearbeiten" }, 
	{ ResultSetTableResourcesBase.EDIT_MNEMONIC, "B" },

	{ ResultSetTableResourcesBase.INSERT, "Hinzufügen" }, 
	{ ResultSetTableResourcesBase.INSERT_MNEMONIC, "H" },

	{ ResultSetTableResourcesBase.DELETE, "Löschen" }, 
	{ ResultSetTableResourcesBase.DELETE_MNEMONIC, "L" },

	{ ResultSetTableResourcesBase.UPDATE, "Aktualisieren" }, 
	{ ResultSetTableResourcesBase.UPDATE_MNEMONIC, "k" },

	{ ResultSetTableResourcesBase.CANCEL, "Abbrechen" }, 
	{ ResultSetTableResourcesBase.CANCEL_MNEMONIC, "A" },

	{ ResultSetTableResourcesBase.INVALID_VALUE_FOR_COLUMN, "Ungültiger Wert für Spalte {0}" },

	{ ResultSetTableResourcesBase.CANT_DELETE_ROW_UNKNOWN_TABLE, "Zeilen können nicht gelöscht werden, da die Quelltabelle unbekannt ist." },
	{ ResultSetTableResourcesBase.CANT_UPDATE_ROW_UNKNOWN_TABLE, "Zeile kann nicht aktualisiert werden, da die Quelltabelle unbekannt ist." },
	{ ResultSetTableResourcesBase.CANT_INSERT_ROW_UNKNOWN_TABLE, "Zeile kann nicht eingefügt werden, da die Quelltabelle unbekannt ist." },

	{ ResultSetTableResourcesBase.OUT_OF_MEMORY, "Kein Speicher mehr" },

	{ ResultSetTableResourcesBase.JAVA_OBJECT, "(Java-Objekt)" },

	};

	/**
	 * Returns the shared static array rather than a copy, so every instance sees the same entries.
	 */
	@Override
	public Object[][] getContents() {
		return _contents;
	}
}
