// Replaces the chat UI kit's base fragment.
package com.tencent.qcloud.tuikit.timcommon.component.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
