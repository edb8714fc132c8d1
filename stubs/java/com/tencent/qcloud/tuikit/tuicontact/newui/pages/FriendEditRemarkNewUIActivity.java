// Replaces the chat UI kit's remark editing screen: saves a friend's remark and reports success to its caller.
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

public class FriendEditRemarkNewUIActivity extends BaseLightActivity {
    private ContactItemBean contact;
    private EditText remarkInput;

    public static void onCancelClick(FriendEditRemarkNewUIActivity activity, View view) {
        activity.finish();
    }

    public static void onSaveClick(FriendEditRemarkNewUIActivity activity, View view) {
        activity.save();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contact = (ContactItemBean) getIntent().getSerializableExtra("content");
        LinearLayout root = ContactPageViews.root(this);
        TitleBarLayout titleBar = ContactPageViews.titleBar(root, "Remark");
        titleBar.setTitle("Cancel", ITitleBarLayout.Position.LEFT);
        titleBar.setOnLeftClickListener(new FriendEditRemarkClickListener(this, 0));
        titleBar.setTitle("Save", ITitleBarLayout.Position.RIGHT);
        titleBar.setOnRightClickListener(new FriendEditRemarkClickListener(this, 1));
        remarkInput = new EditText(this);
        remarkInput.setSingleLine(true);
        remarkInput.setHint("Remark");
        if (contact != null && contact.getRemark() != null) remarkInput.setText(contact.getRemark());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(32, 32, 32, 32);
        root.addView(remarkInput, params);
        setContentView(root);
    }

    private void save() {
        if (contact == null) {
            finish();
            return;
        }
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.setUserID(contact.getId());
        info.setFriendRemark(remarkInput.getText().toString().trim());
        V2TIMManager.getFriendshipManager().setFriendInfo(info, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage(ErrorMessageConverter.convertIMError(code, desc));
            }
        });
    }
}
