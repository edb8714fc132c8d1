/*
 * Asks for confirmation before logging out: clicking the view builds a dialog whose confirm button
 * hands control to ClickActionListener with this listener and code 2, while cancel goes to
 * ServerIdAddClickListener with code 1.
 */
package profile.callback;

import android.view.View;

import app.callbacks.ClickActionListener;
import app.callbacks.ServerIdAddClickListener;

import com.linkoo.chat.R;
import com.calviro.im.profile.ProfileMinimalistFragment;
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog;

import cn.com.chinatelecom.account.api.c.i_2;

public final class LogoutClickListener implements View.OnClickListener {
    public final ProfileMinimalistFragment fragment;

    public LogoutClickListener(ProfileMinimalistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // This method only builds and shows the dialog; nothing else happens until a button is
        // pressed.
        i_2.f(new TUIKitDialog(fragment.getActivity()), true, true)
                .setTitle(fragment.getString(R.string.logout_tip))
                .setDialogWidth(0.75F)
                .setPositiveButton(fragment.getString(R.string.sure), new ClickActionListener(this, 2))
                .setNegativeButton(fragment.getString(R.string.cancel), new ServerIdAddClickListener(1))
                .show();
    }
}
