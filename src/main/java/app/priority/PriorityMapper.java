/*
 * Turns an event priority into the integer stored in the database, and turns that integer back
 * into a priority.
 */
package app.priority;

import app.encoding.EventPriority;

/**
 * The number that the store writes for a priority.
 */
public final class PriorityMapper {
    private PriorityMapper() {
    }

    /**
     * VERY_LOW writes 1, HIGHEST writes 2 and any other priority writes 0. A null priority throws
     * NullPointerException from the switch.
     */
    public static int toValue(EventPriority priority) {
        switch (priority) {
            case VERY_LOW:
                return 1;
            case HIGHEST:
                return 2;
            default:
                return 0;
        }
    }


    /**
     * Any number but 1 or 2, such as 0 or 5, reads back as DEFAULT.
     */
    public static EventPriority fromValue(int value) {
        switch (value) {
            case 1:
                return EventPriority.VERY_LOW;
            case 2:
                return EventPriority.HIGHEST;
            default:
                return EventPriority.DEFAULT;
        }
    }
}
