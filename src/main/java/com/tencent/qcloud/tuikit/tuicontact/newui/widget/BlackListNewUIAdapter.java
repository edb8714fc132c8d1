/*
 * RecyclerView adapter for the blacklist screen that keeps the full contact list and a filtered
 * view of it, re-filtered through BlacklistSearch whenever the data or the search keyword changes.
 * Binding shows each contact's name with keyword matches tinted in the theme accent color. While a
 * search is active, the description switches from a fixed hint to a nickname and ID line. Rounded
 * backgrounds are picked by row position so the rows form one grouped card. Row and remove-button
 * taps go through BlackListItemClickListener into the static perform methods, which forward to
 * whichever listener is set.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQTelegramTheme;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

import java.util.ArrayList;
import java.util.List;

public class BlackListNewUIAdapter extends RecyclerView.Adapter<BlackListNewUIAdapter.ViewHolder> {

    /**
     * Every contact last passed to setDataSource; getTotalCount reports its size even while a
     * search hides some of them.
     */
    private List<ContactItemBean> allData = new ArrayList<>();
    /**
     * The rows actually shown, rebuilt from allData on each data or keyword change; adapter
     * positions and click callbacks index this list, not allData.
     */
    private List<ContactItemBean> mData = new ArrayList<>();
    private OnItemClickListener mOnClickListener;
    private OnRemoveClickListener mOnRemoveClickListener;
    private String keyword = "";

    /**
     * The static entry points let the click listener class reach the private notify methods; the
     * itemView argument travels along but is not handed to the listeners.
     */
    public static void performItemClick(BlackListNewUIAdapter adapter, int position, ContactItemBean contactItemBean, View itemView) {
        adapter.notifyItemClick(position, contactItemBean, itemView);
    }

    public static void performRemoveClick(BlackListNewUIAdapter adapter, int position, ContactItemBean contactItemBean, View itemView) {
        adapter.notifyRemoveClick(position, contactItemBean, itemView);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public int getTotalCount() {
        return allData.size();
    }

    public void setDataSource(List<ContactItemBean> dataList) {
        // Copies the list so later changes to the caller's list do not alter the adapter, and
        // turns null into an empty list.
        allData = dataList == null ? new ArrayList<>() : new ArrayList<>(dataList);
        // Applies the current keyword at once, so data that arrives during a search is already
        // filtered.
        mData = BlacklistSearch.filter(allData, keyword);
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        // Null becomes empty, which BlacklistSearch treats as match-all, so the full list is
        // restored.
        this.keyword = keyword == null ? "" : keyword;
        mData = BlacklistSearch.filter(allData, this.keyword);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnRemoveClickListener(OnRemoveClickListener listener) {
        mOnRemoveClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ContactItemBean data = mData.get(position);
        int accentColor = WQTelegramTheme.accent(holder.itemView.getContext());
        // The name falls back from remark to nickname to ID. For example, an empty remark with
        // nickname "Ann" shows "Ann", and with both empty the ID is shown.
        String displayName = TextUtils.isEmpty(data.getRemark()) ? data.getNickName() : data.getRemark();
        displayName = TextUtils.isEmpty(displayName) ? data.getId() : displayName;
        holder.tvName.setText(highlight(displayName, accentColor));
        // A keyword of only spaces normalizes to empty and counts as no search, so the fixed
        // description is kept.
        if (BlacklistSearch.normalize(keyword).isEmpty()) {
            holder.description.setText(R.string.contact_blacklist_desc);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // During a search the nickname is added only when a remark is the title and the
            // nickname differs from it, so a nickname match that the title hides stays visible.
            if (!TextUtils.isEmpty(data.getRemark())
                    && !TextUtils.isEmpty(data.getNickName())
                    && !TextUtils.equals(data.getRemark(), data.getNickName())) {
                builder.append("昵称：").append(highlight(data.getNickName(), accentColor)).append(" · ");
            }
            builder.append("ID ").append(highlight(data.getId(), accentColor));
            holder.description.setText(builder);
        }
        GlideEngine.loadUserIcon(holder.avatar, data.getAvatarUrl(), ScreenUtil.getPxByDp(4.0F));
        holder.itemLayout.setOnClickListener(new BlackListItemClickListener(this, position, data, 0));
        holder.removeBtn.setOnClickListener(new BlackListItemClickListener(this, position, data, 1));
        // The background depends on the filtered list. With three rows, position 0 gets the top
        // shape with a divider, 1 the middle shape with a divider, and 2 the bottom shape without
        // one. A single row uses the single shape and no divider.
        if (mData.size() == 1) {
            holder.itemLayout.setBackgroundResource(R.drawable.bg_new_contact_item_single);
            holder.line.setVisibility(View.GONE);
        } else if (position == 0) {
            holder.itemLayout.setBackgroundResource(R.drawable.bg_new_contact_item_top);
            holder.line.setVisibility(View.VISIBLE);
        } else if (position == mData.size() - 1) {
            holder.itemLayout.setBackgroundResource(R.drawable.bg_new_contact_item_bottom);
            holder.line.setVisibility(View.GONE);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.bg_new_contact_item_middle);
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_blacklist_item_new, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Returns an empty string for null text, the plain string when nothing matches, and otherwise
     * a span-wrapped copy.
     */
    private CharSequence highlight(String text, int color) {
        if (text == null) {
            return "";
        }
        List<int[]> ranges = BlacklistSearch.matchRanges(text, keyword);
        if (ranges.isEmpty()) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        for (int[] range : ranges) {
            // A new span object is needed for each range because setting the same span object
            // again only moves it.
            spannable.setSpan(new ForegroundColorSpan(color), range[0], range[1], SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private void notifyItemClick(int position, ContactItemBean contactItemBean, View itemView) {
        // With no listener set, taps are ignored.
        if (mOnClickListener != null) {
            mOnClickListener.onItemClick(position, contactItemBean);
        }
    }

    private void notifyRemoveClick(int position, ContactItemBean contactItemBean, View itemView) {
        if (mOnRemoveClickListener != null) {
            mOnRemoveClickListener.onRemoveClick(position, contactItemBean);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        ShadeImageView avatar;
        View itemLayout;
        TextView removeBtn;
        TextView description;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.name);
            avatar = itemView.findViewById(R.id.avatar);
            itemLayout = itemView.findViewById(R.id.contact_item_layout);
            removeBtn = itemView.findViewById(R.id.remove_btn);
            description = itemView.findViewById(R.id.description);
            line = itemView.findViewById(R.id.line);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ContactItemBean contactItemBean);
    }

    public interface OnRemoveClickListener {
        void onRemoveClick(int position, ContactItemBean contactItemBean);
    }
}
