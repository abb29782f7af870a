/*
 * Supplies the French texts for the shared keys; ResourceBundle picks this class for French
 * locales through the "_fr" suffix. ListResourceBundle reads the key/text pairs returned by
 * getContents.
 */
package com.sybase.resultSetTable;

/**
 * French
 */
public class ResultSetTableResources_fr extends ResultSetTableResourcesBase {
    /**
     * Mnemonics are letters taken from their labels. Update uses "T" from "Mettre à jour" because
     * "M" belongs to Edit ("Modifier"), and Cancel uses "n" from "Annuler" because "A" belongs to
     * Insert ("Ajouter").
     */
    final static Object[][] _contents = {

    { ResultSetTableResourcesBase.COPY, "Copier" }, 
    	{ ResultSetTableResourcesBase.COPY_MNEMONIC, "C" },

    { ResultSetTableResourcesBase.COPY_CELL, "Copier la cellule" }, 
    	{ ResultSetTableResourcesBase.COPY_CELL_MNEMONIC, "l" },

    { ResultSetTableResourcesBase.EDIT, "Modifier" }, 
    	{ ResultSetTableResourcesBase.EDIT_MNEMONIC, "M" },

    { ResultSetTableResourcesBase.INSERT, "Ajouter" }, 
    	{ ResultSetTableResourcesBase.INSERT_MNEMONIC, "A" },

    { ResultSetTableResourcesBase.DELETE, "Supprimer" }, 
    	{ ResultSetTableResourcesBase.DELETE_MNEMONIC, "S" },

    { ResultSetTableResourcesBase.UPDATE, "Mettre à jour" }, 
    	{ ResultSetTableResourcesBase.UPDATE_MNEMONIC, "T" },

    { ResultSetTableResourcesBase.CANCEL, "Annuler" }, 
    	{ ResultSetTableResourcesBase.CANCEL_MNEMONIC, "n" },

    { ResultSetTableResourcesBase.INVALID_VALUE_FOR_COLUMN, "Valeur incorrecte pour la colonne {0}" },

    { ResultSetTableResourcesBase.CANT_DELETE_ROW_UNKNOWN_TABLE, "Impossible de supprimer la ou les lignes car la table source est inconnue." },
    { ResultSetTableResourcesBase.CANT_UPDATE_ROW_UNKNOWN_TABLE, "Impossible de mettre la ligne à jour car la table source est inconnue." },
    { ResultSetTableResourcesBase.CANT_INSERT_ROW_UNKNOWN_TABLE, "Impossible d'insérer la ligne car la table source est inconnue." },

    { ResultSetTableResourcesBase.OUT_OF_MEMORY, "Mémoire saturée" },

    { ResultSetTableResourcesBase.JAVA_OBJECT, "(objet Java)" },

    };

    /**
     * Hands ListResourceBundle the static table; the array itself is returned, not a copy.
     */
    @Override
    public Object[][] getContents() {
	return _contents;
    }
}
