/*
 * Routes clicks for several screens through one listener class, chosen by an integer dispatch type
 * and backed by a target, an int code and an extra object that the constructor sets. onClick casts
 * target and extra to the types each case expects, so the constructor arguments must match the
 * dispatch type. Types 0 and 1 forward a bottom-bar button's code and value, 2 opens the main
 * screen from the pay screen, 3 handles a tap on an ID-card photo, and any other type opens a
 * wallet detail screen and finishes the result screen.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import app.main.support.WalletPayState;
import app.wallet.handlers.IdentityDialogClickListener;
import app.wallet.handlers.ImagePicker;

import com.calviro.im.main.MainActivity;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletDetailActivity;
import com.calviro.im.wallet.ui.WalletIdentityActivity;
import com.calviro.im.wallet.ui.WalletPayActivity;
import com.calviro.im.wallet.ui.WalletResultActivity;

public final class TypedClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final int code;
    public final Object extra;

    /**
     * Used by the bottom bars: the button's type goes into code and its string value into extra.
     */
    public TypedClickListener(KeyEvent.Callback callback, int code, String value, int type) {
        this.type = type;
        target = callback;
        this.code = code;
        extra = value;
    }

    /**
     * General form; here extra comes before code, while the dispatch type is last in both
     * constructors.
     */
    public TypedClickListener(Object target, Object extra, int code, int type) {
        this.type = type;
        this.target = target;
        this.extra = extra;
        this.code = code;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        Object extra = this.extra;
        int code = this.code;
        Object target = this.target;
        switch (type) {
            case 0:
                ((OfficialAccountCustomBottomView) target).onDynamicButtonClick(code, (String) extra, view);
                return;
            case 1:
                ((com.tencent.qcloud.tuikit.tuichat.newui.widget.custom.OfficialAccountCustomBottomView) target).onDynamicButtonClick(code, (String) extra, view);
                return;
            case 2:
                WalletPayState payState = (WalletPayState) target;
                // Only an unselected state navigates; code goes under "wq_main_tab", and extra
                // must be the pay activity.
                if (!payState.selected) {
                    Activity payActivity = (WalletPayActivity) extra;
                    Intent intent = new Intent(payActivity, MainActivity.class);
                    intent.putExtra("wq_main_tab", code);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    payActivity.startActivity(intent);
                    // Transition resources of 0 together with FLAG_ACTIVITY_NO_ANIMATION switch
                    // screens without animation.
                    payActivity.overridePendingTransition(0, 0);
                    return;
                }
                return;
            case 3:
                WalletIdentityActivity identityActivity = (WalletIdentityActivity) target;
                ImagePicker imagePicker = (ImagePicker) extra;
                // Ignores taps while a submission or either image upload is in progress.
                if (identityActivity.submitting || identityActivity.frontImage.uploading || identityActivity.backImage.uploading) {
                    return;
                }
                // When the picker can send, a dialog offers re-upload or album choice, titled for
                // the portrait side when code is 10 and the emblem side otherwise; if it cannot
                // send, the picker opens directly with that code.
                if (imagePicker.canSend()) {
                    new AlertDialog.Builder(identityActivity).setTitle(code == 10 ? "身份证人像面" : "身份证国徽面")
                            .setItems(new String[]{"重新上传这张照片", "从相册选择"}, new IdentityDialogClickListener(identityActivity, imagePicker, code)).setNegativeButton("取消", null).show();
                } else {
                    ImagePicker.openImagePicker(identityActivity, code);
                }
                return;
            default:
                // Needs a WalletResultActivity target and a String extra; it opens the detail
                // screen with code and value, then finishes the result activity.
                WalletBaseActivity resultActivity = (WalletResultActivity) target;
                String value = (String) extra;
                WalletDetailActivity.open(code, value, resultActivity);
                resultActivity.finish();
        }
    }
}
