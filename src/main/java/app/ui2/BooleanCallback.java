package app.ui2;

import java.util.function.Consumer;

/**
 * Told whether a route refresh ended with a working route.
 */
public interface BooleanCallback extends Consumer<Boolean> {
}
