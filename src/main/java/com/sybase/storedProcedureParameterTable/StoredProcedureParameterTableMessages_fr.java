/*
 * Holds French text for the message keys; ResourceBundle.getBundle selects it when the requested
 * locale's language is French, and any key it lacks is looked up in the parent
 * StoredProcedureParameterTableMessages bundle.
 */
package com.sybase.storedProcedureParameterTable;

public class StoredProcedureParameterTableMessages_fr extends MessagesBase {

    /**
     * Some values use Unicode escapes so the source stays plain ASCII; the In, InOut and Out
     * labels keep the same text as the base bundle.
     */
    static final Object[][] _contents = {
        // French Messages
                    
                    {MessagesBase.NAME_COLUMN,              "Nom"},  //$NON-NLS-1$
                    {MessagesBase.VALUE_COLUMN,             "Valeur"},  //$NON-NLS-1$
                    {MessagesBase.DATATYPE_COLUMN,          "Type de donn\u00e9es"},  //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE,           "Type de param\u00e8tre"},  //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_IN,        "In"},  //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_INOUT,     "InOut"},  //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_OUT,       "Out"},  //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_RETURN_VALUE,    "Valeur de renvoi"},  //$NON-NLS-1$
                    {MessagesBase.PARAMETER_TYPE_RESULT,    "R\u00e9sultat"},  //$NON-NLS-1$
                    {MessagesBase.DATA_TYPE,                "Type de donn\u00e9es"},  //$NON-NLS-1$
                    {MessagesBase.COMMENT,                  "Commentaire"},  //$NON-NLS-1$
                    {MessagesBase.CAN_BE_NULL,              "Les valeurs peuvent \u00eatre de type NULL"},  //$NON-NLS-1$
                    {MessagesBase.YES,                      "Oui"},  //$NON-NLS-1$
                    {MessagesBase.NO,                       "Non"},  //$NON-NLS-1$
                    {MessagesBase.DEFAULT,                  "(Par d\u00e9faut)"},  //$NON-NLS-1$
    } ;

    /**
     * Overrides the null-returning MessagesBase version; ListResourceBundle indexes these pairs by
     * key on the first lookup.
     */
    public Object[][] getContents()
    {
        return _contents;
    }
}
