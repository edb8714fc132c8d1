/*
 * Three priority constants; their ordinals follow declaration order, with DEFAULT at 0.
 */
package app.encoding;

/**
 * How soon events are sent.
 */
public enum EventPriority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
