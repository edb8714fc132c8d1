/*
 * Click handler for one evidence item on a trade-case screen. Mode 0 retries that item's upload
 * and any other mode removes the item from the case.
 */
package app.wallet.handlers;

import android.view.View;

import com.calviro.im.wallet.ui.WalletTradeCaseActivity;

public final class CaseClickListener implements View.OnClickListener {
    public final int mode;
    public final WalletTradeCaseActivity activity;
    public final EvidenceItem caseItem;

    public CaseClickListener(WalletTradeCaseActivity activity, EvidenceItem caseItem, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.caseItem = caseItem;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                WalletTradeCaseActivity activity = this.activity;
                EvidenceItem current = caseItem;
                // Retries only if the item is still in the activity's list and its uploadState is
                // 2. A listener left over for a removed item does nothing.
                if (activity.evidenceItems.contains(current) && current.uploadState == 2) {
                    activity.uploadEvidence(current);
                }
                return;
            }
            default: {
                WalletTradeCaseActivity activity2 = this.activity;
                // Removal is ignored while the activity is loading. renderEvidence runs right
                // after the removal so the views match evidenceItems again.
                if (!activity2.isLoading) {
                    activity2.evidenceItems.remove(caseItem);
                    activity2.renderEvidence();
                }
                return;
            }
        }
    }
}
