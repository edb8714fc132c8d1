/*
 * Handles the main screen's menu icon and the popup's subscribe entry. Mode 0 is the subscribe
 * entry: it closes the popup and opens the official-account search screen. Any other mode toggles
 * the popup. On first use it builds the popup and wires its four entries to their listeners. It
 * then shows the popup under the right icon after dimming the background, or dismisses it if it is
 * already showing.
 */
package app.main.support;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.linkoo.chat.R;
import com.calviro.im.main.MainActivity;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;

public final class MenuClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;


    public MenuClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                activity.popupWindow.dismiss();
                TUICore.startActivity("SearchOfficialAccountActivity", new Bundle());
                return;
            default:
                // Built once and cached on the activity, so later clicks reuse the same window and
                // the same listeners.
                if (activity.popupWindow == null) {
                    View contentView = LayoutInflater.from(activity).inflate(R.layout.main_menu_pop_layout, null);
                    activity.popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A transparent background, together with the outside-touchable and focusable
                    // settings, lets a tap outside the popup or the back key dismiss it.
                    activity.popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
                    activity.popupWindow.setClippingEnabled(false);
                    activity.popupWindow.setOutsideTouchable(true);
                    activity.popupWindow.setFocusable(true);
                    activity.popupWindow.setOnDismissListener(new PopupDismissListener(activity));
                    contentView.findViewById(R.id.menu_add_friend).setOnClickListener(new AddFriendClickListener(activity));
                    contentView.findViewById(R.id.menu_add_group).setOnClickListener(new AddGroupClickListener(activity));
                    contentView.findViewById(R.id.menu_create_group).setOnClickListener(new CreateGroupClickListener(activity));
                    contentView.findViewById(R.id.menu_subscribe).setOnClickListener(new MenuClickListener(activity, 0));
                }
                if (activity.popupWindow.isShowing()) {
                    activity.popupWindow.dismiss();
                } else {
                    activity.backgroundAlpha(0.5f);
                    int[] loc_int = new int[2];
                    activity.rightIcon.getLocationOnScreen(loc_int);
                    // Puts the popup's left edge 160dp left of the icon's right edge; an icon at x
                    // 900 px that is 100 px wide, at 3x density, gives 900 + 100 - 480 = 520.
                    int x = loc_int[0] + activity.rightIcon.getWidth() - ScreenUtil.dip2px(160.0f) - ScreenUtil.dip2px(0.0f) - ScreenUtil.dip2px(0.0f);
                    // The top sits 7dp above the icon's bottom edge (+5dp, then -12dp), so the
                    // popup slightly overlaps the icon.
                    int y = loc_int[1] + activity.rightIcon.getHeight() + ScreenUtil.dip2px(5.0f) - ScreenUtil.dip2px(12.0f);
                    activity.popupWindow.showAtLocation(activity.rightIcon, Gravity.NO_GRAVITY, x, y);
                }
                return;
        }
    }
}
