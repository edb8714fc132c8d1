/*
 * Holds the declared library set and the registry side by side, stored as given. The set is kept
 * by reference, so later changes to it are seen through this object.
 */
package app.common2;

import java.util.Set;

/**
 * The libraries that report their name and version in the user agent: those declared as
 * components, and those registered at run time in the registry's set.
 */
public final class Provider {
    public final Set<Subscriber> libraries;
    public final TaskCallback registry;

    public Provider(Set<Subscriber> libraries, TaskCallback registry) {
        this.libraries = libraries;
        this.registry = registry;
    }
}
