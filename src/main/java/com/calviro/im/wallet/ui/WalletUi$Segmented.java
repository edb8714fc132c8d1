/*
 * Builds a pill-style segmented control: a rounded horizontal row with one equal-width label per
 * string given to the constructor. Each label gets a click listener carrying its index.
 * setSelected restyles every child so that only the chosen label appears raised and medium-weight,
 * and the constructor starts with index 0 selected. The listener passed to setOnChange is stored
 * in changeListener; setSelected itself does not call it.
 */
package com.calviro.im.wallet.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.wallet.handlers.RecordsTabClickListener;
import app.wallet.handlers.SegmentSelectionListener;
import app.ui.layout.ViewUtils;

import com.linkoo.chat.R;

public final class WalletUi$Segmented extends LinearLayout {
    /**
     * Index last passed to setSelected. An out-of-range value is stored as is and leaves no label
     * highlighted.
     */
    public int selectedIndex;
    public SegmentSelectionListener changeListener;

    public WalletUi$Segmented(WalletBaseActivity context, String... labels) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackground(ViewUtils.createRoundedBackground(ContextCompat.getColor(context, R.color.wallet_soft), ViewUtils.dpToPx(context, 9)));
        int padding = ViewUtils.dpToPx(context, 2);
        setPadding(padding, padding, padding, padding);
        // Width 0 with weight 1 splits the row evenly. For example, two labels each take half of
        // the width left after the 2 dp padding.
        for (int i = 0; i < labels.length; i++) {
            TextView label = ViewUtils.createTextView(context, labels[i], 13, R.color.wallet_text);
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(new RecordsTabClickListener(this, i, 1));
            addView(label, new LinearLayout.LayoutParams(0,
                    ViewUtils.dpToPx(context, 30), 1));
        }
        setSelected(0);
    }

    public void setOnChange(SegmentSelectionListener listener) {
        changeListener = listener;
    }

    public void setSelected(int index) {
        selectedIndex = index;
        // Every child is cast to TextView, so only labels may be added to this layout.
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            boolean selected = i == index;
            label.setBackground(selected ? ViewUtils.createRoundedBackground(ContextCompat.getColor(getContext(), R.color.wallet_card), ViewUtils.dpToPx(getContext(), 7)) : null);
            label.setElevation(selected ? ViewUtils.dpToPx(getContext(), 1) : 0.0F);
            label.setTypeface(selected ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.DEFAULT);
            label.setSelected(selected);
        }
    }
}
