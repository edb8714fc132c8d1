// Stand-in for the one-tap login SDK's page listener (com.netease.nis.quicklogin).
package com.netease.nis.quicklogin.listener;

import android.widget.TextView;

import com.netease.nis.quicklogin.ui.CmccLoginActivity;

public interface LoginListener {
    /** Returns true when the app shows its own privacy prompt. */
    boolean onDisagreePrivacy(TextView privacyText, CmccLoginActivity.Agreement agreement);
}
