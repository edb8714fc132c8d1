package com.calviro.im.login;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui2.ChatPageContext;
import app.ui2.StyleSelectClickListener;

/**
 * The interface styles (classic, minimalist), the current one ticked; a tap applies the style.
 */
public final class StyleSelectAdapter extends RecyclerView.Adapter<StyleSelectAdapter.StyleHolder> {
    public final ChatPageContext owner;
    public final String[] titles;
    public int selectedPosition;

    public StyleSelectAdapter(ChatPageContext owner, String[] titles) {
        this.owner = owner;
        this.titles = titles;
    }

    @Override
    public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new StyleHolder(row);
    }

    @Override
    public void onBindViewHolder(StyleHolder holder, int position) {
        boolean selected = position == selectedPosition;
        holder.text.setText(selected ? titles[position] + "  ✓" : titles[position]);
        holder.text.setTextColor(selected ? Color.parseColor("#1E88E5") : Color.parseColor("#333333"));
        holder.text.setOnClickListener(new StyleSelectClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public static final class StyleHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public StyleHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
