/*
 * Holds static values read by the update flow and two helpers. isNewer decides whether a version
 * answer is worth offering. getSignatures reads a package's signers in a way that works on every
 * API level.
 */
package app.update;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import com.chen.apilibrary.bean.VersionBean;

import java.util.concurrent.TimeUnit;

/**
 * Settings of the update check: how long a version answer is reused, which build this is, and the
 * signing certificates a downloaded package must share with the installed app.
 */
public final class AppConfig {
    /** Update-check mode read before each check; 0, the default, checks at every start. */
    public static int value;
    /** A cached version answer younger than this is reused instead of asking the server. */
    public static final long checkInterval = TimeUnit.HOURS.toMillis(6);
    /** The version code of this build; only a higher one is offered. */
    public static final long CURRENT_VERSION_CODE = 2026120106L;

    private AppConfig() {
    }

    /**
     * False on null or on an empty download URL, even when the code is higher; a code of
     * 2026120107 with a URL passes.
     */
    public static boolean isNewer(VersionBean bean) {
        return bean != null && bean.getVersionCode() > CURRENT_VERSION_CODE
                && !TextUtils.isEmpty(bean.getDownloadUrl());
    }

    /** Signing certificates on API 28+, the legacy signatures before; never null. */
    public static Signature[] getSignatures(PackageInfo info) {
        Signature[] signatures = null;
        if (info != null) {
            if (Build.VERSION.SDK_INT >= 28 && info.signingInfo != null) {
                // Several signers give the current signer set; a single signer gives its rotation
                // history, which also lists earlier certificates.
                signatures = info.signingInfo.hasMultipleSigners()
                        ? info.signingInfo.getApkContentsSigners()
                        : info.signingInfo.getSigningCertificateHistory();
            } else {
                signatures = info.signatures;
            }
        }
        return signatures == null ? new Signature[0] : signatures;
    }
}
