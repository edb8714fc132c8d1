/*
 * One class with two unrelated uses, chosen by constructor. Built with a LogEvent, it is a
 * CursorMapper that upserts next_request_ms into transport_contexts for that event's backend and
 * priority. Built with a String id, it is a NetworkCall that posts to /c2c/ads/{id}/closures.
 * backendInfo holds either the LogEvent or the id, so calling the other use's method fails its
 * cast.
 */
package app.wallet.handlers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.calviro.im.wallet.ui.WalletTradeActivity;

import java.util.Collections;
import java.util.Map;

import android.support.v4.media.c_2;
import app.callback.RequestContext;
import app.store.CursorMapper;
import app.encoding.EventPriority;
import app.event.LogEvent;
import app.network.NetworkCall;
import app.priority.PriorityMapper;
import app.trade.ApiException;

public final class TransportContextSaver implements NetworkCall, CursorMapper {
    public final long nextRequestMs;
    public final Object backendInfo;

    @Override
    public Object apply(Object __db) {
        LogEvent sdk = (LogEvent) backendInfo;
        SQLiteDatabase db = (SQLiteDatabase) __db;
        ContentValues v = new ContentValues();
        v.put("next_request_ms", nextRequestMs);
        String backend = sdk.backendName;
        EventPriority priority = sdk.priority;
        String[] args = new String[]{backend, String.valueOf(PriorityMapper.toValue(priority))};
        // The row is updated first and inserted only if no row matched, so each backend_name and
        // priority pair keeps one row. The priority is matched as the string form of
        // PriorityMapper's int.
        int rows = db.update("transport_contexts", v, "backend_name = ? and priority = ?", args);
        if (rows < 1) {
            // The key columns are added only on the insert path; the update changes
            // next_request_ms alone.
            v.put("backend_name", backend);
            v.put("priority", Integer.valueOf(PriorityMapper.toValue(priority)));
            db.insert("transport_contexts", null, v);
        }
        return null;
    }

    @Override
    public Object execute2(RequestContext _ctx) throws ApiException {
        String id = (String) backendInfo;
        String[] c =
                WalletTradeActivity.AMOUNT_CHOICES;
        c_2 p = new c_2(_ctx, 17);
        // checkResourceId is called on id before id is placed in the path.
        c_2.checkResourceId(id);
        String path = "/c2c/ads/" + id + "/closures";
        Map<String, String> params = Collections.EMPTY_MAP;
        // nextRequestMs goes to postVersioned along with an immutable empty params map.
        return p.postVersioned(path, nextRequestMs, params);
    }

    /**
     * Constructor for the ad-closure network call.
     */
    public TransportContextSaver(String id, long nextRequestMs) {
        this.backendInfo = id;
        this.nextRequestMs = nextRequestMs;
    }

    /**
     * Constructor for the transport_contexts upsert.
     */
    public TransportContextSaver(long nextRequestMs, LogEvent sdk) {
        this.nextRequestMs = nextRequestMs;
        this.backendInfo = sdk;
    }
}
