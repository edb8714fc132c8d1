// Replaces the chat UI kit's friend requests screen: the requests, each to accept or refuse.
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean;
import com.tencent.qcloud.tuikit.tuicontact.newui.widget.NewFriendNewUIAdapter;
import com.tencent.qcloud.tuikit.tuicontact.presenter.NewFriendPresenter;

import java.util.ArrayList;
import java.util.List;

public class NewFriendNewUIActivity extends BaseLightActivity {
    private final List<FriendApplicationBean> requests = new ArrayList<>();
    private NewFriendNewUIAdapter adapter;
    private TextView emptyText;

    private final V2TIMFriendshipListener listener = new V2TIMFriendshipListener() {
        @Override
        public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
            load();
        }

        @Override
        public void onFriendApplicationListDeleted(List<String> userIDList) {
            load();
        }
    };

    /** The back button. */
    public static void b(NewFriendNewUIActivity activity, View view) {
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = ContactPageViews.root(this);
        ContactPageViews.titleBar(root, "New friends").setOnLeftClickListener(new app.callbacks.MultiActionClickListener(this, 12));
        emptyText = new TextView(this);
        emptyText.setText("No friend requests");
        emptyText.setPadding(32, 32, 32, 32);
        root.addView(emptyText);
        ListView list = new ListView(this);
        adapter = new NewFriendNewUIAdapter(this, R.layout.kit_new_friend_item, requests);
        adapter.setPresenter(new NewFriendPresenter());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        V2TIMManager.getFriendshipManager().addFriendListener(listener);
        load();
    }

    @Override
    protected void onDestroy() {
        V2TIMManager.getFriendshipManager().removeFriendListener(listener);
        super.onDestroy();
    }

    private void load() {
        V2TIMManager.getFriendshipManager().getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
            @Override
            public void onSuccess(V2TIMFriendApplicationResult result) {
                requests.clear();
                for (V2TIMFriendApplication application : result.getFriendApplicationList()) {
                    if (application.getType() != V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_SEND_OUT) {
                        requests.add(new FriendApplicationBean().convertFromTimFriendApplication(application));
                    }
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
                V2TIMManager.getFriendshipManager().setFriendApplicationRead(new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }
}
