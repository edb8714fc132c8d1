/*
 * Groups the primary and secondary known signature specs into one array, in that order.
 */
package app.dialog;

public abstract class KeyTable {
    public static final SignatureSpec[] keys = {KnownKeys.primary, KnownKeys.secondary};
}
