/*
 * Handles a tap on a style choice. It marks the choice selected in the host activity's adapter and
 * stores the index globally and in preferences. Style 1 also switches to the light theme,
 * recolours the title bar and status bar, and broadcasts the change. When a profile layout is
 * waiting for the result, it is told the new style and the activity is closed.
 */
package app.ui2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.linkoo.chat.R;
import com.calviro.im.login.StyleSelectActivity;
import com.calviro.im.login.StyleSelectAdapter;
import com.calviro.im.profile.ProfileMinamalistLayout;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuicore.util.TUIBuild;

import app.verify.VerificationCodeSender;

public final class StyleSelectClickListener implements View.OnClickListener {

    public final StyleSelectAdapter adapter;
    /**
     * Index of the style this row stands for; it is written as the selection, the global style and
     * the preference value.
     */
    public final int styleIndex;

    public StyleSelectClickListener(StyleSelectAdapter adapter, int styleIndex) {
        this.adapter = adapter;
        this.styleIndex = styleIndex;
    }

    @Override
    public void onClick(View v) {
        // The host is found through the adapter's owner, and the selection is updated on the
        // host's own adapter.
        StyleSelectActivity host = (StyleSelectActivity) adapter.owner.activity;
        StyleSelectAdapter hostAdapter = host.adapter;
        hostAdapter.selectedPosition = styleIndex;
        // A full refresh redraws both the old and the new selected rows.
        hostAdapter.notifyDataSetChanged();
        VerificationCodeSender.uiStyle = styleIndex;
        SharedPreferences preferences = host.preferences;
        if (preferences != null) {
            // commit writes synchronously, so the choice is on disk before the activity may finish
            // below.
            preferences.edit().putInt("tuikit_demo_style", styleIndex).commit();
        }
        // Only style 1 changes the theme; other indices are just stored.
        if (styleIndex == 1) {
            TUIThemeManager.getInstance().changeTheme(host, 0);
            int headColor = host.getResources().getColor(R.color.core_header_start_color_light);
            int titleColor = host.getResources().getColor(R.color.core_title_bar_text_bg_light);
            // Window.setStatusBarColor exists from Lollipop on.
            if (TUIBuild.getVersionInt() >= Build.VERSION_CODES.LOLLIPOP) {
                host.getWindow().setStatusBarColor(headColor);
            }
            host.titleBar.setBackgroundColor(headColor);
            host.titleBar.getMiddleTitle().setTextColor(titleColor);
            host.titleBar.getLeftIcon().setBackgroundResource(R.drawable.core_title_bar_back_light);
            Intent intent = new Intent();
            intent.setAction("demoThemeChangedAction");
            // The local broadcast lets other screens react to the theme change.
            LocalBroadcastManager.getInstance(host).sendBroadcast(intent);
        }
        if (StyleSelectActivity.styleChangedCallback != null) {
            ProfileMinamalistLayout.onStyleChanged(
                    (ProfileMinamalistLayout) StyleSelectActivity.styleChangedCallback.target,
                    styleIndex);
            // The activity is finished only if its weak reference still holds it.
            if (StyleSelectActivity.instanceRef != null && StyleSelectActivity.instanceRef.get() != null) {
                ((StyleSelectActivity) StyleSelectActivity.instanceRef.get()).finish();
            }
        }
    }
}
