/*
 * Validates text typed into a popup input card and, if it passes, writes it to the minimalist
 * profile screen as the nickname (mode 0) or the signature (any other mode) before saving the
 * profile; rejected text only shows the stored error toast.
 */
package profile.callback;

import com.calviro.im.profile.SelfDetailMinamalistActivity;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.PopupInputCard;

import java.util.regex.Pattern;

public final class InputValidationListener implements PopupInputCard.OnClickListener {
    public final int mode;
    public final SelfDetailMinamalistActivity activity;
    public final String errorMessage;

    public InputValidationListener(SelfDetailMinamalistActivity activity, String errorMessage, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void onClick(String text) {
        switch (mode){
            case 0:
                // The pattern allows only ASCII letters, digits, underscore and characters from
                // U+4E00 to U+9FA5, anchored at both ends; because of the *, an empty string
                // passes and clears the field.
                if (!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]*$", text)) {
                    ToastUtil.toastShortMessage(errorMessage);
                } else {
                    activity.nickName = text;
                    activity.updateProfile();
                }
                break;
            default:
                if (!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]*$", text)) {
                    ToastUtil.toastShortMessage(errorMessage);
                } else {
                    activity.signature = text;
                    activity.updateProfile();
                }
                break;
        }
    }
}
