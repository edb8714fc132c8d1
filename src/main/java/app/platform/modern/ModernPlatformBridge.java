/*
 * Passes straight to Matcher.group(name), which gives null when that group took no part in the
 * match.
 */
package app.platform.modern;

import java.util.regex.Matcher;

import app.platform.PlatformBridge;

/**
 * From Android 14 on, a regex match gives a group by its name.
 */
public final class ModernPlatformBridge implements PlatformBridge {
    @Override
    public String namedGroup(Matcher matcher, String name) {
        return matcher.group(name);
    }
}
