/*
 * Creates a fresh ProfileMinamalistLayout for each view creation, gives it an exchangeTask and
 * attaches the logout listener to its button; the layout builds all its other views itself.
 */
package com.calviro.im.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import profile.callback.LogoutClickListener;

/**
 * The profile tab of the minimalist main screen; shows a ProfileMinamalistLayout.
 */
public class ProfileMinimalistFragment extends Fragment {
    /**
     * Replaced on every onCreateView, so it always refers to the newest view.
     */
    public ProfileMinamalistLayout layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = new ProfileMinamalistLayout(inflater.getContext());
        layout.exchangeTask = new android.support.v4.media.c_2(this, 0);
        layout.logoutButton.setOnClickListener(new LogoutClickListener(this));
        return layout;
    }
}
