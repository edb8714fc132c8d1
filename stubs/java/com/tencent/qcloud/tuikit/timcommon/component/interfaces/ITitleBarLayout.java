// Replaces the chat UI kit's title bar interface.
package com.tencent.qcloud.tuikit.timcommon.component.interfaces;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public interface ITitleBarLayout {
    enum Position { LEFT, MIDDLE, RIGHT }

    void setOnLeftClickListener(View.OnClickListener listener);

    void setOnRightClickListener(View.OnClickListener listener);

    void setTitle(String title, Position position);

    LinearLayout getLeftGroup();

    LinearLayout getRightGroup();

    ImageView getLeftIcon();

    void setLeftIcon(int resId);

    ImageView getRightIcon();

    void setRightIcon(int resId);

    TextView getLeftTitle();

    TextView getMiddleTitle();

    TextView getRightTitle();
}
