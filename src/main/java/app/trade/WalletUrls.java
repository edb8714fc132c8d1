package app.trade;

import cn.com.chinatelecom.account.api.c.i_2;

/**
 * Path assembly for the wallet service.
 */
public interface WalletUrls
{

    /** Trailing slashes stripped, {@code /wuquan} appended when missing. */
    static String walletBase(String walletServiceUrl)
    {
        // Null is treated as empty, which yields just "/wuquan".
        String base = walletServiceUrl == null ? "" : walletServiceUrl.trim();
        while (base.endsWith("/"))
        {
            base = i_2.h(1, 0, base);
        }
        // The suffix check keeps an already complete base from doubling it.
        if (!base.endsWith("/wuquan"))
        {
            base = base + "/wuquan";
        }
        return base;
    }


    static String walletUrl(String walletServiceUrl, String path)
    {
        return walletBase(walletServiceUrl) + "/wallet/v1" + (path.startsWith("/") ? path : "/" + path);
    }


    /** The URL's scheme and host with its port ("https://host:8443"), without path or query. */
    static String origin(String url)
    {
        String trimmed = url == null ? "" : url.trim();
        int scheme = trimmed.indexOf("://");
        int start = scheme < 0 ? 0 : scheme + 3;
        int end = trimmed.length();
        for (char c : new char[] {'/', '?', '#'})
        {
            int at = trimmed.indexOf(c, start);
            if (at >= 0 && at < end)
            {
                end = at;
            }
        }
        return trimmed.substring(0, end);
    }

}
