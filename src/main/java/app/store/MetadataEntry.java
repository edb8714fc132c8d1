/*
 * Compares entries by name and value, with a matching hash: ("a","b") hashes to 97*31+98 = 3105.
 */
package app.store;

/**
 * One metadata row of a stored event.
 */
public final class MetadataEntry {
    public final String name;
    public final String value;

    public MetadataEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // A null name or value throws NullPointerException here and in hashCode.
        return o instanceof MetadataEntry && name.equals(((MetadataEntry) o).name) && value.equals(((MetadataEntry) o).value);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + value.hashCode();
    }
}
