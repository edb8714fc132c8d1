/*
 * On click, opens the TRTCMainActivity screen through TUICore with a bundle flag naming the IM
 * return type, then closes the activity hosting the profile fragment if the layout holds an
 * exchange task.
 */
package profile.callback;

import android.os.Bundle;
import android.view.View;

import android.support.v4.media.c_2;

import com.calviro.im.profile.ProfileMinamalistLayout;
import com.calviro.im.profile.ProfileMinimalistFragment;
import com.tencent.qcloud.tuicore.TUICore;

public final class TrtcSwitchClickListener implements View.OnClickListener {
    public final ProfileMinamalistLayout layout;

    public TrtcSwitchClickListener(ProfileMinamalistLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("backToRTCubeDemoTypeKey", "backToRTCubeDemoTypeIM");
        TUICore.startActivity("TRTCMainActivity", bundle);
        ExchangeTask task = layout.exchangeTask;
        // With no exchange task the new screen still opens, but nothing is finished.
        if (task != null) {
            ((ProfileMinimalistFragment) ((c_2) task).target).getActivity().finish();
        }
    }
}
