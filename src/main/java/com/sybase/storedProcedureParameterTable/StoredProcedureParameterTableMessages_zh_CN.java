/*
 * Holds the text for the zh_CN locale; ResourceBundle.getBundle chooses this class when the
 * requested locale's language and country are zh and CN, and unresolved keys fall back to the base
 * bundle.
 */
package com.sybase.storedProcedureParameterTable;

public class StoredProcedureParameterTableMessages_zh_CN extends MessagesBase {

    /**
     * Every key defined in MessagesBase is present, so getString on this bundle never needs the
     * parent; values are kept as Unicode escapes so the file stays ASCII.
     */
    static final Object[][] _contents = {
        
                {MessagesBase.NAME_COLUMN,              "\u540d\u79f0"},   //$NON-NLS-1$
                {MessagesBase.VALUE_COLUMN,             "\u503c"},  //$NON-NLS-1$
                {MessagesBase.DATATYPE_COLUMN,          "\u6570\u636e\u7c7b\u578b"},   //$NON-NLS-1$
                {MessagesBase.PARAMETER_TYPE,           "\u53c2\u6570\u7c7b\u578b"},  //$NON-NLS-1$
                {MessagesBase.PARAMETER_TYPE_IN,        "In"},  //$NON-NLS-1$
                {MessagesBase.PARAMETER_TYPE_INOUT,     "InOut"},   //$NON-NLS-1$
                {MessagesBase.PARAMETER_TYPE_OUT,       "Out"},  //$NON-NLS-1$
                {MessagesBase.PARAMETER_TYPE_RETURN_VALUE,    "\u8fd4\u56de\u503c"},  //$NON-NLS-1$
                {MessagesBase.PARAMETER_TYPE_RESULT,    "\u7ed3\u679c"},  //$NON-NLS-1$
                {MessagesBase.DATA_TYPE,                "\u6570\u636e\u7c7b\u578b"},  //$NON-NLS-1$
                {MessagesBase.COMMENT,                  "\u6ce8\u91ca"},  //$NON-NLS-1$
                {MessagesBase.CAN_BE_NULL,              "\u53ef\u4ee5\u4e3a\u7a7a"},  //$NON-NLS-1$
                {MessagesBase.YES,                      "\u662f"},  //$NON-NLS-1$
                {MessagesBase.NO,                       "\u5426"},   //$NON-NLS-1$
                {MessagesBase.DEFAULT,                  "(\u7f3a\u7701\u503c)"},   //$NON-NLS-1$
    } ;

    /**
     * Hands ListResourceBundle the static key and text pairs to index.
     */
    public Object[][] getContents()
    {
        return _contents;
    }
}
