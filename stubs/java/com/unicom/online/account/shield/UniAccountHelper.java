// Stand-in for the carrier (China Unicom) one-tap login SDK (com.unicom.online.account.shield): one-tap login is not
// available here, so it holds no debug info.
package com.unicom.online.account.shield;

public final class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();

    private UniAccountHelper() {}

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    /** Debug info of the SDK (for example "MD5" of the signing certificate); none without the SDK. */
    public String cuDebugInfo(String key) {
        return "";
    }
}
