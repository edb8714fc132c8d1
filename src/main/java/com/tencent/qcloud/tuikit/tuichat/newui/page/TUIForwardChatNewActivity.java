/*
 * Shows the messages inside a forwarded merge message as a read-only list. onCreate wires the list
 * view, a forward-mode adapter and a ForwardPresenter together, and then calls init. init reads
 * the merge message and chat info from the intent and asks the presenter to download the merged
 * messages. Tapping a nested merge message or its avatar opens another instance of this screen for
 * that message.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.component.CustomLinearLayoutManager;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.MergeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.presenter.ForwardPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

/*
 * 聊天记录界面，主体为presenter和actvity联动，presenter为聊天的主体业务所在
 */
public class TUIForwardChatNewActivity extends BaseLightActivity {

    private static final String TAG = "TUIForwardChatNewActivity";

    /**
     * The adapter and the presenter refer to each other, and both are set before init so that the
     * download has a list to fill.
     */
    private MessageAdapter mForwardChatAdapter;

    private MergeMessageBean mMessageInfo;
    private String mTitle;
    private TitleBarLayout mTitleBar;
    private MessageRecyclerView mFowardChatMessageRecyclerView;
    private ForwardPresenter presenter;
    private ChatInfo chatInfo;

    /**
     * Reads the forwarded merge message from the intent and starts loading it
     */
    private void init() {
        Intent intent = getIntent();
        // Without an intent, the title and the download are both skipped.
        if (intent != null) {
            mTitleBar.setTitle(mTitle, ITitleBarLayout.Position.MIDDLE);
            mTitleBar.getRightGroup().setVisibility(View.GONE);
            mMessageInfo = (MergeMessageBean) intent.getSerializableExtra("forward_merge_message_key");
            chatInfo = (ChatInfo) intent.getSerializableExtra("chatInfo");
            // A missing merge message stops here, before the presenter is given any chat info or
            // download request.
            if (mMessageInfo == null) {
                TUIChatLog.e(TAG, "mMessageInfo is null");
                return;
            }
            // When the chat info extra is absent, getSerializableExtra returns null and that null
            // is passed on.
            presenter.setChatInfo(chatInfo);
            presenter.downloadMergerMessage(mMessageInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be looked up before init runs, because init writes to the title bar.
        setContentView(R.layout.forward_chat_layout_new);
        mFowardChatMessageRecyclerView = findViewById(R.id.chat_message_layout);
        // vertical orientation, not reversed
        mFowardChatMessageRecyclerView.setLayoutManager(new CustomLinearLayoutManager(this, 1, false));
        mForwardChatAdapter = new MessageAdapter();
        // Forward mode makes the adapter render these messages for this history view rather than a
        // live chat.
        mForwardChatAdapter.setForwardMode(true);
        presenter = new ForwardPresenter();
        presenter.setMessageListAdapter(mForwardChatAdapter);
        // Translations are turned off for this view.
        presenter.setNeedShowTranslation(false);
        mForwardChatAdapter.setPresenter(presenter);
        mFowardChatMessageRecyclerView.setAdapter(mForwardChatAdapter);
        mFowardChatMessageRecyclerView.setPresenter(presenter);
        mTitleBar = findViewById(R.id.chat_title_bar);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both click paths open only nested merge messages and pass only the merge message, so the
        // new screen gets no chat info.
        mFowardChatMessageRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onMessageClick(View view, int position, TUIMessageBean messageInfo) {
                if (messageInfo instanceof MergeMessageBean) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("forward_merge_message_key", messageInfo);
                    // A message click starts the next screen through TUICore by its registered
                    // name.
                    TUICore.startActivity("TUIForwardChatNewActivity", bundle);
                }
            }

            @Override
            public void onUserIconClick(View view, int position, TUIMessageBean messageInfo) {
                if (!(messageInfo instanceof MergeMessageBean)) {
                    return;
                }
                // An avatar click starts the same activity directly with an explicit Intent.
                Intent intent = new Intent(TUIForwardChatNewActivity.this.getBaseContext(), TUIForwardChatNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("forward_merge_message_key", messageInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // init runs last because it needs the presenter and the title bar assigned above.
        init();
    }
}
