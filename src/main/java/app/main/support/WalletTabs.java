/*
 * Shares wallet tab bar state across screens through static fields. updateTabs swaps in an
 * unmodifiable copy of the list and runs every listener, and renderTabs rebuilds a layout from
 * that list. openTrade records a trade mode and opens the main activity when a tab is selected;
 * openTradeActivity later uses the recorded mode to pick the trade screen or the exchange screen.
 */
package app.main.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linkoo.chat.R;
import com.calviro.im.main.MainActivity;
import com.calviro.im.wallet.ui.WalletPayActivity;
import com.tencent.qcloud.tuicore.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class WalletTabs {

    /**
     * Copy-on-write, so listeners may be added or removed while updateTabs iterates over them.
     */
    public static final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile and replaced as a whole, so readers on any thread see a complete list without
     * locking.
     */
    public static volatile List<WalletPayState> tabs = Collections.emptyList();
    /**
     * Set by openTrade and read by openTradeActivity, so openTrade must run first for its mode to
     * apply; it is 0 until then.
     */
    public static int tradeMode;

    public static void updateTabs(List<WalletPayState> newTabs) {
        tabs = Collections.unmodifiableList(new ArrayList<>(newTabs));
        for (Runnable listener : listeners) {
            // Listeners run synchronously on the caller's thread, so a listener that touches views
            // must move to the UI thread itself, as WalletPayTask mode 0 does.
            listener.run();
        }
    }

    public static boolean openTrade(Context context, int mode) {
        // Only the first selected tab matters; with no selected tab, nothing starts and false is
        // returned.
        for (WalletPayState tab : tabs) {
            if (!tab.selected) {
                continue;
            }
            // Any mode other than 1 is stored as 0.
            tradeMode = mode == 1 ? 1 : 0;
            Intent intent = new Intent(context, MainActivity.class)
                    .putExtra("wq_main_open_trade", tradeMode)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            boolean fromActivity = context instanceof Activity;
            if (!fromActivity) {
                // Starting an activity from a context that is not an activity requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            if (fromActivity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
            return true;
        }
        return false;
    }

    public static void openTradeActivity(Activity activity) {
        String target = tradeMode == 1 ? "com.calviro.im.wallet.ui.WalletExchangeActivity"
                : "com.calviro.im.wallet.ui.WalletTradeActivity";
        activity.startActivity(new Intent()
                .setClassName(activity, target)
                .putExtra("wq_trade_as_tab", true)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        activity.overridePendingTransition(0, 0);
    }

    public static void renderTabs(WalletPayActivity activity, LinearLayout tabLayout) {
        tabLayout.removeAllViews();
        // Read once, so a concurrent updateTabs cannot change the list partway through the loop.
        List<WalletPayState> renderedTabs = tabs;
        int spacing = ScreenUtil.dip2px(4);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < renderedTabs.size(); i++) {
            WalletPayState tab = renderedTabs.get(i);
            View item = inflater.inflate(R.layout.main_classic_bottom_tab_item_layout, tabLayout, false);
            // Zero width with weight 1 splits the row evenly, and every item except the last gets
            // a 4dp right margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            if (i < renderedTabs.size() - 1) {
                params.rightMargin = spacing;
            }
            tabLayout.addView(item, params);
            boolean selected = tab.selected;
            int color = activity.getResources().getColor(selected ? R.color.main_navigation_selected : R.color.main_navigation_normal);
            ImageView icon = item.findViewById(R.id.tab_icon);
            TextView title = item.findViewById(R.id.tab_text);
            TextView badge = item.findViewById(R.id.unread_view);
            item.setSelected(selected);
            icon.setImageResource(selected ? tab.selectedIconRes : tab.iconRes);
            icon.setColorFilter(color);
            title.setText(tab.titleRes);
            title.setTextColor(color);
            title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            String contentDescription = activity.getString(tab.titleRes);
            if (tab.unreadCount > 0) {
                badge.setVisibility(View.VISIBLE);
                badge.setText(tab.unreadCount > 99 ? "99+" : String.valueOf(tab.unreadCount));
                // A selected tab's count is described as pending items; other tabs' counts are
                // described as unread messages.
                contentDescription = contentDescription + (tab.selected ? "，" + tab.unreadCount + " 笔待处理" : "，" + tab.unreadCount + " 条未读");
            } else {
                badge.setVisibility(View.GONE);
            }
            item.setContentDescription(contentDescription);
            item.setOnClickListener(new com.tencent.qcloud.tuikit.tuichat.classicui.widget.custom.TypedClickListener(tab, activity, i, 2));
        }
    }
}
