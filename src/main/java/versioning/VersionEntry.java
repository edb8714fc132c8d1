/*
 * Pairs a name with a version in two final fields; the constructor throws NullPointerException
 * when either is null, so both are always set.
 */
package versioning;

/**
 * A library or platform name with its version, as reported in the user agent of Firebase requests.
 */
public final class VersionEntry {
    public final String name;
    public final String version;

    public VersionEntry(String name, String version) {
        if (name == null) {
            throw new NullPointerException("Null libraryName");
        }
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.name = name;
        this.version = version;
    }
}
