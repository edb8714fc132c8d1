package app.wallet.handlers;

import com.google.gson.JsonObject;
import app.trade.WalletGate;

/** Pairs a loaded config with its wallet gate. */
public final class LoadResult {
    public final JsonObject config;
    /**
     * Named error, but it holds the WalletGate for this config.
     */
    public final WalletGate error;

    public LoadResult(JsonObject c, WalletGate e) {
        config = c;
        error = e;
    }
}
