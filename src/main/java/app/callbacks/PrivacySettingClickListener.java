/*
 * Handles the privacy settings screen's clicks: closing it, or opening a list picker for the
 * add-friend rule.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.View;

import com.linkoo.chat.R;
import com.calviro.im.login.newui.PrivacySettingActivity;
import com.tencent.qcloud.tuikit.timcommon.component.activities.SelectionActivity;

import java.util.ArrayList;

import app.dispatch.CallbackDispatcher;

public final class PrivacySettingClickListener implements View.OnClickListener {
    public final PrivacySettingActivity activity;
    public final int kind;

    public PrivacySettingClickListener(PrivacySettingActivity screen, int action) {
        this.kind = action;
        this.activity = screen;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 closes the screen, and every other kind opens the picker.
        switch (this.kind) {
            case 0:
                int dropUnknownGroup = PrivacySettingActivity.defaultValue;
                PrivacySettingActivity that = this.activity;
                that.finish();
                break;
            default:
                int dropUnknownGroup1 = PrivacySettingActivity.defaultValue;
                PrivacySettingActivity that1 = this.activity;
                // The picker gets the title, the labels in allowTypeLabels and, as the preselected
                // position, the index kept in allowTypeDefault, which must follow the same label
                // order. The choice comes back through a CallbackDispatcher of kind 4 on this
                // activity.
                Bundle bundle = new Bundle();
                String key = "title";
                String value = that1.getResources().getString(R.string.add_rule);
                bundle.putString(key, value);
                key = "list";
                ArrayList list = that1.allowTypeLabels;
                bundle.putStringArrayList(key, list);
                key = "default_select_item_index";
                int value1 = that1.allowTypeDefault;
                bundle.putInt(key, value1);
                CallbackDispatcher dispatcher = new CallbackDispatcher(that1, 4);
                SelectionActivity.startListSelection(that1, bundle, dispatcher);
                break;
        }
    }
}
