/*
 * Header row of the message list that shows a loading indicator while loading is on and collapses
 * to nothing otherwise. Callers switch it with setLoadingStatus, which relayouts at once.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageBaseHolder;

public class MessageHeaderHolder extends MessageBaseHolder {

    /**
     * Set only through setLoadingStatus; it stays false until then, so the header lays out
     * collapsed.
     */
    private boolean mLoading;

    public MessageHeaderHolder(View itemView) {
        super(itemView);
    }


    @Override
    public int getVariableLayout() {
        return 0;
    }

    @Override
    public void layoutViews(TUIMessageBean msg, int position) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (mLoading) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            // Zero size together with GONE keeps the hidden row from taking any space in the list.
            lp.height = 0;
            lp.width = 0;
            itemView.setVisibility(View.GONE);
        }
        itemView.setLayoutParams(lp);
    }

    public void setLoadingStatus(boolean isLoading) {
        mLoading = isLoading;
        // layoutViews ignores its message and position, so null and 0 serve only to trigger the
        // relayout.
        layoutViews(null, 0);
    }
}
