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

}
