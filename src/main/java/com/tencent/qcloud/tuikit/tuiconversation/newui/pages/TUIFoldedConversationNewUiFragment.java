package com.tencent.qcloud.tuikit.tuiconversation.newui.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.chinatelecom.account.api.c.i_2;

import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.newui.interfaces.OnConversationAdapterListener;
import com.tencent.qcloud.tuikit.tuiconversation.newui.util.TUIConversationUtils;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.ConversationListAdapter;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.FoldedConversationLayout;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.LocalFilterTabs;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationFoldPresenter;

import java.util.List;

public class TUIFoldedConversationNewUiFragment extends BaseFragment {

    private TitleBarLayout mTitleBarLayout;
    private FoldedConversationLayout mFoldedLayout;
    private LocalFilterTabs filterTabs;

    private View mBaseView;

    private ConversationFoldPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mBaseView = inflater.inflate(com.tencent.qcloud.tuikit.tuiconversation.R.layout.folded_fragment_new, container, false);
        initView();
        return mBaseView;
    }

    private void initView() {
        mFoldedLayout = mBaseView.findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.folded_conversation_layout);
        mTitleBarLayout = mFoldedLayout.getTitleBar();

        mTitleBarLayout.setTitle(getResources().getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.folded_group_chat), ITitleBarLayout.Position.MIDDLE);
        mTitleBarLayout.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        presenter = new ConversationFoldPresenter();
        presenter.initListener();
        mFoldedLayout.setPresenter(presenter);
        mFoldedLayout.initDefault();

        ConversationListAdapter foldAdapter = mFoldedLayout.getConversationList().getAdapter();
        foldAdapter.setArchiveEmptyText(getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.conversation_archived_empty));
        filterTabs = new LocalFilterTabs(
            mBaseView.findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.conversation_local_filters),
            0,
            action -> applyFilterAction(foldAdapter, action)
        );
        foldAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateUnreadTab();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                updateUnreadTab();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateUnreadTab();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateUnreadTab();
            }
        });
        foldAdapter.setOnConversationAdapterListener(new OnConversationAdapterListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo info) {
                TUIConversationUtils.startChatActivity(info);
            }

            @Override
            public void onSwipeAction(int actionType, ConversationInfo info) {
                if (presenter == null) {
                    return;
                }
                // 2: unarchive, 4: delete
                if (actionType == 2) {
                    presenter.markConversationFold(info, false, new IUIKitCallback<Void>() {
                        @Override
                        public void onError(String module, int errCode, String errMsg) {
                            ToastUtil.toastShortMessage("取消归档失败：" + errMsg);
                        }
                    });
                } else if (actionType == 4) {
                    confirmDeleteConversation(info);
                }
            }

            @Override
            public void onConversationChanged(List<ConversationInfo> dataSource) {
            }
        });
    }

    public void applyFilterAction(ConversationListAdapter adapter, int action) {
        adapter.setLocalFilter(action);
        // Return to the top of the list after the filter changes.
        mFoldedLayout.getConversationList().scrollToPosition(0);
    }

    private void confirmDeleteConversation(ConversationInfo conversationInfo) {
        if (getContext() == null) {
            return;
        }
        TUIKitDialog dialog = i_2.f(new TUIKitDialog(getContext()), true, true);
        i_2.e(getContext(), com.tencent.qcloud.tuikit.tuiconversation.R.string.conversation_delete_tips, dialog, 0.75F)
            .setPositiveButton(
                getContext().getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.conversation_swipe_delete),
                v -> deleteConversationAction(conversationInfo, v)
            )
            .setPositiveButtonTextColor(-1750963)
            .setNegativeButton(getContext().getString(R.string.cancel), TUIFoldedConversationNewUiFragment::ignoreClickAction)
            .show();
    }

    public void deleteConversationAction(ConversationInfo conversationInfo, View view) {
        if (mFoldedLayout != null) {
            mFoldedLayout.deleteConversation(conversationInfo);
        }
    }

    public static void ignoreClickAction(View view) {
    }

    private void updateUnreadTab() {
        if (filterTabs == null || mFoldedLayout == null) {
            return;
        }
        ConversationListAdapter adapter = mFoldedLayout.getConversationList().getAdapter();
        if (adapter != null) {
            filterTabs.setUnreadCount(adapter.getUnreadConversationCount());
        }
    }

    @Override
    public void onDestroyView() {
        filterTabs = null;
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

}
