// Replaces the chat UI kit's wallet request under its short name: the same requests as the tree's WalletTaskSource.
package com.tencent.qcloud.tuikit.tuichat.model;

import android.support.v4.media.c_2;

import app.callback.RequestContext;
import app.wallet.handlers.JsonRequest;
import app.network.NetworkCall;
import app.trade.ApiException;

import com.google.gson.JsonObject;
import com.tencent.qcloud.tuikit.tuichat.util.PagedHistoryLoader;

public final class a_2 implements PagedHistoryLoader.Source, NetworkCall, JsonRequest {
    private final WalletTaskSource source;

    public a_2(String argument, int kind) {
        this.source = new WalletTaskSource(argument, kind);
    }

    @Override
    public JsonObject execute(c_2 client) throws ApiException {
        return source.execute(client);
    }

    @Override
    public Object execute2(RequestContext requestContext) throws ApiException {
        return source.execute2(requestContext);
    }

    @Override
    public void fetch(int count, Object cursor, PagedHistoryLoader.Callback callback) {
        source.fetch(count, cursor, callback);
    }
}
