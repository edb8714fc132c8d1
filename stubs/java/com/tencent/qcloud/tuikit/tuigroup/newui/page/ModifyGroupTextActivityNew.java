// Replaces the chat UI kit's group text editing screen: the group name (type 1) or one's own name card (type 2).
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

public class ModifyGroupTextActivityNew extends BaseLightActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", 1);
        String groupId = getIntent().getStringExtra("group_id");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setTitle(type == 1 ? "Group name" : "My name in group", ITitleBarLayout.Position.MIDDLE);
        titleBar.setTitle("Save", ITitleBarLayout.Position.RIGHT);
        root.addView(titleBar);
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(getIntent().getStringExtra("text"));
        root.addView(input);
        setContentView(root);
        titleBar.setOnRightClickListener(v -> {
            String text = input.getText().toString().trim();
            V2TIMCallback done = new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(int code, String desc) {
                    ToastUtil.toastShortMessage(ErrorMessageConverter.convertIMError(code, desc));
                }
            };
            if (type == 1) {
                V2TIMGroupInfo info = new V2TIMGroupInfo();
                info.setGroupID(groupId);
                info.setGroupName(text);
                V2TIMManager.getGroupManager().setGroupInfo(info, done);
            } else {
                V2TIMGroupMemberFullInfo member = new V2TIMGroupMemberFullInfo();
                member.setUserID(V2TIMManager.getInstance().getLoginUser());
                member.setNameCard(text);
                V2TIMManager.getGroupManager().setGroupMemberInfo(groupId, member, done);
            }
        });
    }
}
