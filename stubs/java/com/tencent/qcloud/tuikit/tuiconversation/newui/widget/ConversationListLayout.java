// Replaces the chat UI kit's conversation list view: a vertical list over the tree's conversation adapter.
package com.tencent.qcloud.tuikit.tuiconversation.newui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuiconversation.newui.interfaces.OnConversationAdapterListener;

public class ConversationListLayout extends RecyclerView {
    private boolean scrollLocked;

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return !scrollLocked && super.canScrollVertically();
            }
        });
        setItemAnimator(null);
    }

    /** While a swiped row is held open the list does not scroll. */
    public void setScrollLocked(boolean locked) {
        this.scrollLocked = locked;
    }

    @Override
    public ConversationListAdapter getAdapter() {
        return (ConversationListAdapter) super.getAdapter();
    }

    public void setOnConversationAdapterListener(OnConversationAdapterListener listener) {
        if (getAdapter() != null) getAdapter().setOnConversationAdapterListener(listener);
    }
}
