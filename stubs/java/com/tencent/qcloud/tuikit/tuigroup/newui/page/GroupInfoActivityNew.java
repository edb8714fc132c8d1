// Replaces the chat UI kit's group info screen (new style): opened from the group chat's title bar.
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;

public class GroupInfoActivityNew extends BaseLightActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.view.View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            GroupInfoFragmentNew fragment = new GroupInfoFragmentNew();
            Bundle args = new Bundle();
            args.putString("group_id", getIntent().getStringExtra("group_id"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        }
    }
}
