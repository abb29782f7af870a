package welredex.updateService;

import java.util.ListResourceBundle;

/**
 * Found for the zh_CN locale; missing keys fall back through the parent bundles, zh and then the
 * base bundle. Its values are literal Chinese characters, so the compiler's source encoding must
 * cover them.
 */
public class UpdateServiceClientResourceBundle_zh_CN extends ListResourceBundle {
	/**
	 * Overrides ListResourceBundle
	 * @return the contents as an array of Object[Key] [Value-string]
	 */
    public Object[][] getContents() {
        // Returns the shared array; a repeated key in it keeps the later value.
        return contents;
    }

	/**
     * The contents must be a 2D array where each row is a pair of strings: the key followed by the
     * corresponding value.
	 */
    static final Object[][] contents = {
        { "THERE_ARE_NO_UPDATES_AVAILABLE_AT_THIS_TIME","目前没有可用的更新" },
        { "UNABLE_TO_CONTACT_UPDATE_SERVER_QUITING", "无法联系更新服务器，正在退出" },
        { "CHECKING_FOR_UPDATES", "正在检查更新信息" },
        { "CONTACTING_SERVER", "正在联系服务器" },
        { "CHECKING_FOR_LATEST_VERSIONS", "正在检查最新版本" },
        { "ERROR_MALFORMED_URL", "错误: 格式错误的 URL: " },
        { "ERROR_COULD_NOT_ESTABLISH_CONNECTION", "错误: 无法建立连接到: " },
        { "FETCHING_UPDATE_MESSAGE", "正在获取更新消息"},

        // UpdaterBrowser related

        { "BROWSER_TITLE", "更新服务" },
        { "CANCEL_BUTTON", "取消" },
        { "OK_BUTTON", "确定" },
        { "DETAILS_LABEL", "详细信息" },
        
        // Customizer related
        
        { "CUSTOMIZER_TITLE", "检查更新信息" },
        { "CUSTOMIZER_WHEN_TO_CHECK", "检查更新信息的时间"},
        { "CUSTOMIZER_ON_APPLICATION_STARTUP", "在应用程序启动时(&O)"},
        { "CUSTOMIZER_DAILY", "每天(&D)"},
        { "CUSTOMIZER_WEEKLY", "每周(&W)"},
        { "CUSTOMIZER_MONTHLY", "每月(&M)"},
        { "CUSTOMIZER_NEVER", "永不(&N)"},
        { "CUSTOMIZER_WHAT_TO_CHECK_FOR", "检查的内容"},
        { "CUSTOMIZER_EXPRESS_BUG_FIX", "快速错误修正软件(&E)"},
        { "CUSTOMIZER_MAINTENANCE_RELEASE", "维护版本(&R)"},
        { "CUSTOMIZER_OTHER_INFORMATION", "其它信息（可能包括产品或其它新闻。）(&I)"}
    };
}
