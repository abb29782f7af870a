/*
 * Gives German text for the same keys as the base bundle; ResourceBundle.getBundle picks this
 * class by its _de suffix for German locales and keeps the base bundle as its parent.
 */
package com.sybase.storedProcedureParameterTable;

public class StoredProcedureParameterTableMessages_de extends MessagesBase {

    /**
     * Keys come from MessagesBase, so a key added there must also be added here; a key left out
     * falls back to the base bundle's text instead of failing.
     */
    static final Object[][] _contents = {
        // German Messages
        
                    {MessagesBase.NAME_COLUMN,              "Name"}, //$NON-NLS-1$
                    {MessagesBase.VALUE_COLUMN,             "Wert"}, //$NON-NLS-1$
                    {MessagesBase.DATATYPE_COLUMN,          "Datentyp"}, //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE,           "Parametertyp"},  //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_IN,        "In"}, //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_INOUT,     "InOut"},  //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_OUT,       "Out"},  //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_RETURN_VALUE, "R\u00fcckgabewert"}, //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_RESULT,    "Ergebnis"},  //$NON-NLS-1$
                    {MessagesBase.DATA_TYPE,                "Datentyp"},  //$NON-NLS-1$            
                    {MessagesBase.COMMENT,                  "Kommentar"},  //$NON-NLS-1$
                    {MessagesBase.CAN_BE_NULL,              "Kann Null sein"}, //$NON-NLS-1$
                    {MessagesBase.YES,                      "Ja"},  //$NON-NLS-1$
                    {MessagesBase.NO,                       "Nein"},  //$NON-NLS-1$
                    {MessagesBase.DEFAULT,                  "(Standard)"},  //$NON-NLS-1$
    } ;

    /**
     * Returns the shared static array itself rather than a copy, so every instance of this bundle
     * reads the same pairs.
     */
    public Object[][] getContents()
    {
        return _contents;
    }
}
