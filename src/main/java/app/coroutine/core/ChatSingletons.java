/*
 * The private constructor leaves instance, built during class initialization, as the only object.
 */
package app.coroutine.core;

/**
 * The one process-wide instance, made when the class is first loaded.
 */
public final class ChatSingletons {
    public static final ChatSingletons instance = new ChatSingletons();

    private ChatSingletons() {
    }
}
