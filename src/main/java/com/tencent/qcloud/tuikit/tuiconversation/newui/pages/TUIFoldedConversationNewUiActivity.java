/*
 * Screen for folded conversations that sets the folded layout and places a new folded-conversation
 * fragment into its container.
 */
package com.tencent.qcloud.tuikit.tuiconversation.newui.pages;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.tuiconversation.R;

public class TUIFoldedConversationNewUiActivity extends BaseLightActivity {
    private TUIFoldedConversationNewUiFragment mTUIFoldedConversationFragment;

    private void init() {
        mTUIFoldedConversationFragment = new TUIFoldedConversationNewUiFragment();
        // Each onCreate, including after recreation, replaces whatever is in the container with a
        // fresh fragment, committing even if state was already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.empty_view, mTUIFoldedConversationFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folded_activity);
        init();
    }
}
