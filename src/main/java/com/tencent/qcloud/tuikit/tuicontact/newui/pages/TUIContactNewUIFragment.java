/*
 * Hosts the contact list page and keeps it bound to whichever account session is current.
 * onCreateView builds the views, registers a login and SDK-init observer, and then binds a fresh
 * ContactPresenter for the captured session. onResume rebinds if the session changed and then
 * refreshes friend applications. Session events are posted onto the layout view rather than
 * handled inside the callback. onDestroyView unregisters the observer and detaches the presenter
 * so nothing keeps pointing at the destroyed views.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.newui.widget.ContactNewUILayout;
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;
import com.tencent.qcloud.tuikit.tuicontact.util.TUIContactLog;
import com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService;
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.AccountSession;
import com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui.OfficialAccountListActivity;

import java.util.Map;

public class TUIContactNewUIFragment extends BaseFragment {
    private static final String TAG = "TUIContactNewUIFragment";

    private ContactNewUILayout mContactLayout;
    private ContactPresenter presenter;
    /**
     * Session token the current presenter was built for; it is compared by reference with each
     * freshly captured token to decide whether to rebuild, and stays null until a session is
     * bound.
     */
    private AccountSession.Token boundSession;
    /**
     * One observer instance is shared by all eight event registrations and is kept so
     * onDestroyView can unregister it.
     */
    private ITUINotification sessionObserver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_fragment_new, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first means no login or init event arriving during teardown can post work
        // against a layout that is about to be cleared.
        if (sessionObserver != null) {
            TUICore.unRegisterEvent(sessionObserver);
        }
        sessionObserver = null;
        // After this block presenter, boundSession and mContactLayout are all null, so any later
        // refreshAccountBinding returns at its first check.
        if (mContactLayout != null) {
            mContactLayout.detachPresenter();
        }
        presenter = null;
        boundSession = null;
        mContactLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        TUIContactLog.i(TAG, "onResume");
        refreshAccountBinding();
        // Friend applications are refreshed only when the layout reports that its presenter still
        // matches the live session.
        if (mContactLayout != null && mContactLayout.isAccountSessionCurrent()) {
            mContactLayout.getContactListView().onFriendApplicationChanged();
        }
    }

    private void initViews(View view) {
        mContactLayout = view.findViewById(R.id.contact_layout);
        // The observer is registered before the first binding, so no login or init event raised
        // after this point is missed.
        registerSessionObserver();
        refreshAccountBinding();

        mContactLayout.getContactListView().setOnItemClickListener(new app.push.ResultDispatcher(0));

        mContactLayout.setOnTopItemClickListener(new ContactNewUILayout.OnTopItemClickListener() {
            @Override
            public void onNewFriendClick() {
                // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                // required for startActivity to succeed from it; the group and blacklist entries
                // below rely on the same flag.
                Intent intent = new Intent(ServiceInitializer.getAppContext(), NewFriendNewUIActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ServiceInitializer.getAppContext().startActivity(intent);
            }

            @Override
            public void onGroupClick() {
                Intent intent = new Intent(ServiceInitializer.getAppContext(), GroupListNewUIActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ServiceInitializer.getAppContext().startActivity(intent);
            }

            @Override
            public void onBlackListClick() {
                Intent intent = new Intent(ServiceInitializer.getAppContext(), BlackListNewUIActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ServiceInitializer.getAppContext().startActivity(intent);
            }

            @Override
            public void onChannelClick() {
                Intent intent = new Intent(getContext(), OfficialAccountListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }

            @Override
            public void onOfficialServiceClick() {
                startServiceChat();
            }
        });
    }

    public void refreshAccountBinding() {
        if (mContactLayout == null) {
            return;
        }
        TUIConversationService conversationService = TUIConversationService.getInstance();
        // A missing conversation service is treated the same as having no session.
        AccountSession.Token current = conversationService == null ? null : conversationService.captureAccountSession();
        // Nothing to do while still bound to the current, valid session
        if (boundSession == current && (current == null || mContactLayout.isAccountSessionCurrent())) {
            return;
        }
        // Reached when the token changed or the layout reports the session stale. Example: bound A
        // and captured B rebuilds with a new presenter; bound A and captured null detaches and
        // leaves no presenter; bound and captured both A but stale still rebuilds.
        mContactLayout.detachPresenter();
        presenter = null;
        boundSession = current;
        if (current == null) {
            return;
        }
        // setFriendListListener runs before the presenter is attached, and initDefault runs only
        // after setPresenter, so initDefault works against the new presenter.
        presenter = new ContactPresenter();
        presenter.setFriendListListener();
        mContactLayout.setPresenter(presenter);
        mContactLayout.initDefault();
    }

    private void registerSessionObserver() {
        // The observer ignores key, subKey and param. Every registered event posts a
        // DispatchRunnable for this fragment with code 16 onto the layout's queue, so the work
        // runs on the UI thread after the callback returns.
        sessionObserver = (String key, String subKey, Map param) -> {
            // Events that arrive after onDestroyView has cleared the layout are dropped here.
            if (mContactLayout != null) {
                mContactLayout.post(new app.dispatch.DispatchRunnable(this, 16));
            }
        };
        String[] loginStatus = {
                "eventSubKeyUserLoginSuccess",
                "eventSubKeyUserLogoutSuccess",
                "eventSubKeyUserLoginFailed",
                "eventSubKeyUserLogoutFailed",
                "eventSubKeyUserKickedOffline",
                "eventSubKeyUserSigExpired",
        };
        // The same observer is registered for each of the six login sub-keys here, and for the two
        // init sub-keys below.
        for (String subKey : loginStatus) {
            TUICore.registerEvent("eventLoginStateChanged", subKey, sessionObserver);
        }
        TUICore.registerEvent("eventIMSDKInitStateChanged",
                "eventSubKeyStartInit", sessionObserver);
        TUICore.registerEvent("eventIMSDKInitStateChanged",
                "eventSubKeyStartUnInit", sessionObserver);
    }

    private void startServiceChat() {
        // Opens the chat screen registered as TUIC2CChatNewActivity through TUICore, passing
        // chatType 1, the fixed chatId and the localized official service title as the chat name.
        Bundle param = new Bundle();
        param.putInt("chatType", 1);
        param.putString("chatId", "10000");
        param.putString("chatName", getString(R.string.official_service));
        TUICore.startActivity("TUIC2CChatNewActivity", param);
    }

    /** A contact row's click: opens the contact's profile. */
    public static void openContactProfile(int position, ContactItemBean contact) {
        // position is not read; only the contact is passed, under the "content" extra key, and the
        // application context again needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(ServiceInitializer.getAppContext(), FriendProfileNewUIActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("content", contact);
        ServiceInitializer.getAppContext().startActivity(intent);
    }
}
