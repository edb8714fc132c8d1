/*
 * Handles the popup menu's add-friend entry: it closes the popup, then opens the add screen with
 * the isGroup extra set to false, the only value that sets it apart from the add-group entry.
 */
package app.main.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calviro.im.main.MainActivity;
import com.tencent.qcloud.tuikit.tuicontact.newui.pages.AddMoreNewUIActivity;

public final class AddFriendClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public AddFriendClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // popupWindow must already exist, which holds because this listener is attached to that
        // popup's content.
        activity.popupWindow.dismiss();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isGroup", false);
        Intent intent = new Intent(activity, AddMoreNewUIActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
