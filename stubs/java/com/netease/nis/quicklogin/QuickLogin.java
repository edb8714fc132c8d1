// Stand-in for the one-tap login SDK (com.netease.nis.quicklogin): one-tap login is not available here, so every
// request answers with an error and the app's own login form stays in use.
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public final class QuickLogin {
    /** Error code given to every request: the carrier service cannot be reached from this build. */
    public static final int NOT_AVAILABLE = -1;
    public static final String NOT_AVAILABLE_MESSAGE = "one-tap login is not available";

    private static final QuickLogin INSTANCE = new QuickLogin();

    private Context context;
    private String businessId;
    private UnifyUiConfig uiConfig;

    private QuickLogin() {}

    public static QuickLogin getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String businessId) {
        this.context = context;
        this.businessId = businessId;
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        this.uiConfig = config;
    }

    public UnifyUiConfig getUnifyUiConfig() {
        return uiConfig;
    }

    /**
     * In this stub the masked-number prefetch always reports an error at once, on the calling
     * thread; the real SDK asks the carrier and answers later.
     */
    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        if (listener != null) {
            listener.onGetMobileNumberError(businessId, NOT_AVAILABLE_MESSAGE);
        }
    }

    /**
     * Likewise, onePass here always fails with code -1 instead of getting a carrier token.
     */
    public void onePass(QuickLoginTokenListener listener) {
        if (listener != null) {
            listener.onGetTokenError(businessId, NOT_AVAILABLE, NOT_AVAILABLE_MESSAGE);
        }
    }

    /** No one-tap page is ever opened, so there is nothing to close. */
    public void quitActivity() {}

    /** No carrier script is ever cached. */
    public void clearScripCache(Context context) {}
}
