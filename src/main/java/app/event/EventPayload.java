/*
 * Both fields are checked for null at construction, so every payload has an encoding and a byte
 * array; the array is stored as passed in, not copied.
 */
package app.event;

import app.encoding.EncodingName;

/**
 * The encoded bytes of an event and the name of their encoding.
 */
public final class EventPayload {
    public final EncodingName encoding;
    public final byte[] bytes;

    public EventPayload(EncodingName encoding, byte[] bytes) {
        if (encoding == null) {
            throw new NullPointerException("encoding is null");
        }
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        this.encoding = encoding;
        this.bytes = bytes;
    }
}
