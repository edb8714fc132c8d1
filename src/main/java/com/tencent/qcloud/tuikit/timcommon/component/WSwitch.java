/*
 * Draws a two-state toggle: a rounded track whose color blends from an off color to an on color by
 * progress, plus a white, shadowed circular thumb that slides with the same progress. A click
 * toggles the state when the view is enabled. Every state change goes through CheckedState, which
 * runs the visual update and, if requested, the listener only when the value actually changes.
 * Progress is animated over 200 ms if the view is attached to a window; otherwise it jumps
 * straight to 0 or 1.
 */
package com.tencent.qcloud.tuikit.timcommon.component;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tuikit.timcommon.telegram.WQTelegramTheme;

/**
 * 自定义开关组件（WSwitch）
 * 支持带阴影的滑块、平滑切换动画效果
 */
public class WSwitch extends View {

  /**
   * 选中状态变化监听器
   */
  public interface OnCheckedChangeListener {
    void onCheckedChanged(WSwitch view, boolean isChecked);
  }

  // 画笔
  private Paint paint;

  // 圆角矩形区域
  private RectF trackRect;

  // 开关状态监听
  private OnCheckedChangeListener onCheckedChangeListener;

  // 动画进度 0f ~ 1f
  private float progress = 0f;

  // 动画 Animator
  private ValueAnimator animator;

  // 配色（固定）
  private final int colorOff = WQTelegramTheme.isSignedInChrome() ? WQTelegramTheme.switchOff(getContext()) : android.graphics.Color.parseColor("#e7eaf3");
  /**
   * Field initializers run after the View superclass constructor, so getContext() already returns
   * the context when these colors are picked.
   */
  private final int colorOn = WQTelegramTheme.isSignedInChrome() ? WQTelegramTheme.accent(getContext()) : android.graphics.Color.parseColor("#5b8cff");

  // 滑块颜色（固定白色）
  private final int thumbColor = android.graphics.Color.WHITE;

  // 开关状态
  private final CheckedState checkedState = new CheckedState();

  public WSwitch(Context context) {
    super(context);
    init();
  }

  public WSwitch(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public WSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    trackRect = new RectF();

    // 点击切换状态（禁用时忽略）
    setOnClickListener(v -> {
      if (isEnabled()) {
        toggle();
      }
    });
  }

  private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

  public boolean isChecked() {
    return checkedState.isChecked();
  }

  public void setChecked(boolean checked) {
    setChecked(checked, true);
  }

  /**
   * 设置开关状态并触发回调，可选是否播放动画
   *
   * @param checked 是否选中
   * @param animate 是否播放切换动画（仅在视图已附加到窗口时生效）
   */
  public void setChecked(boolean checked, boolean animate) {
    setChecked(checked, animate, true);
  }

  public void setCheckedSilently(boolean checked) {
    setChecked(checked, false, false);
  }

  /**
   * If the view is not attached (no window token), any running animation is cancelled first, so it
   * cannot later overwrite the progress set here.
   */
  private void setChecked(boolean checked, boolean animate, boolean notify) {
    checkedState.setChecked(checked, notify, () -> {
      if (animate && getWindowToken() != null) {
        startAnimation(checked);
      } else {
        if (animator != null && animator.isRunning()) {
          animator.cancel();
        }
        progress = checked ? 1f : 0f;
        invalidate();
      }
    }, this::notifyCheckedChanged);
  }

  public void notifyCheckedChanged() {
    if (onCheckedChangeListener != null) {
      onCheckedChangeListener.onCheckedChanged(this, isChecked());
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // A disabled switch is drawn at half opacity. The click handler in init checks isEnabled, so
    // clicks are ignored.
    setAlpha(enabled ? 1.0f : 0.5f);
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    this.onCheckedChangeListener = listener;
  }

  /**
   * Goes through the public setChecked, so the change is animated and the listener is called.
   */
  public void toggle() {
    setChecked(!isChecked());
  }

  /**
   * Defaults to 44×26 dp. At density 2 it requests 88×52 px unless the parent's measure spec
   * requires otherwise.
   */
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // 默认尺寸 dp
    int defaultWidth = dp2px(44);
    int defaultHeight = dp2px(26);

    int width = measureDimension(defaultWidth, widthMeasureSpec);
    int height = measureDimension(defaultHeight, heightMeasureSpec);

    setMeasuredDimension(width, height);
  }

  @Override
  public void onDraw(Canvas canvas) {
    float w = getWidth();
    float h = getHeight();
    float cornerRadius = h / 2f;

    // 颜色插值
    int interpolatedColor = (int) argbEvaluator.evaluate(progress, colorOff, colorOn);
    paint.setColor(interpolatedColor);

    // 背景只绘制填充
    trackRect.set(0, 0, w, h);
    canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);

    // 滑块
    float padding = dp2px(3);
    float thumbRadius = (h - padding * 2) / 2f;

    // This simplifies to w − h. With w=88, h=52 and padding=6, the thumb radius is 20 and the
    // centre moves from 26 to 62.
    float maxTranslateX = w - (h - padding * 2) - padding * 2; // 最大移动距离
    float cx = padding + thumbRadius + maxTranslateX * progress;

    // 滑块阴影
    paint.setShadowLayer(dp2px(2), 0f, dp2px(1), Color.parseColor("#40000000"));
    paint.setColor(thumbColor);
    canvas.drawCircle(cx, h / 2f, thumbRadius, paint);

    // 清除阴影，避免影响后续绘制
    paint.clearShadowLayer();
  }

  private int dp2px(float dp) {
    return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
  }

  /**
   * EXACTLY uses the given size, AT_MOST takes the smaller of the default and the limit, and
   * UNSPECIFIED uses the default. For example, AT_MOST 60 with a default of 88 gives 60.
   */
  private int measureDimension(int defaultSize, int measureSpec) {
    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);
    if (mode == MeasureSpec.EXACTLY) {
      return size;
    } else if (mode == MeasureSpec.AT_MOST) {
      return Math.min(defaultSize, size);
    }
    return defaultSize;
  }

  private void startAnimation(boolean checked) {
    if (animator != null && animator.isRunning()) {
      animator.cancel();
    }
    // The animation starts from the current progress, so reversing a toggle mid-way continues from
    // where the thumb is.
    animator = ValueAnimator.ofFloat(progress, checked ? 1f : 0f);
    animator.setDuration(200);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    animator.addUpdateListener(animation -> {
      progress = (Float) animation.getAnimatedValue();
      invalidate();
    });
    animator.start();
  }

  /**
   * Keeps the checked flag. The order inside setChecked means the listener sees the new value from
   * isChecked.
   */
  public static final class CheckedState {
    private boolean checked;

    public boolean isChecked() {
      return checked;
    }

    public void setChecked(boolean newChecked, boolean notify, Runnable applyState, Runnable notifyListener) {
      // Setting the same value does nothing: there is no redraw and no callback.
      if (checked == newChecked) {
        return;
      }
      checked = newChecked;
      applyState.run();
      if (notify) {
        notifyListener.run();
      }
    }
  }
}
