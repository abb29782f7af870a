/*
 * Supplies the Japanese text for the same client message keys, again as a ListResourceBundle of
 * key/value rows. getBundle chooses this class for a Japanese locale, and lookups fall back to the
 * parent bundle for any key not listed here. Every non-ASCII character in the values is written as
 * a Unicode escape, so the source file stays pure ASCII. This means the strings come out the same
 * whatever source encoding the compiler assumes.
 */
package welredex.updateService;

import java.util.ListResourceBundle;

/**
 * Keys must match the other locale bundles exactly, because lookup is a case-sensitive string
 * match. A misspelled key here does not fail at compile time. That key just resolves through the
 * parent bundle, or throws MissingResourceException when getString is called and no bundle has it.
 * The error values end in a colon and a space so that text appended after them stays separated.
 */
public class UpdateServiceClientResourceBundle_ja              extends     ListResourceBundle
{
	/**
	 * Overrides ListResourceBundle
	 * @return the contents as an array of Object[Key] [Value-string]
	 */
    public Object[][] getContents() {
        // Hands the same static array to ListResourceBundle, which calls this lazily on the first
        // lookup and copies the rows into its own key-to-value table. A null key or value in any
        // row would only show up at that point, as an exception from that first lookup.
        return contents;
    }

	/**
     * The contents must be a 2D array where each row is a pair of strings: the key followed by the
     * corresponding value.
	 */
    static final Object[][] contents = {
        { "THERE_ARE_NO_UPDATES_AVAILABLE_AT_THIS_TIME",
				"\u73fe\u6642\u70b9\u3067\u4f7f\u7528\u53ef\u80fd\u306a\u66f4\u65b0\u306f\u3042\u308a\u307e\u305b\u3093" },
        { "UNABLE_TO_CONTACT_UPDATE_SERVER_QUITING",
				"\u66f4\u65b0\u30b5\u30fc\u30d0\u3068\u4ea4\u4fe1\u3067\u304d\u307e\u305b\u3093\u3002\u7d42\u4e86\u3057\u307e\u3059" },
        { "CHECKING_FOR_UPDATES", "\u66f4\u65b0\u3092\u30c1\u30a7\u30c3\u30af\u3057\u3066\u3044\u307e\u3059" },
        { "CONTACTING_SERVER", "\u30b5\u30fc\u30d0\u3068\u4ea4\u4fe1\u3057\u3066\u3044\u307e\u3059" },
        { "CHECKING_FOR_LATEST_VERSIONS", "\u6700\u65b0\u30d0\u30fc\u30b8\u30e7\u30f3\u3092\u30c1\u30a7\u30c3\u30af\u3057\u3066\u3044\u307e\u3059" },
        { "ERROR_MALFORMED_URL", "\u30a8\u30e9\u30fc : \u4e0d\u6b63\u306a URL: " },
        { "ERROR_COULD_NOT_ESTABLISH_CONNECTION",
				"\u30a8\u30e9\u30fc : \u6b21\u306b\u5bfe\u3057\u3066\u63a5\u7d9a\u3092\u78ba\u7acb\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f : " },
        { "FETCHING_UPDATE_MESSAGE", "\u66f4\u65b0\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u30d5\u30a7\u30c3\u30c1\u3057\u3066\u3044\u307e\u3059"},

        // UpdaterBrowser related

        { "BROWSER_TITLE", "\u66f4\u65b0\u30b5\u30fc\u30d3\u30b9" },
        { "CANCEL_BUTTON", "\u30ad\u30e3\u30f3\u30bb\u30eb" },
        { "OK_BUTTON", "OK" },
        { "DETAILS_LABEL", "\u8a73\u7d30" },
        
        // Customizer related
        
        { "CUSTOMIZER_TITLE", "\u66f4\u65b0\u306e\u30c1\u30a7\u30c3\u30af" },
        { "CUSTOMIZER_WHEN_TO_CHECK", "\u66f4\u65b0\u3092\u30c1\u30a7\u30c3\u30af\u3059\u308b\u983b\u5ea6\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044\u3002" },
        { "CUSTOMIZER_ON_APPLICATION_STARTUP", "\u30a2\u30d7\u30ea\u30b1\u30fc\u30b7\u30e7\u30f3\u306e\u8d77\u52d5\u6642(&O)"},
        { "CUSTOMIZER_DAILY", "\u6bce\u65e5(&D)"},
        { "CUSTOMIZER_WEEKLY", "\u9031 1 \u56de(&W)"},
        { "CUSTOMIZER_MONTHLY", "\u6708 1 \u56de(&M)"},
        { "CUSTOMIZER_NEVER", "\u30c1\u30a7\u30c3\u30af\u3057\u306a\u3044(&N)"},
        { "CUSTOMIZER_WHAT_TO_CHECK_FOR", "\u30c1\u30a7\u30c3\u30af\u3059\u308b\u9805\u76ee\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044\u3002"},
        { "CUSTOMIZER_EXPRESS_BUG_FIX", "Express Bug Fix(&E)"},
        { "CUSTOMIZER_MAINTENANCE_RELEASE", "\u30e1\u30f3\u30c6\u30ca\u30f3\u30b9\u30fb\u30ea\u30ea\u30fc\u30b9(&R)"},
        { "CUSTOMIZER_OTHER_INFORMATION", "\u305d\u306e\u4ed6\u306e\u60c5\u5831 (\u88fd\u54c1\u3084\u305d\u306e\u4ed6\u306e\u304a\u77e5\u3089\u305b\u306a\u3069)(&I)"}
    };
}
