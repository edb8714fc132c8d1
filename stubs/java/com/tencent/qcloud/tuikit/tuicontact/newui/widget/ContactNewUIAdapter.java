// Replaces the chat UI kit's contact list adapter: the shortcut rows on top, then one row per contact with optional selection.
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Backs a RecyclerView with an optional header of five shortcut rows at position 0, then one row
 * per contact, so every contact position is offset by headerCount(). Setting a select listener
 * shows a checkbox on each contact row. dispatchContactItemClick toggles a bean's selected flag
 * unless the bean is disabled, already selected, locked or refused by the gate. In single-select
 * mode it first clears the other selected beans in selectionSource, or in dataSource when that is
 * null. setDataSource diffs row snapshots, but falls back to a full refresh after setShowHeader.
 */
public class ContactNewUIAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Decides whether a contact may be selected now. */
    public interface SelectionGate {
        boolean canSelect(ContactItemBean bean);
    }

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_CONTACT = 2;
    private static final String[] SHORTCUTS = {"New friends", "Groups", "Channels", "Blocked users", "Official service"};
    private static final int[] SHORTCUT_ACTIONS = {0, 1, 2, 3, 4};

    private List<ContactItemBean> dataSource;
    private List<ContactItemBean> selectionSource;
    private final Set<String> alreadySelected = new HashSet<>();
    private final Set<String> locked = new HashSet<>();
    private ContactNewUIListView.OnItemClickListener onItemClickListener;
    private ContactNewUIListView.OnSelectChangedListener onSelectChangedListener;
    private ContactNewUILayout.OnTopItemClickListener onTopItemClickListener;
    private SelectionGate selectionGate;
    private ContactPresenter presenter;
    private boolean showHeader = true;
    private boolean showCount;
    private boolean singleSelectMode;
    private int newFriendCount;
    private List<ContactRowSnapshot> rows = new ArrayList<>();
    private boolean headerChanged;

    public ContactNewUIAdapter(List<ContactItemBean> data) {
        this.dataSource = data == null ? new ArrayList<>() : data;
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        final ShadeImageView avatar;
        final TextView name;
        final CheckBox checkBox;
        ContactItemBean bean;

        ContactViewHolder(View itemView, ShadeImageView avatar, TextView name, CheckBox checkBox) {
            super(itemView);
            this.avatar = avatar;
            this.name = name;
            this.checkBox = checkBox;
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView newFriendCount;

        HeaderViewHolder(View itemView, TextView newFriendCount) {
            super(itemView);
            this.newFriendCount = newFriendCount;
        }
    }

    public static void dispatchNewFriendClick(ContactNewUIAdapter adapter, View view) {
        if (adapter.onTopItemClickListener != null) adapter.onTopItemClickListener.onNewFriendClick();
    }

    public static void dispatchGroupClick(ContactNewUIAdapter adapter, View view) {
        if (adapter.onTopItemClickListener != null) adapter.onTopItemClickListener.onGroupClick();
    }

    public static void dispatchChannelClick(ContactNewUIAdapter adapter, View view) {
        if (adapter.onTopItemClickListener != null) adapter.onTopItemClickListener.onChannelClick();
    }

    public static void dispatchBlackListClick(ContactNewUIAdapter adapter, View view) {
        if (adapter.onTopItemClickListener != null) adapter.onTopItemClickListener.onBlackListClick();
    }

    public static void dispatchOfficialServiceClick(ContactNewUIAdapter adapter, View view) {
        if (adapter.onTopItemClickListener != null) adapter.onTopItemClickListener.onOfficialServiceClick();
    }

    /** A tap on a contact: toggles it in selection mode, else opens it. */
    public static void dispatchContactItemClick(ContactNewUIAdapter adapter, ContactViewHolder holder, View view) {
        ContactItemBean bean = holder.bean;
        if (bean == null) return;
        if (adapter.onSelectChangedListener != null) {
            if (!bean.isEnable() || adapter.alreadySelected.contains(bean.getId()) || adapter.locked.contains(bean.getId())) return;
            boolean select = !bean.isSelected();
            if (select && adapter.selectionGate != null && !adapter.selectionGate.canSelect(bean)) return;
            if (select && adapter.singleSelectMode) {
                List<ContactItemBean> source = adapter.selectionSource != null ? adapter.selectionSource : adapter.dataSource;
                for (ContactItemBean other : source) {
                    if (other != bean && other.isSelected()) {
                        other.setSelected(false);
                        adapter.onSelectChangedListener.onSelectChanged(other, false);
                    }
                }
            }
            bean.setSelected(select);
            adapter.onSelectChangedListener.onSelectChanged(bean, select);
            adapter.notifyDataSetChanged();
        } else if (adapter.onItemClickListener != null) {
            adapter.onItemClickListener.onItemClick(holder.getBindingAdapterPosition(), bean);
        }
    }

    private int headerCount() {
        return showHeader ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_CONTACT;
    }

    @Override
    public int getItemCount() {
        return dataSource.size() + headerCount();
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == TYPE_HEADER) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView count = null;
            for (int i = 0; i < SHORTCUTS.length; i++) {
                LinearLayout row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 12));
                TextView label = new TextView(context);
                label.setText(SHORTCUTS[i]);
                label.setTextColor(Color.BLACK);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                if (i == 0) {
                    count = new TextView(context);
                    count.setTextColor(Color.WHITE);
                    count.setPadding(dp(context, 6), 0, dp(context, 6), 0);
                    GradientDrawable badge = new GradientDrawable();
                    badge.setColor(Color.rgb(229, 72, 77));
                    badge.setCornerRadius(dp(context, 10));
                    count.setBackground(badge);
                    row.addView(count);
                }
                row.setOnClickListener(new ContactNewUIClickListener(this, SHORTCUT_ACTIONS[i]));
                column.addView(row);
            }
            return new HeaderViewHolder(column, count);
        }
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8));
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CheckBox checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        row.addView(checkBox);
        ShadeImageView avatar = new ShadeImageView(context);
        avatar.setRadius(dp(context, 20));
        row.addView(avatar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
        TextView name = new TextView(context);
        name.setTextColor(Color.BLACK);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        name.setPadding(dp(context, 12), 0, 0, 0);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return new ContactViewHolder(row, avatar, name, checkBox);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            TextView count = ((HeaderViewHolder) holder).newFriendCount;
            count.setText(String.valueOf(newFriendCount));
            count.setVisibility(newFriendCount > 0 ? View.VISIBLE : View.GONE);
            // Binding the header starts a friend-application query. On success it rebinds position
            // 0 only when the unread count changed, and that check ends the bind-query loop.
            refreshNewFriendCount();
            return;
        }
        ContactViewHolder contact = (ContactViewHolder) holder;
        ContactItemBean bean = dataSource.get(position - headerCount());
        contact.bean = bean;
        contact.name.setText(bean.getDisplayName());
        GlideEngine.loadUserIcon(contact.avatar, bean.getAvatarUrl(), dp(holder.itemView.getContext(), 20));
        boolean selecting = onSelectChangedListener != null;
        contact.checkBox.setVisibility(selecting ? View.VISIBLE : View.GONE);
        boolean fixed = alreadySelected.contains(bean.getId()) || locked.contains(bean.getId());
        contact.checkBox.setChecked(fixed || bean.isSelected());
        contact.checkBox.setEnabled(!fixed && bean.isEnable());
        holder.itemView.setAlpha(bean.isEnable() ? 1f : 0.5f);
        holder.itemView.setOnClickListener(new NewFriendClickListener(this, contact, 2));
    }

    private void refreshNewFriendCount() {
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
            @Override
            public void onSuccess(V2TIMFriendApplicationResult result) {
                int unread = result.getUnreadCount();
                if (unread != newFriendCount && showHeader) {
                    newFriendCount = unread;
                    notifyItemChanged(0);
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    /** The rows change by a diff of their snapshots (the count's last row with showCount), the header kept. */
    public void setDataSource(List<ContactItemBean> data) {
        List<ContactRowSnapshot> before = rows;
        this.dataSource = data == null ? new ArrayList<>() : data;
        rows = new ArrayList<>();
        for (int i = 0; i < dataSource.size(); i++) rows.add(new ContactRowSnapshot(dataSource, i, showCount));
        if (headerChanged) {
            headerChanged = false;
            notifyDataSetChanged();
            return;
        }
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            public int getOldListSize() { return before.size(); }
            public int getNewListSize() { return rows.size(); }
            public boolean areItemsTheSame(int o, int n) { return before.get(o).sameItem(rows.get(n)); }
            public boolean areContentsTheSame(int o, int n) { return before.get(o).sameContents(rows.get(n)); }
        }).dispatchUpdatesTo(new ListUpdateCallback() {
            // DiffUtil positions count contacts only, so each one is shifted past the header.
            public void onInserted(int position, int count) { notifyItemRangeInserted(position + headerCount(), count); }
            public void onRemoved(int position, int count) { notifyItemRangeRemoved(position + headerCount(), count); }
            public void onMoved(int from, int to) { notifyItemMoved(from + headerCount(), to + headerCount()); }
            public void onChanged(int position, int count, Object payload) { notifyItemRangeChanged(position + headerCount(), count); }
        });
    }

    public void setSelectionSource(List<ContactItemBean> source) { this.selectionSource = source; }

    public void setAlreadySelectedList(List<String> ids) {
        alreadySelected.clear();
        if (ids != null) alreadySelected.addAll(ids);
        notifyDataSetChanged();
    }

    public void setLockedList(Collection<String> ids) {
        locked.clear();
        if (ids != null) locked.addAll(ids);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ContactNewUIListView.OnItemClickListener listener) { this.onItemClickListener = listener; }

    public void setOnSelectChangedListener(ContactNewUIListView.OnSelectChangedListener listener) {
        this.onSelectChangedListener = listener;
        notifyDataSetChanged();
    }

    public void setOnTopItemClickListener(ContactNewUILayout.OnTopItemClickListener listener) { this.onTopItemClickListener = listener; }
    public void setSelectionGate(SelectionGate gate) { this.selectionGate = gate; }
    public void setPresenter(ContactPresenter presenter) { this.presenter = presenter; }
    public void setShowCount(boolean showCount) { this.showCount = showCount; }
    public void setSingleSelectMode(boolean single) { this.singleSelectMode = single; }

    public void setShowHeader(boolean showHeader) {
        if (this.showHeader == showHeader) return;
        this.showHeader = showHeader;
        headerChanged = true;
        notifyDataSetChanged();
    }
}
