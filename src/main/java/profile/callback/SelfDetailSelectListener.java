/*
 * Stores the index returned by a SelectionActivity as the gender on SelfDetailActivity, shifted by
 * one so index 0 becomes gender 1, then saves the profile.
 */
package profile.callback;

import com.calviro.im.profile.SelfDetailActivity;
import com.tencent.qcloud.tuikit.timcommon.component.activities.SelectionActivity;

public final class SelfDetailSelectListener implements SelectionActivity.OnResultReturnListener {
    public final SelfDetailActivity activity;

    public SelfDetailSelectListener(SelfDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReturn(Object result) {
        activity.gender = (int)((Integer)result) + 1;
        activity.updateProfile();
    }
}
