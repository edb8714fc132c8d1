package com.calviro.im.login;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.RequestContext;
import app.dispatch.SwitchClickListener;
import app.ui2.StyleItem;

import java.util.List;

/**
 * The themes (light, lively, serious), the current one ticked; a tap applies the theme.
 */
public final class ThemeSelectAdapter extends RecyclerView.Adapter<ThemeSelectAdapter.ThemeHolder> {
    public final RequestContext requestContext;
    public final List<StyleItem> items;
    public int selectedStyle;

    public ThemeSelectAdapter(RequestContext requestContext, List<StyleItem> items) {
        this.requestContext = requestContext;
        this.items = items;
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ThemeHolder(row);
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        StyleItem item = items.get(position);
        boolean selected = item.kind == selectedStyle;
        holder.text.setText(selected ? item.title + "  ✓" : item.title);
        holder.text.setTextColor(selected ? Color.parseColor("#1E88E5") : Color.parseColor("#333333"));
        holder.text.setOnClickListener(new SwitchClickListener(this, item, 6));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ThemeHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public ThemeHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
