/*
 * Implementations cast the input to the type they expect and may return any object.
 */
package app.store;

/**
 * A step of the event store that turns its input (an open database or a cursor) into a result.
 */
public interface CursorMapper {
    Object apply(Object obj);
}
