/*
 * One ActivityResultCallback serves three launchers of TUIBaseChatFragment$4. The kind given at
 * construction picks which static handler receives the result, and that handler is passed the
 * stored fragment and the result cast to ActivityResult.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class FragmentResultCallback
        implements ActivityResultCallback {
    public final int kind;
    public final TUIBaseChatFragment$4 fragment;

    public FragmentResultCallback(TUIBaseChatFragment$4 fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        // Kinds 0 and 1 pick the first two handlers; every other value, not only 2, goes to the
        // third.
        switch (this.kind) {
            case 0:
                TUIBaseChatFragment$4.onFirstLauncherResult(fragment, (ActivityResult) result);
                break;
            case 1:
                TUIBaseChatFragment$4.onSecondLauncherResult(fragment, (ActivityResult) result);
                break;
            default:
                TUIBaseChatFragment$4.onThirdLauncherResult(fragment, (ActivityResult) result);
                break;
        }
    }
}
