package core;

/**
 * A hook run around lookups; this one adds nothing.
 */
public class DnsHook {
}
