/*
 * Groups three records-screen callbacks in one object. The result handler can switch the screen to
 * asset 2 and show the asset segment control. The segment listener changes the asset and reloads.
 * The scroll listener asks the activity to check for more rows.
 */
package app.wallet.handlers;

import android.view.View;
import androidx.core.widget.NestedScrollView;

import com.google.gson.JsonObject;
import com.calviro.im.wallet.ui.WalletRecordsActivity;

import app.account.AccountTypes;
import app.network.ResultCallback;
import app.trade.ApiException;

public final class RecordsScrollCallback
        implements SegmentSelectionListener, NestedScrollView.OnScrollChangeListener, ResultCallback {
    public final WalletRecordsActivity activity;

    public RecordsScrollCallback(WalletRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult2(Object o, ApiException exc) {
        JsonObject holder = (JsonObject) o;
        // The error argument is never read; a null holder does nothing.
        if (holder != null) {
            WalletRecordsActivity activity = this.activity;
            // Only when no asset is chosen yet (assetId 0) and the holder has an account for kind
            // 1 does the screen switch to asset 2, select segment 0, show the segment control and
            // reload. Otherwise nothing changes.
            if (activity.assetId == 0
                    && AccountTypes.accountOf(1, holder) != null) {
                activity.assetId = 2;
                activity.assetSegment.setSelected(0);
                activity.assetSegment.setVisibility(View.VISIBLE);
                activity.reload();
                return;
            }
            return;
        }
        int i = WalletRecordsActivity.DEFAULT_KIND;
    }

    @Override
    public final void onSegmentSelected(int index) {
        int i = WalletRecordsActivity.DEFAULT_KIND;
        // Index 1 maps to asset 1 and every other index to asset 2, which matches segment 0 being
        // selected for asset 2 above.
        int assetId = index != 1 ? 2 : 1;
        WalletRecordsActivity activity = this.activity;
        activity.assetId = assetId;
        // Existing rows are removed before the reload so rows of the previous asset don't stay on
        // screen.
        activity.listContainer.removeAllViews();
        activity.reload();
    }

    @Override
    public void onScrollChange(NestedScrollView _v, int _sx, int _sy, int _ox, int _oy) {
        int i = WalletRecordsActivity.DEFAULT_KIND;
        // Every scroll change, whatever its offsets, just calls checkLoadMore.
        activity.checkLoadMore();
    }
}
