// Replaces the chat UI kit's title bar: back button and text on the left, title in the middle, icon and text on the right.
package com.tencent.qcloud.tuikit.timcommon.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

public class TitleBarLayout extends FrameLayout implements ITitleBarLayout {
    private final LinearLayout leftGroup;
    private final LinearLayout rightGroup;
    private final ImageView leftIcon;
    private final ImageView rightIcon;
    private final TextView leftTitle;
    private final TextView middleTitle;
    private final TextView rightTitle;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int height = dp(48);
        setMinimumHeight(height);

        leftGroup = new LinearLayout(context);
        leftGroup.setOrientation(LinearLayout.HORIZONTAL);
        leftGroup.setGravity(Gravity.CENTER_VERTICAL);
        leftGroup.setPadding(dp(12), 0, dp(12), 0);
        leftIcon = new ImageView(context);
        leftIcon.setImageDrawable(new BackArrow());
        leftIcon.setContentDescription("Back");
        leftGroup.addView(leftIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        leftTitle = text(context, 15);
        leftGroup.addView(leftTitle);
        addView(leftGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.START | Gravity.CENTER_VERTICAL));

        middleTitle = text(context, 17);
        middleTitle.setSingleLine(true);
        middleTitle.setEllipsize(TextUtils.TruncateAt.END);
        middleTitle.setGravity(Gravity.CENTER);
        // A layout may give the title (title_bar_middle_title).
        android.content.res.TypedArray array = context.obtainStyledAttributes(attrs, com.tencent.qcloud.tuikit.timcommon.R.styleable.TitleBarLayout);
        middleTitle.setText(array.getString(com.tencent.qcloud.tuikit.timcommon.R.styleable.TitleBarLayout_title_bar_middle_title));
        array.recycle();
        // The title sits in a RelativeLayout: callers centre their own views in its parent by rule.
        RelativeLayout middleGroup = new RelativeLayout(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        middleGroup.addView(middleTitle, titleParams);
        LayoutParams middleParams = new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.CENTER);
        middleParams.leftMargin = dp(64);
        middleParams.rightMargin = dp(64);
        addView(middleGroup, middleParams);

        rightGroup = new LinearLayout(context);
        rightGroup.setOrientation(LinearLayout.HORIZONTAL);
        rightGroup.setGravity(Gravity.CENTER_VERTICAL);
        rightGroup.setPadding(dp(12), 0, dp(12), 0);
        rightTitle = text(context, 15);
        rightGroup.addView(rightTitle);
        rightIcon = new ImageView(context);
        rightIcon.setVisibility(GONE);
        rightIcon.setContentDescription("Options");
        rightGroup.addView(rightIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        addView(rightGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL));

        leftGroup.setOnClickListener(v -> {
            Activity activity = findActivity(getContext());
            if (activity != null) activity.finish();
        });
    }

    /** The back mark: a left-pointing chevron in the text colour. */
    private static final class BackArrow extends android.graphics.drawable.Drawable {
        private final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

        BackArrow() {
            paint.setColor(Color.BLACK);
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        }

        @Override
        public void draw(android.graphics.Canvas canvas) {
            android.graphics.Rect b = getBounds();
            paint.setStrokeWidth(Math.max(2f, b.width() / 10f));
            android.graphics.Path path = new android.graphics.Path();
            path.moveTo(b.left + b.width() * 0.65f, b.top + b.height() * 0.2f);
            path.lineTo(b.left + b.width() * 0.3f, b.exactCenterY());
            path.lineTo(b.left + b.width() * 0.65f, b.top + b.height() * 0.8f);
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(android.graphics.ColorFilter filter) {
            paint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    }

    /** Runs from a posted task: shows or hides the bar's own view. */
    public static void a(FrameLayout layout, int visibility) {
        layout.setVisibility(visibility);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private TextView text(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(Color.BLACK);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setOnLeftClickListener(View.OnClickListener listener) {
        leftGroup.setOnClickListener(listener);
    }

    @Override
    public void setOnRightClickListener(View.OnClickListener listener) {
        rightGroup.setOnClickListener(listener);
    }

    @Override
    public void setTitle(String title, Position position) {
        switch (position) {
            case LEFT: leftTitle.setText(title); break;
            case RIGHT:
                rightTitle.setText(title);
                if (!TextUtils.isEmpty(title)) rightGroup.setVisibility(VISIBLE);
                break;
            default: middleTitle.setText(title); break;
        }
    }

    @Override
    public LinearLayout getLeftGroup() { return leftGroup; }

    @Override
    public LinearLayout getRightGroup() { return rightGroup; }

    @Override
    public ImageView getLeftIcon() { return leftIcon; }

    @Override
    public void setLeftIcon(int resId) { leftIcon.setImageResource(resId); }

    @Override
    public ImageView getRightIcon() { return rightIcon; }

    @Override
    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
    }

    public void hideRightIcon() { rightIcon.setVisibility(GONE); }

    @Override
    public TextView getLeftTitle() { return leftTitle; }

    @Override
    public TextView getMiddleTitle() { return middleTitle; }

    @Override
    public TextView getRightTitle() { return rightTitle; }
}
