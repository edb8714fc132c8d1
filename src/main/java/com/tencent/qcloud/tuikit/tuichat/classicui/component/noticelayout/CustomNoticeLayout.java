/*
 * Adapts GroupAnnouncementView to INoticeLayout without adding behaviour. Each of the three
 * constructors passes its arguments to the matching superclass constructor, so the view can be
 * built in code or from layout attributes.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.component.noticelayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tuikit.tuichat.component.noticelayout.GroupAnnouncementView;

public class CustomNoticeLayout extends GroupAnnouncementView implements INoticeLayout {

    public CustomNoticeLayout(Context context) {
        super(context);
    }

    public CustomNoticeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNoticeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
