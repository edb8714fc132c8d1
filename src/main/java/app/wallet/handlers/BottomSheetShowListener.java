/*
 * Prepares a bottom sheet dialog as it shows: finds the sheet container by the design_bottom_sheet
 * id, paints it with the wallet_page color and forces it open expanded with the collapsed stop
 * skipped. The kind given at construction decides how target and activity are cast, so both must
 * be passed to match it. Kind 0 also sizes the sheet to a share of the screen height.
 */
package app.wallet.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.linkoo.chat.R;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletTradeActivity;

/**
 * 底部弹窗显示时统一背景色并直接展开, 按 kind 区分弹窗来源.
 */
public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    /**
     * Selects the branch in onShow; any value other than 0 or 1 takes the plain BottomSheetDialog
     * path.
     */
    public final int kind;
    public final Object target;
    public final Activity activity;

    /**
     * The type of target depends on kind: BuyDialog for 0, ExchangeConfirmDialog for 1, otherwise
     * BottomSheetDialog. activity must also fit the cast in that branch.
     */
    public BottomSheetShowListener(Object target, int kind, Activity activity) {
        this.kind = kind;
        this.target = target;
        this.activity = activity;
    }

    /**
     * Arrow cases do not fall through, so exactly one branch runs; a target or activity of the
     * wrong type for the kind throws ClassCastException.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        // 把 bottom sheet 容器背景同步成 wallet_page
        switch (kind) {
        case 0 -> {
            BuyDialog buyDialog = (BuyDialog) target;
            AppCompatActivity anchorActivity = (WalletTradeActivity) activity;
            FrameLayout sheet = (FrameLayout) buyDialog.dialog.findViewById(
                    R.id.design_bottom_sheet);
            // Without the container the listener returns and leaves the dialog unstyled and
            // unexpanded.
            if (sheet == null) return;

            sheet.setBackgroundColor(ContextCompat.getColor(anchorActivity, R.color.wallet_page));
            // dialog 容器高度 = 屏幕高度 * 0.92
            ViewGroup.LayoutParams lp = sheet.getLayoutParams();
            DisplayMetrics dm = anchorActivity.getResources().getDisplayMetrics();
            // Example: on a display 2400 pixels tall the sheet becomes (int) (2400 * 0.92) = 2208
            // pixels, truncated toward zero.
            lp.height = (int) (dm.heightPixels * 0.92f);
            sheet.setLayoutParams(lp);
            // skipCollapsed + setState(EXPANDED), 进入不先 collapsed (底半幕) 再跳 fullscreen
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(sheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }
        case 1 -> {
            ExchangeConfirmDialog exchangeDialog = (ExchangeConfirmDialog) target;
            WalletBaseActivity anchorActivity = (WalletBaseActivity) activity;
            FrameLayout sheet = (FrameLayout) exchangeDialog.dialog.findViewById(
                    R.id.design_bottom_sheet);
            if (sheet == null) return;

            sheet.setBackgroundColor(ContextCompat.getColor(anchorActivity, R.color.wallet_page));
            // skipCollapsed + setState(EXPANDED)
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(sheet);
            // Same steps as kind 0, except the sheet height is left as the layout gives it.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }
        default -> {
            FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) target).findViewById(
                    R.id.design_bottom_sheet);
            if (bottomSheet == null) return;
            // The color is resolved against the activity with no cast, so any Activity works for
            // the default kind.
            bottomSheet.setBackgroundColor(ContextCompat.getColor(activity, R.color.wallet_page));
            // STATE_EXPANDED + skipCollapsed, 进入不先 collapsed (底半幕) 再跳 fullscreen
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }
        }
    }
}
