/*
 * Lets a factory implement just one creation method: the default methods chain resolve to
 * createService to provideComponent to create, only in that downward direction, so overriding
 * resolve alone leaves the other three failing.
 */
package components;

import com.google.firebase.messaging.r_2;

/**
 * Makes a component's instance from the container. Implementations override one of the four
 * names; each name falls through to the next, so a call by any name reaches the one implemented.
 */
public interface ServiceFactory {
    default Object resolve(r_2 container) {
        return createService(container);
    }

    default Object createService(r_2 container) {
        return provideComponent(container);
    }

    default Object provideComponent(r_2 container) {
        return create(container);
    }

    default Object create(r_2 container) {
        // Ends the chain when none of the four is overridden, and the message names the
        // implementing class.
        throw new UnsupportedOperationException(getClass().getName() + " makes no instance");
    }
}
