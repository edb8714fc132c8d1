// Replaces the chat UI kit's text selection helper of a message: selecting the text of one bubble.
package com.tencent.qcloud.tuikit.timcommon.newui.widget.message;

import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

public class SelectTextHelper {
    public interface OnSelectListener {
        void onTextSelected(CharSequence content);
    }

    private final TextView textView;
    private OnSelectListener listener;

    public SelectTextHelper(TextView textView) {
        this.textView = textView;
    }

    public void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /** The click that selects all text of the bubble. */
    public static void a(SelectTextHelper helper, View view) {
        helper.selectAll();
    }

    /**
     * Selects the whole text in one step and reports it to the listener; the kit's helper instead
     * lets the user drag selection handles and shows an action menu, and this stub has neither.
     */
    public void selectAll() {
        if (textView == null) return;
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            Selection.selectAll((Spannable) text);
        } else {
            SpannableString spannable = new SpannableString(text);
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
            Selection.selectAll((Spannable) textView.getText());
        }
        if (listener != null) listener.onTextSelected(text);
    }

    public void reset() {
        if (textView == null) return;
        CharSequence text = textView.getText();
        if (text instanceof Spannable) Selection.removeSelection((Spannable) text);
    }
}
