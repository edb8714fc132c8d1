package app.main.support;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.linkoo.chat.R;
import com.calviro.im.main.MainActivity;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;

import java.lang.ref.WeakReference;

import app.dispatch.SwitchClickListener;

public final class MainTabAdapter extends RecyclerView.Adapter {

  public final MainActivity activity;

  public MainTabAdapter(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(
          final ViewGroup viewGroup, final int viewType) {
    final View view = LayoutInflater.from(this.activity).inflate(R.layout.main_classic_bottom_tab_item_layout, viewGroup, false);
    final TabViewHolder2 holder = new TabViewHolder2(view);
    holder.icon = view.findViewById(R.id.tab_icon);
    holder.label = view.findViewById(R.id.tab_text);
    holder.badge = view.findViewById(R.id.unread_view);
    // Clipping is lifted once the badge is attached to a window, which lets the badge draw outside
    // its tab cell.
    holder.badge.addOnAttachStateChangeListener(new TabAttachListener(holder, 0));
    return holder;
  }

  @Override
  public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    final TabViewHolder2 viewHolder = (TabViewHolder2) holder;
    final WeakReference reference = MainActivity.activityRef;
    final TabItem2 tab = this.activity.getTabAt(position);
    final int tabWidth;
    // Before the first layout the list width is 0, so screen width is used instead.
    int width = this.activity.tabList.getWidth();
    if (width > 0) {
      tabWidth = width;
    } else {
      tabWidth = ScreenUtil.getScreenWidth(this.activity);
    }
    // This 4dp margin matches the gap TabSpacingDecoration2 adds after each tab but the last.
    final int margin = ScreenUtil.dip2px(4);
    int itemWidth = tabWidth;
    itemWidth = itemWidth - this.activity.tabList.getPaddingLeft()
        - this.activity.tabList.getPaddingRight();
    // Example: 1080 px width, no padding, 4 tabs and 4dp = 12 px give 1080 − 3 × 12 = 1044, and
    // 1044 / 4 = 261 px, which is above the 48dp floor.
    itemWidth = itemWidth - (getItemCount() - 1) * margin;
    itemWidth = Math.max(ScreenUtil.dip2px(48), itemWidth / getItemCount());

    final View root = viewHolder.itemView;
    final ImageView iconView = viewHolder.icon;
    final TextView labelView = viewHolder.label;
    final TextView badgeView = viewHolder.badge;

    ViewGroup.LayoutParams params = root.getLayoutParams();
    if (params == null) {
      params = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
    } else {
      params.width = itemWidth;
      params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }
    viewHolder.itemView.setLayoutParams(params);

    labelView.setText(tab.titleResId);
    String contentDesc = this.activity.getString(tab.titleResId);
    // The contact tab counts pending items, while the other tabs count unread messages.
    if (tab.unreadCount > 0) {
      contentDesc += (tab == this.activity.contactTab
          ? "，"+tab.unreadCount+" 笔待处理"
          : "，"+tab.unreadCount+" 条未读");
    }
    viewHolder.itemView.setContentDescription(contentDesc);
    boolean on = this.activity.currentTab == tab;
    final int textColor = this.activity.getResources().getColor(on ? R.color.main_navigation_selected : R.color.main_navigation_normal);
    int iconRes = on ? tab.selectedIconAttr : tab.normalIconAttr;
    viewHolder.itemView.setSelected(on);
    viewHolder.itemView.setElevation(0);
    int iconResId = TUIThemeManager.getAttrResId(this.activity, iconRes);
    // The attribute is resolved through the current theme. If it resolves to 0, the raw value is
    // used as the drawable id.
    iconResId = iconResId != 0 ? iconResId : iconRes;
    iconView.setImageResource(iconResId);
    iconView.setColorFilter(textColor);
    labelView.setTextColor(textColor);
    labelView.setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
    // The badge shows only when it is enabled and the count is positive. Counts above 99 show
    // "99+".
    if (!tab.showBadge || tab.unreadCount <= 0) {
      badgeView.setVisibility(View.GONE);
    } else {
      badgeView.setVisibility(View.VISIBLE);
      if (tab.unreadCount > 99) {
        badgeView.setText("99+");
      } else {
        badgeView.setText(tab.unreadCount + "");
      }
    }
    // The listener is replaced on every bind so that a recycled view switches to its current tab.
    viewHolder.itemView.setOnClickListener(new SwitchClickListener(this, tab, 2));
  }

  @Override
  public final int getItemCount() {
    if (this.activity.tabs == null) return 0;
    // When profileTabHidden is set, one position lies past the end of tabs, so binding that
    // position relies on getTabAt.
    if (this.activity.profileTabHidden) return this.activity.tabs.size() + 1;
    return this.activity.tabs.size();
  }
}
