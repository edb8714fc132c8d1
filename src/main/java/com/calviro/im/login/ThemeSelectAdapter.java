/*
 * Builds each card in code: a coloured header with a tick in its corner, and a title below it.
 * onBindViewHolder colours the header by theme, and only the item whose theme equals selectedStyle
 * gets the tick and a blue title. A SwitchClickListener that holds the adapter and the item is set
 * on the card.
 */
package com.calviro.im.login;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.RequestContext;
import app.dispatch.SwitchClickListener;
import app.ui2.StyleItem;
import app.ui2.ThemeItemViewHolder;

import com.linkoo.chat.R;

import java.util.List;

/**
 * The themes (light, lively, serious) as cards in a grid, each with its header colour, the current one ticked; a tap
 * applies the theme.
 */
public final class ThemeSelectAdapter extends RecyclerView.Adapter<ThemeItemViewHolder> {
    /**
     * The array is indexed by each item's theme value, so kind k takes HEADER_COLORS[k], and the
     * order must follow the theme values the screen passes in.
     */
    private static final int[] HEADER_COLORS = {R.color.core_header_start_color_light,
            R.color.core_header_start_color_lively, R.color.core_header_start_color_serious};

    public final RequestContext requestContext;
    public final List<StyleItem> items;
    public int selectedStyle;

    public ThemeSelectAdapter(RequestContext requestContext, List<StyleItem> items) {
        this.requestContext = requestContext;
        this.items = items;
    }

    @Override
    public ThemeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Converts 8dp to pixels. It is used as the card padding and the title's top padding, and
        // times 8 it gives the 64dp header height.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getResources().getDisplayMetrics());
        ThemeItemViewHolder holder = new ThemeItemViewHolder(new RelativeLayout(context));
        holder.layoutView = (RelativeLayout) holder.itemView;
        holder.layoutView.setBackgroundResource(R.drawable.selector_list_item_theme_border2);
        holder.layoutView.setPadding(padding, padding, padding, padding);
        holder.layoutView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.frameView = new FrameLayout(context);
        // The header needs an id so the title can be placed below it with a RelativeLayout rule. A
        // generated id does not clash with ids from resources.
        holder.frameView.setId(View.generateViewId());
        holder.layoutView.addView(holder.frameView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 8));
        holder.iconView = new ImageView(context);
        holder.iconView.setImageResource(R.drawable.ic_wallet_g_tick);
        holder.iconView.setContentDescription("✓");
        // Gravity END puts the tick at the header's top end corner, which is the right side in
        // left-to-right layouts.
        holder.frameView.addView(holder.iconView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.END));
        holder.titleView = new TextView(context);
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.titleView.setPadding(0, padding, 0, 0);
        RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        below.addRule(RelativeLayout.BELOW, holder.frameView.getId());
        holder.layoutView.addView(holder.titleView, below);
        return holder;
    }

    @Override
    public void onBindViewHolder(ThemeItemViewHolder holder, int position) {
        StyleItem item = items.get(position);
        // Selection compares theme values, not positions, so the tick follows the theme even if
        // the list order changes.
        boolean selected = item.kind == selectedStyle;
        holder.frameView.setBackgroundColor(holder.itemView.getResources().getColor(HEADER_COLORS[item.kind]));
        holder.iconView.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.titleView.setText(item.title);
        holder.titleView.setTextColor(selected ? Color.parseColor("#1E88E5") : Color.parseColor("#333333"));
        // The listener is created on every bind and carries this item, so a reused holder never
        // acts on its old theme.
        holder.itemView.setOnClickListener(new SwitchClickListener(this, item, 6));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
