// Replaces the chat UI kit's conversation avatar view.
package com.tencent.qcloud.tuikit.tuiconversation.newui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;

public class ConversationIconView extends ShadeImageView {
    public ConversationIconView(Context context) {
        super(context);
    }

    public ConversationIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearImage() {
        GlideEngine.clear(this);
        setImageDrawable(null);
    }
}
