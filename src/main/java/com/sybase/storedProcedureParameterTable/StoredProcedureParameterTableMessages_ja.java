/*
 * Provides Japanese text for the message keys, chosen by ResourceBundle.getBundle for locales
 * whose language is Japanese; like the other locale classes it takes its key constants from
 * MessagesBase and falls back to the base bundle for any missing key.
 */
package com.sybase.storedProcedureParameterTable;

public class StoredProcedureParameterTableMessages_ja extends MessagesBase {

   /**
    * Values are written as Unicode escapes so the source file needs no particular encoding, while
    * the parameter direction labels stay In, InOut and Out. Each key should appear only once,
    * because the lookup keeps a single value per key.
    */
   static final Object[][] _contents = {
                    {MessagesBase.NAME_COLUMN,                  "\u540d\u524d"}, //$NON-NLS-1$
                    {MessagesBase.VALUE_COLUMN,                 "\u5024"}, //$NON-NLS-1$
                    {MessagesBase.DATATYPE_COLUMN,              "\u30C7\u30FC\u30BF\u578B"}, //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE,               "\u30D1\u30E9\u30E1\u30FC\u30BF\u30FB\u30BF\u30A4\u30D7"}, //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_IN,            "In"},   //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_INOUT,         "InOut"},   //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_OUT,           "Out"},   //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_RETURN_VALUE,  "\u623B\u308A\u5024"}, //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_RESULT,        "\u7D50\u679C"},  //$NON-NLS-1$
                    {MessagesBase.DATA_TYPE,                    "\u30C7\u30FC\u30BF\u578B"},  //$NON-NLS-1$//$NON-NLS-1$
                    {MessagesBase.COMMENT,                      "\u30b3\u30e1\u30f3\u30c8"}, //$NON-NLS-1$
                    {MessagesBase.CAN_BE_NULL,                  "NULL\u5024\u3092\u8A31\u53EF"}, //$NON-NLS-1$
                    {MessagesBase.YES,                          "\u306F\u3044"}, //$NON-NLS-1$
                    {MessagesBase.NO,                           "\u3044\u3044\u3048"},  //$NON-NLS-1$
                    {MessagesBase.DEFAULT,                      "(\u30c7\u30d5\u30A9\u30EB\u30C8)"},  //$NON-NLS-1$
  };

    /**
     * Supplies the array that ListResourceBundle turns into its key-to-text lookup.
     */
    public Object[][] getContents()
    {
        return _contents;
    }
}
