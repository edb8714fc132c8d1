package app.coroutines;

import config.ConfigValue;

public abstract class CoroutineDefaults {

    /**
     * Shared default value. config is a separate static that stays null until something assigns
     * it.
     */
    public static final ConfigValue defaultConfig = new ConfigValue(null, null, null, 3);
    public static ConfigValue config;
}
