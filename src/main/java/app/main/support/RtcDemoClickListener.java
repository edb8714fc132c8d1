/*
 * Returns from the IM screen to the RTC demo: it starts the screen registered as TRTCMainActivity
 * with a bundle naming IM as the origin, then finishes the current activity.
 */
package app.main.support;

import android.os.Bundle;
import android.view.View;

import com.calviro.im.main.MainActivity;
import com.tencent.qcloud.tuicore.TUICore;

public final class RtcDemoClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RtcDemoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("backToRTCubeDemoTypeKey", "backToRTCubeDemoTypeIM");
        TUICore.startActivity("TRTCMainActivity", bundle);
        activity.finish();
    }
}
