/*
 * Handles the value returned from a minimalist selection screen: the chosen index is stored on the
 * layout, mapped to an allow-type value through the layout's list, and sent to the IM server as
 * the only field set on the user's own profile.
 */
package profile.callback;

import app.chat.ChatServiceApi;

import com.calviro.im.profile.ProfileMinamalistLayout;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuikit.timcommon.component.activities.SelectionMinimalistActivity;

public final class AllowTypeSelectListener implements SelectionMinimalistActivity.OnResultReturnListener {
    public final ProfileMinamalistLayout layout;

    public AllowTypeSelectListener(ProfileMinamalistLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onReturn(Object result) {
        this.layout.allowTypeIndex = (int)((Integer)result);
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setAllowType((Integer) layout.allowTypeList.get(layout.allowTypeIndex));
        V2TIMManager.getInstance().setSelfInfo(info, new ChatServiceApi());
    }
}
