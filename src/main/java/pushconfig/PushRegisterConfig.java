package pushconfig;

/**
 * The settings handed as JSON to the offline-push registration. None are set: each vendor
 * channel keeps its defaults.
 */
public class PushRegisterConfig {
}
