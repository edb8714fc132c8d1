/*
 * Address book screen built on WalletBaseActivity. It puts a text action in the title bar and
 * reloads the saved address list whenever the screen resumes and on pull-to-refresh. Each load
 * increments refreshSeq and hands that number to the response handler, so a reply can be matched
 * against the newest request. filterAddresses keeps only those entries of a response's "items"
 * list whose address passes the TRON check and that have a non-null address id.
 */
package com.calviro.im.wallet.ui;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.notice.WalletResponseHandler;
import app.network.WalletManager;
import app.push.ResultDispatcher;
import app.trade.AddressValidator;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.wallet.handlers.ActivityRefreshListener;
import app.wallet.handlers.AddressClickListener;

public final class WalletAddressBookActivity extends WalletBaseActivity {
    /** Read by the screen's helpers when they start; 0 is the only value. */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Increases by one per request; the value captured in loadAddresses identifies the newest
     * request.
     */
    public int refreshSeq;
    /**
     * While null, each load shows the refresh spinner; once a list is held, reloads run without
     * it.
     */
    public ArrayList addresses;

    @Override
    public final String getTitleText() {
        return "地址簿";
    }

    @Override
    public final void buildContent() {
        setRightAction("添加", new AddressClickListener(this, 0));
    }

    @Override
    public final boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public final void refreshData() {
        // Pull-to-refresh and onResume both go through loadAddresses, so both advance the sequence
        // number.
        loadAddresses();
    }

    @Override
    public final void onResume() {
        super.onResume();
        loadAddresses();
    }

    public final void loadAddresses() {
        // Sequence number lets stale responses be ignored
        int seq = ++refreshSeq;
        if (addresses == null) {
            refreshLayout.setRefreshing(true);
        }

        WalletManager.getInstance().request(
                new ResultDispatcher(18),
                new ActivityRefreshListener(this),
                new WalletResponseHandler(this, seq, 1)
        );
    }

    public static ArrayList filterAddresses(JsonObject res) {
        ArrayList filtered = new ArrayList<>();

        List<JsonObject> items =
                (List<JsonObject>) JsonHelper.getJsonObjectList(res, "items");

        // Example: of three items, one with an invalid address and one with a valid address but no
        // address id, only the third is kept.
        for (JsonObject item : items) {

            String address =
                    JsonHelper.getString(item, "address");

            boolean validAddress =
                    AddressValidator.isValidTronAddress(address);

            if (validAddress && OrderFormatter.getAddressId(item) != null) {
                filtered.add(item);
            }
        }

        return filtered;
    }
}
