// Replaces the chat UI kit's list selection screen of the minimalist style.
package com.tencent.qcloud.tuikit.timcommon.component.activities;

import android.content.Context;
import android.os.Bundle;

public class SelectionMinimalistActivity extends SelectionActivity {
    public interface OnResultReturnListener {
        void onReturn(Object result);
    }

    private static OnResultReturnListener sMinimalistListener;

    public static void startListSelection(Context context, Bundle bundle, OnResultReturnListener listener) {
        start(context, SelectionMinimalistActivity.class, bundle);
        sMinimalistListener = listener;
    }

    @Override
    protected void deliver(Object result) {
        OnResultReturnListener listener = sMinimalistListener;
        sMinimalistListener = null;
        if (listener != null) listener.onReturn(result);
    }
}
