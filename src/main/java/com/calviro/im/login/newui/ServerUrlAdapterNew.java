/*
 * Binds server URL entries into rows that show a name, a selected marker and a latency badge.
 * Selection works in one of two modes: by the selectedUrlId string when selectionListener is set,
 * or by selectedPosition otherwise. Latency is looked up by URL in delayByUrl. A missing entry
 * shows "测速中", a negative value shows NetworkUtils' error text, and a non-negative value shows
 * milliseconds with a colour chosen by threshold. The activity reference is used to resolve badge
 * colours.
 */
package com.calviro.im.login.newui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ServerUrlCallback;
import app.callbacks.ServerUrlClickListener;
import app.callbacks.UrlItemHolder;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.chen.apilibrary.http.NetworkUtils;
import com.linkoo.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ServerUrlAdapterNew extends RecyclerView.Adapter {

    public final ServerUrlListActivityNew activity;
    public ArrayList<ServerUrlBean> items = new ArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by URL rather than position, so a result stays with its entry when the list order
     * changes.
     */
    public final HashMap<String, Long> delayByUrl = new HashMap<>();
    public final HashMap pingTaskByUrl = new HashMap<>();
    public final HashMap pingStartByUrl = new HashMap<>();
    /**
     * -1 means no row is selected in position mode.
     */
    public int selectedPosition = -1;

    // when set, rows are selected by id instead of by position
    public ServerUrlCallback selectionListener;
    /**
     * Compared with TextUtils.equals, which returns true when both sides are null, so an item with
     * a null id matches a null selectedUrlId.
     */
    public String selectedUrlId;
    public boolean hasSelection;

    public ServerUrlAdapterNew(ServerUrlListActivityNew activity) {
        this.activity = activity;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_server_url_new, parent, false);
        UrlItemHolder holder = new UrlItemHolder(view);
        holder.titleView = view.findViewById(R.id.tvName);
        holder.subtitleView = view.findViewById(R.id.tvCurrent);
        holder.detailView = view.findViewById(R.id.tvDelay);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UrlItemHolder urlHolder = (UrlItemHolder) holder;
        ServerUrlBean item = items.get(position);

        TextView title = urlHolder.titleView;
        TextView latency = urlHolder.detailView;

        title.setText(item.name);

        boolean selected;
        if (selectionListener != null) {
            selected = TextUtils.equals(item.id, selectedUrlId);
        } else {
            selected = selectedPosition == position;
        }
        urlHolder.subtitleView.setVisibility(selected ? View.VISIBLE : View.GONE);

        // The listener gets the adapter, the holder and the item, with code 0.
        urlHolder.itemView.setOnClickListener(new ServerUrlClickListener(this, urlHolder, item, 0));

        Long delay = delayByUrl.get(item.url);
        int badgeResId;
        int colorResId;
        // No entry yet means measurement is still running; the row shows the "good" badge style
        // until a value arrives.
        if (delay == null) {
            latency.setText("测速中");
            badgeResId = R.drawable.bg_ping_badge_good;
            colorResId = R.color.newui_good;
        } else if (delay < 0L) {
            latency.setText(NetworkUtils.delayText(delay));
            badgeResId = R.drawable.bg_ping_badge_err;
            colorResId = R.color.newui_err;
        } else {
            latency.setText(String.format(Locale.getDefault(), "%dms", delay));
            // Thresholds: 1000 ms or more is an error, 500 to 999 ms a warning, and below 500 ms
            // good. For example, 730 is shown as "730ms" with the warning badge, and exactly 1000
            // uses the error badge.
            if (delay >= 1000L) {
                badgeResId = R.drawable.bg_ping_badge_err;
                colorResId = R.color.newui_err;
            } else if (delay >= 500L) {
                badgeResId = R.drawable.bg_ping_badge_warn;
                colorResId = R.color.newui_warn;
            } else {
                badgeResId = R.drawable.bg_ping_badge_good;
                colorResId = R.color.newui_good;
            }
        }
        latency.setBackgroundResource(badgeResId);
        // The colour resource is resolved to a colour int through the activity context.
        latency.setTextColor(ContextCompat.getColor(activity, colorResId));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
