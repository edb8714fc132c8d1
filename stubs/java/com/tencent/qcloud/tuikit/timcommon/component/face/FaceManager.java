// Replaces the chat UI kit's emoji helper: sets message text and makes @mentions clickable.
package com.tencent.qcloud.tuikit.timcommon.component.face;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;

import java.util.Map;

public class FaceManager {
    /** Sets the text; returns true when the whole text is plain (no mention span was made). */
    public static boolean handlerEmojiText(TextView view, String text, boolean typing) {
        return handlerEmojiText(view, text, typing, null, null);
    }

    public static boolean handlerEmojiText(TextView view, String text, boolean typing, Map<String, String> atUserMap,
                                           IUIKitCallback<String> callback) {
        if (view == null) return false;
        if (text == null) text = "";
        if (atUserMap == null || atUserMap.isEmpty()) {
            view.setText(text);
            return true;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (Map.Entry<String, String> entry : atUserMap.entrySet()) {
            final String id = entry.getValue();
            int from = 0;
            int index;
            while ((index = text.indexOf(entry.getKey(), from)) >= 0) {
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (callback != null) callback.onSuccess(id);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                }, index, index + entry.getKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = index + entry.getKey().length();
            }
        }
        view.setText(builder);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return false;
    }

    /** Shows a face: the data is the face's image path or address; the index is its place in the face set. */
    public static void loadFace(int index, String data, ImageView imageView) {
        if (data != null && !data.isEmpty()) {
            GlideEngine.loadImage(imageView, data, null);
        } else {
            imageView.setImageResource(android.R.drawable.btn_star);
        }
    }
}
