// Replaces the chat UI kit's group level screen: the group's level facts as its profile holds them.
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GroupLevelDetailActivityNew extends BaseLightActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String groupId = getIntent().getStringExtra("tId");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TitleBarLayout titleBar = new TitleBarLayout(this);
        titleBar.setTitle("Group level", ITitleBarLayout.Position.MIDDLE);
        root.addView(titleBar);
        TextView details = new TextView(this);
        details.setPadding(32, 32, 32, 32);
        root.addView(details);
        setContentView(root);
        if (groupId == null) return;
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(groupId),
                new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMGroupInfoResult> results) {
                        if (results.isEmpty() || results.get(0).getGroupInfo() == null) return;
                        Map<String, byte[]> custom = results.get(0).getGroupInfo().getCustomInfo();
                        StringBuilder text = new StringBuilder("Group " + groupId);
                        if (custom != null) {
                            append(text, "Level", custom.get("higher_status"));
                            append(text, "Expires", custom.get("expire_date"));
                            append(text, "Number", custom.get("good_number"));
                        }
                        details.setText(text);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        details.setText(desc);
                    }
                });
    }

    private static void append(StringBuilder text, String label, byte[] value) {
        if (value != null && value.length > 0) {
            text.append('\n').append(label).append(": ").append(new String(value, StandardCharsets.UTF_8));
        }
    }
}
