/*
 * Describes a component as a fixed record. Its sets are wrapped read-only, and isValue tells a
 * single-value component from one that adds to a set.
 */
package components;

import java.util.Collections;
import java.util.Set;

/**
 * A component: the types it provides, the ones it needs, and the factory that makes it.
 */
public final class ComponentSpec {
    public final String name;
    public final Set<Dependency> providedInterfaces;
    public final Set<Requirement> dependencies;
    /** 0 lazy, 1 always eager, 2 eager in the default app. */
    public final int instantiation;
    /** 0 value, 1 set element. */
    public final int type;
    public final ServiceFactory factory;
    public final Set<Class> publishedEvents;

    public ComponentSpec(String name, Set<Dependency> providedInterfaces, Set<Requirement> dependencies,
            int instantiation, int type, ServiceFactory factory, Set<Class> publishedEvents) {
        this.name = name;
        // Collections.unmodifiableSet wraps without copying, so later changes to the caller's set
        // still show here, and a null set throws NullPointerException.
        this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.instantiation = instantiation;
        this.type = type;
        this.factory = factory;
        this.publishedEvents = Collections.unmodifiableSet(publishedEvents);
    }

    public boolean isValue() {
        // Any type other than 0, not only 1, counts as not a value.
        return type == 0;
    }
}
