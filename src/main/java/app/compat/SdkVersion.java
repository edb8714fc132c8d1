/*
 * Boxes Build.VERSION.SDK_INT once, when the class is first loaded; the value stays the same for
 * the life of the process.
 */
package app.compat;

import android.os.Build;

/**
 * The Android SDK version the app runs on.
 */
public final class SdkVersion {
    public static final Integer sdkInt = Build.VERSION.SDK_INT;

    private SdkVersion() {
    }
}
