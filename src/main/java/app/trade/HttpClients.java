package app.trade;

import app.network.WalletHttpClient;

import okhttp3.OkHttpClient;

/** The client for wallet downloads that bypass the JSON transport (payee QR images). */
public final class HttpClients {
    public static final OkHttpClient HTTP_CLIENT = new WalletHttpClient().client;

    private HttpClients() {
    }
}
