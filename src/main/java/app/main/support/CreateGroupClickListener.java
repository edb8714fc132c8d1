/*
 * Handles the popup menu's create-group entry: it dismisses the popup and asks TUICore to start
 * the screen registered as CreateGroupNewUIActivity, passing type 1 in the bundle.
 */
package app.main.support;

import android.os.Bundle;
import android.view.View;

import com.calviro.im.main.MainActivity;
import com.tencent.qcloud.tuicore.TUICore;

public final class CreateGroupClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public CreateGroupClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        TUICore.startActivity("CreateGroupNewUIActivity", bundle);
    }
}
