// Replaces the chat UI kit's conversation filter tabs: All, Unread (with a count), Groups, Direct.
package com.tencent.qcloud.tuikit.tuiconversation.newui.widget;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LocalFilterTabs {
    public interface Listener {
        void onFilterSelected(int filter);
    }

    private static final String[] LABELS = {"All", "Unread", "Groups", "Direct"};
    private final List<TextView> tabs = new ArrayList<>();
    private final Listener listener;
    private int selected;
    private int unreadCount;

    public LocalFilterTabs(View container, int selected, Listener listener) {
        this.listener = listener;
        this.selected = selected;
        if (!(container instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) container;
        group.removeAllViews();
        if (group instanceof LinearLayout) ((LinearLayout) group).setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < LABELS.length; i++) {
            TextView tab = new TextView(group.getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(12, 12, 12, 12);
            final int filter = i;
            tab.setOnClickListener(v -> select(filter));
            group.addView(tab);
            tabs.add(tab);
        }
        render();
    }

    private void select(int filter) {
        if (filter == selected) return;
        selected = filter;
        render();
        if (listener != null) listener.onFilterSelected(filter);
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
        render();
    }

    private void render() {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            String label = LABELS[i];
            if (i == 1 && unreadCount > 0) label = label + " " + (unreadCount > 99 ? "99+" : unreadCount);
            tab.setText(label);
            boolean on = i == selected;
            tab.setTextColor(on ? Color.rgb(0, 110, 255) : Color.DKGRAY);
            tab.setTypeface(on ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
