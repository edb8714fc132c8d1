/*
 * Shows the contact list with a friend search box and keeps it bound to one presenter and one
 * account session. setPresenter stores the presenter, and initDefault then binds it: it captures
 * the current account session, wires the presenter and a friend add/delete listener to the list
 * view, and starts loading. Each callback copies its data and posts it to the UI thread. There
 * every update is checked against the session captured at binding time, so updates from an older
 * binding are dropped. detachPresenter undoes all of this and disables the search box until
 * initDefault runs again.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.tuicontact.TUIContactService;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.ContactEventListener;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IContactListView;
import com.tencent.qcloud.tuikit.tuicontact.newui.interfaces.IContactLayout;
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;
import com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService;
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.AccountSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-item clicks from the list view reach the host only through this class's own
 * OnTopItemClickListener.
 */
public class ContactNewUILayout extends LinearLayout implements IContactLayout {

    /**
     * 顶部项目点击监听器接口
     */
    public interface OnTopItemClickListener {
        /**
         * 新朋友点击事件
         */
        void onNewFriendClick();
        
        /**
         * 群聊点击事件
         */
        void onGroupClick();
        
        /**
         * 黑名单点击事件
         */
        void onBlackListClick();
        
        /**
         * 频道点击事件
         */
        void onChannelClick();
        
        /**
         * 官方服务点击事件
         */
        void onOfficialServiceClick();
    }

    /**
     * Inflated from contact_layout_new in init, so it is non-null once any constructor returns.
     */
    private ContactNewUIListView mContactListView;

    private ContactPresenter presenter;

    private EditText searchInput;

    private ImageButton searchClear;
    /**
     * Session captured by the last initDefault; null before the first bind and after
     * detachPresenter, which makes isAccountSessionCurrent return false.
     */
    private ContactSearchSession searchSession;
    /**
     * Kept so detachPresenter can unregister exactly the instance that initDefault registered with
     * TUIContactService.
     */
    private ContactEventListener friendMembershipListener;
    private OnTopItemClickListener onTopItemClickListener;

    public ContactNewUILayout(Context context) {
        super(context);
        init();
    }

    public ContactNewUILayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactNewUILayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setParentLayout(Object parent) {
    }

    /**
     * Returns null when no TUIConversationService instance exists; otherwise returns a fresh token
     * that the session checks compare against.
     */
    private AccountSession.Token currentSession() {
        TUIConversationService conversationService = TUIConversationService.getInstance();
        if (conversationService == null) {
            return null;
        }
        return conversationService.captureAccountSession();
    }

    /**
     * Every constructor calls this, so the three view fields below are set before any other method
     * can run.
     */
    private void init() {
        inflate(getContext(), R.layout.contact_layout_new, this);
        mContactListView = findViewById(R.id.contact_listview);

        searchInput = findViewById(R.id.contact_friend_search_input);
        searchClear = findViewById(R.id.contact_friend_search_clear);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the clear button's space, so the input width
                // does not jump as text appears and disappears.
                searchClear.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                // Before initDefault or after detachPresenter the keyword is not forwarded, so
                // typing cannot filter a list with no bound session.
                if (isAccountSessionCurrent()) {
                    mContactListView.setSearchKeyword(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 清空搜索输入
        searchClear.setOnClickListener(new app.callbacks.MultiActionClickListener(this, 14));

        // 设置ListView顶部项目点击监听器
        mContactListView.setOnTopItemClickListener(new OnTopItemClickListener() {
            @Override
            public void onNewFriendClick() {
                if (onTopItemClickListener != null) {
                    onTopItemClickListener.onNewFriendClick();
                }
            }

            @Override
            public void onGroupClick() {
                if (onTopItemClickListener != null) {
                    onTopItemClickListener.onGroupClick();
                }
            }

            @Override
            public void onBlackListClick() {
                if (onTopItemClickListener != null) {
                    onTopItemClickListener.onBlackListClick();
                }
            }

            @Override
            public void onChannelClick() {
                if (onTopItemClickListener != null) {
                    onTopItemClickListener.onChannelClick();
                }
            }

            @Override
            public void onOfficialServiceClick() {
                if (onTopItemClickListener != null) {
                    onTopItemClickListener.onOfficialServiceClick();
                }
            }
        });
    }

    /**
     * Setting empty text fires the watcher above, which hides the clear button and, if the session
     * is current, resets the list keyword to "".
     */
    public void clearSearchText(View view) {
        searchInput.setText("");
    }

    public void setPresenter(ContactPresenter presenter) {
        // Switching to a different presenter first tears down the old binding; passing the same
        // presenter again only reassigns it. Passing null after a presenter detaches and leaves
        // none.
        if (this.presenter != null && this.presenter != presenter) {
            detachPresenter();
        }
        this.presenter = presenter;
    }

    /**
     * The session is cleared first, so the setText("") below hits the watcher with no current
     * session and does not push a keyword to the list.
     */
    public void detachPresenter() {
        if (searchSession != null) {
            searchSession.close();
        }
        searchSession = null;

        if (friendMembershipListener != null) {
            TUIContactService.getInstance().removeContactEventListener(friendMembershipListener);
            friendMembershipListener = null;
        }

        if (presenter != null) {
            // Stops the old presenter from pushing data into the IContactListView built by
            // initDefault.
            presenter.detachContactListView();
        }
        presenter = null;

        if (mContactListView != null) {
            mContactListView.setPresenter(null);
            mContactListView.clearSearchData();
        }

        if (searchInput != null) {
            searchInput.setText("");
            // Stays disabled until a later initDefault re-enables it under a current session.
            searchInput.setEnabled(false);
        }
    }

    /**
     * 设置顶部点击监听器
     * @param listener 监听器实例
     */
    public void setOnTopItemClickListener(OnTopItemClickListener listener) {
        this.onTopItemClickListener = listener;
    }

    @Override
    public ContactNewUIListView getContactListView() {
        return mContactListView;
    }

    @Override
    public TitleBarLayout getTitleBar() {
        return null;
    }

    /**
     * Requires setPresenter first; with no presenter this returns without binding anything.
     */
    public void initDefault() {
        if (presenter == null) {
            return;
        }
        // Each callback below closes over this exact session object, so a later rebind makes
        // earlier posted work fail its isCurrent check.
        ContactSearchSession boundSession = new ContactSearchSession(currentSession());
        searchSession = boundSession;
        // If no conversation service exists, the token may be null and the box can stay disabled,
        // depending on isCurrent.
        searchInput.setEnabled(isAccountSessionCurrent());
        // 开启好友搜索
        mContactListView.setFriendSearch(true);
        mContactListView.setPresenter(presenter);
        presenter.setContactListView(new IContactListView() {
            @Override
            public void onDataSourceChanged(List<ContactItemBean> contacts) {
                // Copied before posting so later changes to the caller's list cannot affect the
                // UI-thread update; a null list becomes an empty snapshot.
                ArrayList<ContactItemBean> snapshot = contacts == null ? new ArrayList<>() : new ArrayList<>(contacts);
                mContactListView.post(new ContactSearchRunnable(ContactNewUILayout.this, boundSession, snapshot, 2));
            }

            @Override
            public void onFriendApplicationChanged() {
                mContactListView.post(() -> {
                    // Checked on the UI thread when the runnable runs, not when it was posted, so
                    // a detach or account change in between drops the update.
                    if (!boundSession.isCurrent(currentSession())) {
                        return;
                    }
                    mContactListView.onFriendApplicationChanged();
                });
            }
        });
        friendMembershipListener = new ContactEventListener() {
            @Override
            public void onFriendListAdded(List<ContactItemBean> users) {
                // The added and deleted lists are copied for the same reason as the data-source
                // snapshot above.
                ArrayList<ContactItemBean> snapshot = new ArrayList<>(users);
                mContactListView.post(new ContactSearchRunnable(ContactNewUILayout.this, boundSession, snapshot, 0));
            }

            @Override
            public void onFriendListDeleted(List<String> ids) {
                ArrayList<String> snapshot = new ArrayList<>(ids);
                mContactListView.post(new ContactSearchRunnable(ContactNewUILayout.this, boundSession, snapshot, 1));
            }
        };
        // Stays registered until detachPresenter removes it through friendMembershipListener.
        TUIContactService.getInstance().addContactEventListener(friendMembershipListener);
        mContactListView.setShowCount(true);
        // The initial load only starts while the session just captured still matches the current
        // account session.
        if (isAccountSessionCurrent()) {
            mContactListView.loadDataSource(4);
        }
    }

    /**
     * Drops the update when the account session has changed since boundSession was captured;
     * otherwise the list takes the new contacts.
     */
    void handleDataSourceChanged(ContactSearchSession boundSession, List<ContactItemBean> contacts) {
        if (!boundSession.isCurrent(currentSession())) {
            return;
        }
        mContactListView.onDataSourceChanged(contacts);
    }

    /**
     * Uses the same session guard before merging the newly added friends into the list.
     */
    void handleFriendListAdded(ContactSearchSession boundSession, List<ContactItemBean> users) {
        if (!boundSession.isCurrent(currentSession())) {
            return;
        }
        mContactListView.includeAddedFriends(users);
    }

    /**
     * Uses the same session guard before removing the deleted friend ids from the list.
     */
    void handleFriendListDeleted(ContactSearchSession boundSession, List<String> ids) {
        if (!boundSession.isCurrent(currentSession())) {
            return;
        }
        mContactListView.excludeDeletedFriends(ids);
    }

    /**
     * False before initDefault, after detachPresenter, or once the captured session no longer
     * matches a freshly captured one.
     */
    public boolean isAccountSessionCurrent() {
        return searchSession != null && searchSession.isCurrent(currentSession());
    }

}
