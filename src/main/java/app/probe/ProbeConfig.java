package app.probe;

/**
 * Settings of the resolver's start-up probes; the probes read the shared resolver state.
 */
public final class ProbeConfig {
}
