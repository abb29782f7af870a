/*
 * Supplies the Simplified Chinese texts, which ResourceBundle selects for the zh_CN locale through
 * the "_zh_CN" suffix. As with the Japanese table, labels show their mnemonic in parentheses.
 * Here, though, Copy Cell and Cancel store lowercase mnemonic letters, "l" and "a".
 */
package com.sybase.resultSetTable;

/**
 * Chinese
 */
public class ResultSetTableResources_zh_CN extends ResultSetTableResourcesBase {
    /**
     * Messages with {0} are filled by getFormatted; "值对列 {0} 无效" with column "id" becomes "值对列 id
     * 无效".
     */
    final static Object[][] _contents = {

    { ResultSetTableResourcesBase.COPY, "复制(C)" }, 
    { ResultSetTableResourcesBase.COPY_MNEMONIC, "C" },

    { ResultSetTableResourcesBase.COPY_CELL, "复制单元格(L)" }, 
    { ResultSetTableResourcesBase.COPY_CELL_MNEMONIC, "l" },

    { ResultSetTableResourcesBase.EDIT, "编辑(E)" }, 
    { ResultSetTableResourcesBase.EDIT_MNEMONIC, "E" },

    { ResultSetTableResourcesBase.INSERT, "添加(A)" }, 
    { ResultSetTableResourcesBase.INSERT_MNEMONIC, "A" },

    { ResultSetTableResourcesBase.DELETE, "删除(D)" }, 
    { ResultSetTableResourcesBase.DELETE_MNEMONIC, "D" },

    { ResultSetTableResourcesBase.UPDATE, "更新(U)" }, 
    { ResultSetTableResourcesBase.UPDATE_MNEMONIC, "U" },

    { ResultSetTableResourcesBase.CANCEL, "取消(A)" }, 
    { ResultSetTableResourcesBase.CANCEL_MNEMONIC, "a" },

    { ResultSetTableResourcesBase.INVALID_VALUE_FOR_COLUMN, "值对列 {0} 无效" },

    { ResultSetTableResourcesBase.CANT_DELETE_ROW_UNKNOWN_TABLE, "源表未知，无法删除行。" },
    { ResultSetTableResourcesBase.CANT_UPDATE_ROW_UNKNOWN_TABLE, "源表未知，无法更新行。" },
    { ResultSetTableResourcesBase.CANT_INSERT_ROW_UNKNOWN_TABLE, "源表未知，无法插入行。" },

    { ResultSetTableResourcesBase.OUT_OF_MEMORY, "内存不足" },

    { ResultSetTableResourcesBase.JAVA_OBJECT, "(Java 对象)" },

    };

    /**
     * Returns the shared static table to ListResourceBundle without copying it.
     */
    @Override
    public Object[][] getContents() {
	return _contents;
    }
}
