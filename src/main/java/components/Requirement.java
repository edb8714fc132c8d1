/*
 * Wraps a required Dependency and takes equality and hash from it, so two requirements for one
 * class are equal and collapse into one entry in a set.
 */
package components;

/**
 * A type that a component needs from the container.
 */
public final class Requirement {
    public final Dependency type;

    private Requirement(Dependency type) {
        this.type = type;
    }

    public static Requirement of(Class type) {
        return new Requirement(Dependency.required(type));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Requirement && type.equals(((Requirement) other).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
