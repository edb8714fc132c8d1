// Stand-in for the one-tap login SDK's carrier page (com.netease.nis.quicklogin); it is never started, since one-tap
// login is not available here.
package com.netease.nis.quicklogin.ui;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;

import app.login.state.LoginUiState;

public class CmccLoginActivity extends Activity {
    /** The privacy check box. */
    public CheckBox N;
    /** The loading view. */
    public View K;
    /** The user's answer to the privacy terms. */
    public final Agreement L = new Agreement();
    /** The page style. */
    public UnifyUiConfig S;
    /** Last state per control, set through {@link #p}. */
    public final int[] states = new int[8];

    public static final class Agreement {
        public LoginUiState a;
    }

    /** Records the state of one of the page's controls. */
    public static void p(CmccLoginActivity activity, int control, int state) {
        if (control >= 0 && control < activity.states.length) {
            activity.states[control] = state;
        }
    }
}
