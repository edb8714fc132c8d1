// Replaces the chat UI kit's join request list of a group: the pending requests (a tap opens the applicant's profile,
// which accepts or refuses), and refusing them all after a confirmation.
package com.tencent.qcloud.tuikit.tuigroup.newui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.FriendProfileNewUIActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupApplyManagerLayoutNew extends LinearLayout {
    private final List<V2TIMGroupApplication> pending = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final Button refuseAll;
    private final Button confirm;
    private String groupId;

    public GroupApplyManagerLayoutNew(Context context) {
        super(context);
        setOrientation(VERTICAL);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            V2TIMGroupApplication application = pending.get(position);
            Intent intent = new Intent(context, FriendProfileNewUIActivity.class);
            intent.putExtra("fromUser", application.getFromUser());
            intent.putExtra("fromUserNickName", application.getFromUserNickName());
            intent.putExtra("requestMsg", application.getRequestMsg());
            intent.putExtra("groupApplication", application);
            context.startActivity(intent);
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        refuseAll = new Button(context);
        refuseAll.setText("Refuse all");
        refuseAll.setOnClickListener(new ApplyManagerClickListener(this, 0));
        addView(refuseAll);
        confirm = new Button(context);
        confirm.setText("Confirm refusing all");
        confirm.setVisibility(GONE);
        confirm.setOnClickListener(new ApplyManagerClickListener(this, 1));
        addView(confirm);
        setOnClickListener(GroupApplyManagerLayoutNew::c);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
        load();
    }

    public void load() {
        V2TIMManager.getGroupManager().getGroupApplicationList(new V2TIMValueCallback<V2TIMGroupApplicationResult>() {
            @Override
            public void onSuccess(V2TIMGroupApplicationResult result) {
                pending.clear();
                List<String> rows = new ArrayList<>();
                for (V2TIMGroupApplication application : result.getGroupApplicationList()) {
                    if (groupId != null && !groupId.equals(application.getGroupID())) continue;
                    if (application.getHandleStatus() != 0) continue;
                    pending.add(application);
                    String message = application.getRequestMsg();
                    rows.add(application.getFromUserNickName() + (message == null || message.isEmpty() ? "" : ": " + message));
                }
                adapter.clear();
                adapter.addAll(rows);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    public static void onRefuseAllClick(GroupApplyManagerLayoutNew layout, View view) {
        if (!layout.pending.isEmpty()) layout.confirm.setVisibility(VISIBLE);
    }

    public static void onConfirmRefuseAll(GroupApplyManagerLayoutNew layout, View view) {
        layout.confirm.setVisibility(GONE);
        for (V2TIMGroupApplication application : new ArrayList<>(layout.pending)) {
            V2TIMManager.getGroupManager().refuseGroupApplication(application, "", new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    layout.load();
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }
    }

    /** A tap elsewhere withdraws the pending confirmation. */
    public static void c(View view) {
        ViewParent parent = view instanceof GroupApplyManagerLayoutNew ? (ViewParent) view : view.getParent();
        while (parent != null && !(parent instanceof GroupApplyManagerLayoutNew)) parent = parent.getParent();
        if (parent != null) ((GroupApplyManagerLayoutNew) parent).confirm.setVisibility(GONE);
    }
}
