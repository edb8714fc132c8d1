/*
 * Listens for the IM SDK's self-profile update events and forwards each new V2TIMUserFullInfo to
 * the static refresh method of one profile screen, chosen by type when the listener is built. The
 * same class serves five screens, so the screen object is kept under the common
 * View.OnClickListener type and cast back on each event.
 */
package profile.callback;

import android.view.View;

import com.calviro.im.profile.ProfileMinamalistLayout;
import com.calviro.im.profile.SelfDetailActivity;
import com.calviro.im.profile.SelfDetailMinamalistActivity;
import com.calviro.im.profile.newui.NewSelfDetailActivity;
import com.calviro.im.profile.newui.ProfileFragment;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

public final class SelfInfoUpdateDispatcher extends V2TIMSDKListener {
    public final int type;
    public final View.OnClickListener target;

    public SelfInfoUpdateDispatcher(int type, View.OnClickListener target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onSelfInfoUpdated(V2TIMUserFullInfo info) {
        // Type and target must match: 0 to 3 select fixed classes, any other value goes to
        // ProfileFragment, and a mismatch throws ClassCastException.
        switch (type){
            case 0:
                ProfileMinamalistLayout.updateSelfInfo((ProfileMinamalistLayout) target, info);
                break;
            case 1:
                SelfDetailActivity.updateSelfInfo((SelfDetailActivity)target, info);
                break;
            case 2:
                SelfDetailMinamalistActivity.updateSelfInfo((SelfDetailMinamalistActivity) target, info);
                break;
            case 3:
                NewSelfDetailActivity.populateUserInfo((NewSelfDetailActivity) target, info);
                break;
            default:
                ProfileFragment.handleUserInfo((ProfileFragment) target, info);
        }
    }
}
