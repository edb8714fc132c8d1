/*
 * Creates a new platform bridge on each call, chosen from the recorded SDK level.
 */
package app.compat;

import android.os.Build;

import app.error.SuppressingThrowableHandler;
import app.platform.LegacyPlatformBridge;
import app.platform.PlatformBridge;
import app.platform.modern.ModernPlatformBridge;

/**
 * 按已知的 SDK 版本选择 {@link PlatformBridge} 实现：低于 34 用旧实现，否则（含未知）用新实现。
 */
public class CompatFactory extends SuppressingThrowableHandler {

    @Override
    public final PlatformBridge createBridge() {
        // The null test runs first so a null level is never unboxed. For example, 33 gives the
        // legacy bridge, while 34 or null gives the modern one.
        return (SdkVersion.sdkInt != null && SdkVersion.sdkInt < Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                ? new LegacyPlatformBridge()
                : new ModernPlatformBridge();
    }

}
