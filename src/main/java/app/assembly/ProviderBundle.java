package app.assembly;

import app.config.ConfigValue;
import app.holder.ValueHolder;
import app.provider.ValueProvider;

/**
 * The providers that the event uploader is built from.
 */
public final class ProviderBundle {
    public ValueHolder contextFactory;
    public ValueProvider dispatcherProvider;
    public ValueProvider sharedProvider;
    public ConfigValue configValue;
    public ValueProvider rootProvider;
    public ValueProvider auxProvider;
    public ValueProvider extraProvider;
}
