/*
 * Lets callers read a named regex group without knowing which Android version is running.
 */
package app.platform;

import java.util.regex.Matcher;

/**
 * Calls whose support depends on the Android version: the text of a named regex group.
 */
public interface PlatformBridge {
    String namedGroup(Matcher matcher, String name);
}
