/*
 * Has only a private constructor, so it is never instantiated.
 */
package client;

/**
 * The event transport runtime; the scheduler logs under its name.
 */
public final class ApiClient {
    private ApiClient() {
    }
}
