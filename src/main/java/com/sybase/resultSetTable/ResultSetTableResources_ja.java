/*
 * Supplies the Japanese texts for the shared keys, chosen by ResourceBundle for Japanese locales
 * through the "_ja" suffix. Each label carries its mnemonic letter in parentheses, and the
 * matching *_MNEMONIC entry repeats that letter for getChar.
 */
package com.sybase.resultSetTable;

/**
 * Japanese
 */
public class ResultSetTableResources_ja extends ResultSetTableResourcesBase {
    /**
     * Keep each *_MNEMONIC value equal to the parenthesized letter in its label; for example,
     * "編集(E)" pairs with "E".
     */
    final static Object[][] _contents = {

    { ResultSetTableResourcesBase.COPY, "コピー(C)" },
    	{ ResultSetTableResourcesBase.COPY_MNEMONIC, "C" },

    { ResultSetTableResourcesBase.COPY_CELL, "セルのコピー(L)" },
    	{ ResultSetTableResourcesBase.COPY_CELL_MNEMONIC, "L" },

    { ResultSetTableResourcesBase.EDIT, "編集(E)" },
    	{ ResultSetTableResourcesBase.EDIT_MNEMONIC, "E" },

    { ResultSetTableResourcesBase.INSERT, "追加(A)" },
    	{ ResultSetTableResourcesBase.INSERT_MNEMONIC, "A" },

    { ResultSetTableResourcesBase.DELETE, "削除(D)" },
    	{ ResultSetTableResourcesBase.DELETE_MNEMONIC, "D" },

    { ResultSetTableResourcesBase.UPDATE, "更新(U)" },
    	{ ResultSetTableResourcesBase.UPDATE_MNEMONIC, "U" },

    { ResultSetTableResourcesBase.CANCEL, "キャンセル(A)" },
    	{ ResultSetTableResourcesBase.CANCEL_MNEMONIC, "A" },

    { ResultSetTableResourcesBase.INVALID_VALUE_FOR_COLUMN, "カラム {0} の値が無効です。" },

    { ResultSetTableResourcesBase.CANT_DELETE_ROW_UNKNOWN_TABLE, "ソース・テーブルが不明なため、ローを削除できません。" },
    { ResultSetTableResourcesBase.CANT_UPDATE_ROW_UNKNOWN_TABLE, "ソース・テーブルが不明なため、ローを更新できません。" },
    { ResultSetTableResourcesBase.CANT_INSERT_ROW_UNKNOWN_TABLE, "ソース・テーブルが不明なため、ローを挿入できません。" },

    { ResultSetTableResourcesBase.OUT_OF_MEMORY, "メモリ不足です。" },

    { ResultSetTableResourcesBase.JAVA_OBJECT, "(Java オブジェクト)" },

    };

    /**
     * ListResourceBundle builds its lookup from this static array.
     */
    @Override
    public Object[][] getContents() {
	return _contents;
    }
}
