/*
 * Message row holder that adds no content of its own: getVariableLayout returns 0 and
 * layoutVariableViews leaves the row as the parent class lays it out.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder;

import android.view.View;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageContentHolder;

/**
 * 定位消息
 */
public class LocationMessageHolder extends MessageContentHolder {

    public LocationMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return 0;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {

    }
}
