/*
 * Names a component type, made only through of or required; a null type is refused at
 * construction.
 */
package components;

/**
 * A component type, as provided or as asked for (required or not).
 */
public final class Dependency {
    public final Class type;
    public final boolean required;

    private Dependency(Class type, boolean required) {
        if (type == null) {
            throw new NullPointerException("Null interface");
        }
        this.type = type;
        this.required = required;
    }

    public static Dependency of(Class type) {
        return new Dependency(type, false);
    }

    public static Dependency required(Class type) {
        return new Dependency(type, true);
    }

    @Override
    public boolean equals(Object other) {
        // Compares only the type, so required(Foo) equals of(Foo) and both find the same map
        // entry; hashCode follows the same rule.
        return other instanceof Dependency && type.equals(((Dependency) other).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        // Prints just the class name, without the required flag.
        return type.getName();
    }
}
