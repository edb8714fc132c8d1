/*
 * Takes the index chosen in a minimalist selection screen, stores it as the profile gender and
 * saves the profile.
 */
package profile.callback;

import com.calviro.im.profile.SelfDetailMinamalistActivity;
import com.tencent.qcloud.tuikit.timcommon.component.activities.SelectionMinimalistActivity;

public final class MinimalistSelectListener implements SelectionMinimalistActivity.OnResultReturnListener {
    public final SelfDetailMinamalistActivity activity;

    public MinimalistSelectListener(SelfDetailMinamalistActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReturn(Object result) {
        // Selection indices start at 0, so index 0 becomes gender 1 and index 1 becomes 2.
        activity.gender = (int)((Integer)result) + 1;
        activity.updateProfile();
    }
}
