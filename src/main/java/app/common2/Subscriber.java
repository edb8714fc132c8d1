/*
 * An immutable value type: both fields are required, and equality, hashing and text all come from
 * the pair.
 */
package app.common2;

/**
 * A library name and version, as reported in the user-agent of the push registration.
 */
public final class Subscriber {
    public final String libraryName;
    public final String version;

    public Subscriber(String libraryName, String version) {
        // Nulls are refused at construction, so equals and hashCode never meet a null field.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.libraryName = libraryName;
        this.version = version;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false.
        return other instanceof Subscriber && libraryName.equals(((Subscriber) other).libraryName)
                && version.equals(((Subscriber) other).version);
    }

    @Override
    public int hashCode() {
        // Multiplies the name's hash by 1000003 and XORs in the version's hash.
        return libraryName.hashCode() * 1000003 ^ version.hashCode();
    }

    @Override
    public String toString() {
        // Joins with "/": name "core" and version "1.2" give "core/1.2".
        return libraryName + "/" + version;
    }
}
