/*
 * Stored codes map to constants by ordinal, so new reasons must go at the end and existing ones
 * must not be reordered.
 */
package app.callbacks;

/**
 * Why events were dropped from the event store, in the order of their stored reason codes 0 to 6.
 */
public enum EventDropReason {
    REASON_UNKNOWN,
    MESSAGE_TOO_OLD,
    CACHE_FULL,
    PAYLOAD_TOO_BIG,
    MAX_RETRIES_REACHED,
    INVALID_PAYLOD,
    SERVER_ERROR
}
