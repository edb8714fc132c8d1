/*
 * The PlatformBridge for older Android versions: every call to namedGroup throws
 * UnsupportedOperationException, whatever the matcher and name.
 */
package app.platform;

import java.util.regex.Matcher;

/**
 * Before Android 14 a regex match can't be asked for a group by name.
 */
public final class LegacyPlatformBridge implements PlatformBridge {
    @Override
    public String namedGroup(Matcher matcher, String name) {
        throw new UnsupportedOperationException("Retrieving groups by name is not supported on this platform.");
    }
}
