package com.sybase.storedProcedureParameterTable;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

// Base class for the string constant keys and the resource bundle
class MessagesBase extends ListResourceBundle
{
    // String constants
    static final String NAME_COLUMN =           "1"; //$NON-NLS-1$
    /**
     * Keys are short numeric strings; every locale table must use these constants rather than
     * literals, since bundle lookup matches the key string exactly.
     */
    static final String VALUE_COLUMN =          "2"; //$NON-NLS-1$
    static final String DATATYPE_COLUMN =       "3"; //$NON-NLS-1$
    static final String PARAMETER_TYPE =        "4"; //$NON-NLS-1$
    static final String PARAMETER_TYPE_IN =     "5"; //$NON-NLS-1$
    static final String PARAMETER_TYPE_INOUT =  "6"; //$NON-NLS-1$
    static final String PARAMETER_TYPE_OUT =    "7"; //$NON-NLS-1$
    static final String PARAMETER_TYPE_RETURN_VALUE =    "8"; //$NON-NLS-1$
    static final String PARAMETER_TYPE_RESULT = "9"; //$NON-NLS-1$
    static final String DATA_TYPE =             "10"; //$NON-NLS-1$
    static final String COMMENT =               "11"; //$NON-NLS-1$
    static final String CAN_BE_NULL =           "12"; //$NON-NLS-1$
    static final String YES =                   "13"; //$NON-NLS-1$
    static final String NO =                    "14"; //$NON-NLS-1$
    static final String DEFAULT =               "15"; //$NON-NLS-1$

    // Resource Bundle Stuff
    final static String getName()
    {
        //### NOT LOCALIZABLE
        return "Messages"; //$NON-NLS-1$
    }

    // Loads the locale specific message bundle
    static ResourceBundle getInstance()
    {
        //### NOT LOCALIZABLE  % this is the fully qualified name of the message bundle
        String bundleName = "com.sybase.storedProcedureParameterTable.StoredProcedureParameterTableMessages"; //$NON-NLS-1$
        // Stays null when no bundle of this name exists for any locale, so callers must check for
        // null before calling getString.
        ResourceBundle bundle;
        try
        {
            // Use locale finder to get implementation based on the locale 
            bundle = ResourceBundle.getBundle(bundleName);
        }
        //### NOT LOCALIZABLE  % ignoring problems in the default ResourceBundle class
        catch (MissingResourceException e)
        {
            bundle = null;
        }
        return bundle;
    }

    /**
     * Returns no table of its own; each Messages subclass overrides this with its key/text pairs.
     */
    public Object[][] getContents()
    {
        return null;
    }
}
