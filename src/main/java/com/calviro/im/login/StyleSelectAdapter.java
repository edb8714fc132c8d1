/*
 * Builds each row in code, with a title stretched across the row and a tick at its end. Binding
 * works by position: only the row whose position equals selectedPosition turns blue and shows the
 * tick. Each tap goes to a StyleSelectClickListener that holds the adapter and the row position.
 */
package com.calviro.im.login;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui2.ChatPageContext;
import app.ui2.StyleItemViewHolder;
import app.ui2.StyleSelectClickListener;

import com.linkoo.chat.R;

/**
 * The interface styles (classic, minimalist), the current one ticked; a tap applies the style.
 */
public final class StyleSelectAdapter extends RecyclerView.Adapter<StyleItemViewHolder> {
    public final ChatPageContext owner;
    public final String[] titles;
    public int selectedPosition;

    public StyleSelectAdapter(ChatPageContext owner, String[] titles) {
        this.owner = owner;
        this.titles = titles;
    }

    @Override
    public StyleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        // Converts 16dp to pixels for this screen, for example 32 px at density 2, and uses it on
        // all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        StyleItemViewHolder holder = new StyleItemViewHolder(row);
        holder.titleView = new TextView(parent.getContext());
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A width of 0 with weight 1 lets the title take all free width, which pushes the tick to
        // the right end.
        row.addView(holder.titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        holder.iconView = new ImageView(parent.getContext());
        holder.iconView.setImageResource(R.drawable.ic_wallet_g_tick);
        holder.iconView.setContentDescription("✓");
        row.addView(holder.iconView);
        return holder;
    }

    @Override
    public void onBindViewHolder(StyleItemViewHolder holder, int position) {
        // The row position stands for the style value, because the titles are passed in style
        // order.
        boolean selected = position == selectedPosition;
        holder.titleView.setText(titles[position]);
        holder.titleView.setTextColor(selected ? Color.parseColor("#1E88E5") : Color.parseColor("#333333"));
        holder.iconView.setVisibility(selected ? View.VISIBLE : View.GONE);
        // A new listener on every bind keeps the position right when a holder is reused for
        // another row.
        holder.itemView.setOnClickListener(new StyleSelectClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }
}
