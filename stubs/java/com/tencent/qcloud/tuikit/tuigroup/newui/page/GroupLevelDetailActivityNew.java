// Replaces the chat UI kit's group level screen: the group's level and expiry as the app's server holds them
// (teamDetail), and renewing that level (renewGroup).
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.bean.GroupLevelBean;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.HttpInterface;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

public class GroupLevelDetailActivityNew extends BaseLightActivity {
    private TextView details;
    private String groupId;
    private GroupLevelBean level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("tId");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setTitle("Group level", ITitleBarLayout.Position.MIDDLE);
        titleBar.setOnLeftClickListener(v -> finish());
        root.addView(titleBar);
        details = new TextView(this);
        details.setPadding(32, 32, 32, 32);
        root.addView(details);
        Button renew = new Button(this);
        renew.setText("Renew");
        renew.setOnClickListener(v -> renew());
        root.addView(renew);
        setContentView(root);
        load();
    }

    private void load() {
        HttpClient.groupLevelDetail(groupId, new Answer() {
            @Override
            public void onSuccess(int requestCode, BaseResponseData response) {
                level = JSON.parseObject(JSON.toJSONString(response.getData()), GroupLevelBean.class);
                details.setText(level.getLevelName() + "\n" + level.getRemark() + "\nExpires: " + level.getExpireDate());
            }
        }, 1);
    }

    private void renew() {
        if (level == null) return;
        BaseRequestBean bean = new BaseRequestBean();
        bean.addParams("tid", groupId);
        bean.addParams("levelId", level.getId());
        HttpClient.renewGroup(bean, new Answer() {
            @Override
            public void onSuccess(int requestCode, BaseResponseData response) {
                ToastUtil.toastShortMessage(response.getMsg());
                load();
            }
        }, 1);
    }

    /** An answer of the app's server whose failure shows as a toast (this screen's and ManageGroupActivityNew's). */
    abstract static class Answer implements HttpInterface {
        @Override
        public void onFailure(int requestCode, String error) {
            ToastUtil.toastLongMessage(error);
        }

        @Override
        public void onComplete() {
        }
    }
}
