/*
 * Hosts the conversation list screen. When the view is created it finds the list and skeleton
 * views, subscribes to account-session changes, and wires a new presenter into the layout along
 * with the stored local filter and unread listener. The skeleton placeholder stays visible until
 * the service reports the account session ready. Taps open a chat or, for the folded entry, the
 * folded-conversation activity; swipe codes archive, pin, or ask before deleting. The filter and
 * unread listener may be set before the view exists, so they are kept in fields and applied in
 * initView.
 */
package com.tencent.qcloud.tuikit.tuiconversation.newui.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.com.chinatelecom.account.api.c.i_2;

import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.AccountSession;
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.LocalConversationFilter;
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.TUIConversationLog;
import com.tencent.qcloud.tuikit.tuiconversation.newui.interfaces.OnConversationAdapterListener;
import com.tencent.qcloud.tuikit.tuiconversation.newui.util.TUIConversationUtils;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.ConversationLayout;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;

import java.util.List;

public class TUIConversationNewUIFragment extends BaseFragment {

    private static final String TAG = TUIConversationNewUIFragment.class.getSimpleName();

    private View mBaseView;
    private View mSkeletonView;
    private ConversationLayout mConversationLayout;
    private ConversationPresenter presenter;
    private int localFilterMode;
    private ConversationLayout.UnreadConversationListener unreadConversationListener;
    final AccountSession.Listener skeletonListener = ready -> {
        // The update is posted to the root view so it runs on the view's thread; once
        // onDestroyView nulls mBaseView, changes are ignored.
        if (mBaseView != null) mBaseView.post(this::updateSkeleton);
    };

    private void initView() {
        mConversationLayout = mBaseView.findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.conversation_layout);
        mSkeletonView = mBaseView.findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.conversation_skeleton);
        // Registered here and removed in onDestroyView, so each view lifetime adds one listener;
        // updateSkeleton then sets the initial state without waiting for a change.
        TUIConversationService.getInstance().addAccountSessionListener(skeletonListener);
        updateSkeleton();

        presenter = new ConversationPresenter();
        presenter.setConversationListener();

        presenter.setShowType(1);

        mConversationLayout.setPresenter(presenter);
        // Values set through setLocalFilter or setUnreadConversationListener before the view
        // existed are applied here.
        mConversationLayout.setLocalFilter(localFilterMode);
        mConversationLayout.initDefault();
        mConversationLayout.setUnreadConversationListener(unreadConversationListener);
        // 设置监听器
        mConversationLayout.getConversationList().setOnConversationAdapterListener(new OnConversationAdapterListener() {

            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                // Folded entry: its unread mark is cleared first, then the activity listing folded
                // conversations opens.
                if (conversationInfo.isMarkFold()) {
                    mConversationLayout.clearUnreadStatusOfFoldItem();
                    startFoldedConversationActivity();
                } else {
                    TUIConversationUtils.startChatActivity(conversationInfo);
                }
            }

            @Override
            public void onSwipeAction(int type, ConversationInfo conversationInfo) {
                // A swipe can arrive after onDestroyView nulled these fields; returning avoids
                // acting on a torn-down view.
                if (presenter == null || mConversationLayout == null) {
                    return;
                }
                // 1: archive, 3: pin/unpin, 4: delete
                if (type == 1) {
                    // Only onError is overridden, so a successful archive shows no message.
                    presenter.markConversationFold(conversationInfo, true, new IUIKitCallback<Void>() {
                        @Override
                        public void onError(String module, int code, String desc) {
                            ToastUtil.toastShortMessage("归档失败：" + desc);
                        }
                    });
                } else if (type == 3) {
                    mConversationLayout.setConversationTop(conversationInfo, new IUIKitCallback() {
                        @Override
                        public void onError(String module, int code, String desc) {
                            // The message picks unpin or pin wording from isTop as read when the
                            // error arrives.
                            ToastUtil.toastShortMessage((conversationInfo.isTop() ? "取消置顶失败：" : "置顶失败：") + desc);
                        }
                    });
                } else if (type == 4) {
                    // Deletion goes through a confirmation dialog instead of happening at once.
                    confirmDeleteConversation(conversationInfo);
                }
            }

            @Override
            public void onConversationChanged(List<ConversationInfo> conversationInfos) {}
        });
    }

    private void confirmDeleteConversation(ConversationInfo conversationInfo) {
        // A detached fragment has no context for the dialog, so nothing is shown.
        if (getContext() == null) {
            return;
        }
        TUIKitDialog dialog = i_2.f(new TUIKitDialog(getContext()), true, true);
        i_2.e(getContext(), com.tencent.qcloud.tuikit.tuiconversation.R.string.conversation_delete_tips, dialog, 0.75f)
                .setPositiveButton(getContext().getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.conversation_swipe_delete),
                        (view) -> {
                            // The dialog can outlive the view; the delete is skipped once
                            // mConversationLayout has been cleared.
                            if (mConversationLayout != null) {
                                mConversationLayout.deleteConversation(conversationInfo);
                            }
                        })
                .setPositiveButtonTextColor(0xFFE5484D)
                .setNegativeButton(getContext().getString(R.string.cancel), (view) -> {})
                .show();
    }

    public static TUIConversationNewUIFragment newInstance() {
        return new TUIConversationNewUIFragment();
    }

    private void startFoldedConversationActivity() {
        Intent intent = new Intent(getActivity(), TUIFoldedConversationNewUiActivity.class);
        startActivity(intent);
    }

    public void updateSkeleton() {
        if (mSkeletonView == null) {
            return;
        }
        TUIConversationService service = TUIConversationService.getInstance();
        // A missing service counts as not ready, so the skeleton stays visible.
        mSkeletonView.setVisibility(service != null && service.isAccountSessionReady() ? View.GONE : View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        TUIConversationLog.d(TAG, "TUIConversationNewUIFragment onCreateView");
        mBaseView =
                inflater.inflate(com.tencent.qcloud.tuikit.tuiconversation.R.layout.conversation_fragment_new, container, false);
        initView();
        return mBaseView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView normally runs first and has already destroyed and nulled the presenter;
        // the null check keeps destroy from running twice.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initView so the service holds no listener for a dead
        // view.
        TUIConversationService.getInstance().removeAccountSessionListener(skeletonListener);
        mSkeletonView = null;
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        mConversationLayout = null;
        mBaseView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // Runs on every resume while a view-bound presenter exists.
            presenter.refreshAccountIfNeeded();
        }
    }

    public void setLocalFilter(int filterId) {
        // Stored as the mode ordinal: id 2 becomes GROUP, ordinal 2, and id 9 becomes ALL, ordinal
        // 0. The layout gets it now if it exists, otherwise in initView.
        localFilterMode = LocalConversationFilter.fromId(filterId).ordinal();
        if (mConversationLayout != null) {
            mConversationLayout.setLocalFilter(localFilterMode);
        }
    }

    public void setUnreadConversationListener(ConversationLayout.UnreadConversationListener listener) {
        // Kept so initView can apply it when the layout is created later.
        unreadConversationListener = listener;
        if (mConversationLayout != null) {
            mConversationLayout.setUnreadConversationListener(listener);
        }
    }

    /** The delete dialog's confirm button: the conversation goes, unless the view is gone. */
    public static void onDeleteConfirmed(TUIConversationNewUIFragment fragment, ConversationInfo conversationInfo, View view) {
        if (fragment.mConversationLayout != null) {
            fragment.mConversationLayout.deleteConversation(conversationInfo);
        }
    }

    /** The delete dialog's cancel button: the dialog closes by itself. */
    public static void onDeleteCancelled(View view) {
    }
}
