/*
 * Supplies the fallback text for every message key, as the bundle whose full name
 * MessagesBase.getInstance passes to ResourceBundle.getBundle. When no locale-specific subclass
 * matches, or a matching one lacks a key, lookups end here; the table's constructor reads the
 * DEFAULT entry from here for its combo's first item.
 */
package com.sybase.storedProcedureParameterTable;

public class StoredProcedureParameterTableMessages extends MessagesBase {

    /**
     * Each row pairs a MessagesBase key with its text; neither may be null, since
     * ListResourceBundle rejects null entries when it builds its lookup.
     */
    static final Object[][] _contents = {
        
                    {MessagesBase.NAME_COLUMN,              "Name"}, //$NON-NLS-1$
                    {MessagesBase.VALUE_COLUMN,             "Value"}, //$NON-NLS-1$
                    {MessagesBase.DATATYPE_COLUMN,          "Data Type"},  //$NON-NLS-1$ 
                    {MessagesBase.PARAMETER_TYPE,           "Parameter type"},   //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_IN,        "In"},  //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_INOUT,     "InOut"},        //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_OUT,       "Out"},   //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_RETURN_VALUE, "Return value"},  //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_RESULT,    "Result"},  //$NON-NLS-1$
                    {MessagesBase.DATA_TYPE,                "Data type"},   //$NON-NLS-1$         
                    {MessagesBase.COMMENT,                  "Comment"},   //$NON-NLS-1$
                    {MessagesBase.CAN_BE_NULL,              "Can be null"},  //$NON-NLS-1$
                    {MessagesBase.YES,                      "Yes"},   //$NON-NLS-1$
                    {MessagesBase.NO,                       "No"},  //$NON-NLS-1$
                    {MessagesBase.DEFAULT,                  "(Default)"},   //$NON-NLS-1$
    };

    /**
     * Overrides the null table from MessagesBase so ListResourceBundle has pairs to index by key.
     */
    public Object[][] getContents() {
        return _contents;
    }
}
