/*
 * Keeps three reflective Method handles and an int kind, all final and set once by the
 * constructor; the class only carries them and invokes nothing.
 */
package config;

import java.lang.reflect.Method;

/**
 * The reflective methods that read the name of a class's module (Class.getModule,
 * Module.getDescriptor, ModuleDescriptor.name); all null where the runtime has no modules.
 */
public final class ModuleNameMethods {
    public final Method getModuleMethod;
    public final Method getDescriptorMethod;
    public final Method nameMethod;
    public final int kind;

    public ModuleNameMethods(Method getModuleMethod, Method getDescriptorMethod, Method nameMethod, int kind) {
        this.getModuleMethod = getModuleMethod;
        this.getDescriptorMethod = getDescriptorMethod;
        this.nameMethod = nameMethod;
        this.kind = kind;
    }
}
