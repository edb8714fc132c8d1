/*
 * Handles the popup menu's add-group entry: it closes the popup and opens the same add screen as
 * the add-friend entry, but with isGroup set to true.
 */
package app.main.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calviro.im.main.MainActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.AddMoreNewUIActivity;

public final class AddGroupClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public AddGroupClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        Bundle bundle = new Bundle();
        // Only this flag differs from the add-friend listener.
        bundle.putBoolean("isGroup", true);
        Intent intent = new Intent(activity, AddMoreNewUIActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
