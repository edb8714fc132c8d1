/*
 * Keeps a shared default ModuleNameMethods, built from three nulls and 3, next to a mutable static
 * config slot.
 */
package app.coroutines;

import config.ModuleNameMethods;

public abstract class CoroutineDefaults {

    public static final ModuleNameMethods defaultConfig = new ModuleNameMethods(null, null, null, 3);
    public static ModuleNameMethods config;
}
