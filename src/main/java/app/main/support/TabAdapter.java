/*
 * Binds the minimalist main screen's bottom navigation tabs into a RecyclerView. Each bind reads
 * the tab list and the selected tab from the activity and sizes the item so all tabs share the
 * bar's width. It then paints the icon, title, colors, badge and accessibility text from the
 * TabItem. Clicks go to a switch listener that carries the adapter and the tab, and touches go to
 * a scale listener.
 */
package app.main.support;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ScaleTouchListener;
import app.dispatch.SwitchClickListener;

import com.linkoo.chat.R;
import com.calviro.im.main.MainMinimalistActivity;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;

public final class TabAdapter extends RecyclerView.Adapter<TabViewHolder> {

    public final MainMinimalistActivity activity;

    public TabAdapter(MainMinimalistActivity activity) {
        this.activity = activity;
    }

    // Turns off clipping on the view and all of its ancestors.
    public static void disableClipping(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setClipChildren(false);
            group.setClipToPadding(false);
            group.setClipToOutline(false);
        }
        // Recursion stops at the view root, whose parent is not a View.
        if (view.getParent() instanceof View) {
            disableClipping((View) view.getParent());
        }
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.main_classic_bottom_tab_item_layout, parent, false);
        return new TabViewHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        TabItem tab = activity.tabItems.get(position);
        // Falls back to the screen width when the bar has not been measured yet and reports 0.
        int totalWidth = activity.tabLayout.getWidth();
        if (totalWidth <= 0) {
            totalWidth = ScreenUtil.getScreenWidth(activity);
        }
        // Matches the 4dp right offset that TabSpacingDecoration adds between tabs, which is one
        // gap fewer than the tab count.
        int spacing = ScreenUtil.dip2px(4) * (activity.tabItems.size() - 1);
        int itemMinWidth = ScreenUtil.dip2px(48);
        // At 3x density, a width of 1080, no padding and 4 tabs give (1080 - 36) / 4 = 261, above
        // the 144 px floor. The division needs at least one tab, which holds because binding only
        // happens for positions below getItemCount.
        int itemWidth = Math.max(itemMinWidth, (totalWidth - activity.tabLayout.getPaddingLeft() - activity.tabLayout.getPaddingRight() - spacing) / activity.tabItems.size());

        View itemView = holder.itemView;
        ImageView tabIcon = holder.iconView;
        TextView tabText = holder.textView;
        TextView unreadView = holder.unreadBadge;

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        itemView.setLayoutParams(layoutParams);

        tabText.setText(tab.titleText);
        // The description is built apart from the visible text so that screen readers also hear
        // the unread count.
        String contentDescription = activity.getString(tab.titleText);
        if (tab.unreadCount > 0) {
            contentDescription = contentDescription + "，" + tab.unreadCount + " 条未读";
        }
        itemView.setContentDescription(contentDescription);
        ((ViewGroup) itemView).requestDisallowInterceptTouchEvent(true);

        boolean selected = tab == activity.selectedTab;
        int color = activity.getResources().getColor(selected ? R.color.main_navigation_selected : R.color.main_navigation_normal);
        itemView.setSelected(selected);

        // Icon, background and colors are reset on every bind, because a recycled holder keeps
        // whatever the previous tab set.
        tabIcon.setBackgroundResource(0);
        tabIcon.setImageResource(selected ? tab.selectedIconRes : tab.iconRes);
        tabIcon.setColorFilter(color);
        tabText.setTextColor(color);
        tabText.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);

        // Counts above 99 show as 99+. A tab with showBadge off never shows a badge, though its
        // unread count still goes into the description.
        if (tab.showBadge && tab.unreadCount > 0) {
            unreadView.setVisibility(View.VISIBLE);
            if (tab.unreadCount > 99) {
                unreadView.setText("99+");
            } else {
                unreadView.setText(tab.unreadCount + "");
            }
        } else {
            unreadView.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new SwitchClickListener(this, tab, 3));
        itemView.setOnTouchListener(new ScaleTouchListener(1));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return activity.tabItems == null ? 0 : activity.tabItems.size();
    }
}
