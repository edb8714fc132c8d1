/*
 * Builds a settings-style row from the inflated profile_common_row_view layout: a GradientIconView
 * icon, a title, an optional description, an optional right-hand value, a WSwitch, an arrow and a
 * bottom divider. The constructors feed into init, which finds the child views, applies any XML
 * attributes through the same public setters callers use later, and then applies the
 * Telegram-style look when WQTelegramTheme.isSignedInChrome() is true. The telegramStyle flag
 * records that this look was applied, and setBottomLineFullWidth then leaves the divider margins
 * alone. All setters only adjust the child views, so they can be called again at any time after
 * construction.
 */
package com.tencent.qcloud.tuikit.timcommon.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQTelegramTheme;

/**
 * 资料类通用行组件，支持渐变背景图标、标题、描述、右侧文本、开关、箭头与分割线。
 * 属性通过 xml 的 attrs 配置，或通过 java 方法动态设置。
 */
public class ProfileCommonRowView extends RelativeLayout {

  // ---- Views ----
  private GradientIconView iconView;
  private View textContainer;
  private TextView titleView;
  private TextView descriptionView;
  private TextView rightValueView;
  private WSwitch switchView;
  private View bottomLine;
  private ImageView arrowView;
  private boolean telegramStyle;

  public ProfileCommonRowView(Context context) {
    this(context, null);
  }

  public ProfileCommonRowView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProfileCommonRowView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    // Inflating with this as the root attaches the row's children directly to this RelativeLayout,
    // so every findViewById below depends on this call running first.
    LayoutInflater.from(context).inflate(R.layout.profile_common_row_view, this);

    iconView = findViewById(R.id.pcrv_icon);
    textContainer = findViewById(R.id.pcrv_text_container);
    titleView = findViewById(R.id.pcrv_title);
    descriptionView = findViewById(R.id.pcrv_description);
    rightValueView = findViewById(R.id.pcrv_right_value);
    switchView = findViewById(R.id.pcrv_switch);
    arrowView = findViewById(R.id.pcrv_arrow);
    bottomLine = findViewById(R.id.pcrv_bottom_line);

    // With no attributes, every child keeps its layout defaults and none of the setters run, but
    // the Telegram-style step below still applies.
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProfileCommonRowView);

      // icon
      int iconRes = a.getResourceId(R.styleable.ProfileCommonRowView_pcrv_icon_src, 0);
      if (iconRes != 0) {
        iconView.setImageResource(iconRes);
      }

      // 渐变背景
      int gradientStart = a.getColor(R.styleable.ProfileCommonRowView_pcrv_icon_gradient_start, 0);
      int gradientEnd = a.getColor(R.styleable.ProfileCommonRowView_pcrv_icon_gradient_end, 0);
      // Both colors default to 0 when unset, so the icon always receives a gradient pair here,
      // possibly 0 and 0.
      iconView.setGradientColors(gradientStart, gradientEnd);

      int cornerRadius = a.getDimensionPixelSize(R.styleable.ProfileCommonRowView_pcrv_icon_corner_radius, 0);
      if (cornerRadius > 0) {
        iconView.setCornerRadius(cornerRadius);
      }

      // 图标自定义宽高与tint
      int iconW = a.getDimensionPixelSize(R.styleable.ProfileCommonRowView_pcrv_icon_icon_width, -1);
      int iconH = a.getDimensionPixelSize(R.styleable.ProfileCommonRowView_pcrv_icon_icon_height, -1);
      if (iconW != -1) {
        iconView.setIconWidth(iconW);
      }
      if (iconH != -1) {
        iconView.setIconHeight(iconH);
      }
      int iconTint = a.getColor(R.styleable.ProfileCommonRowView_pcrv_icon_tint, Color.WHITE);
      iconView.setIconTint(iconTint);

      boolean showIcon = a.getBoolean(R.styleable.ProfileCommonRowView_pcrv_show_icon, true);
      // This runs before applyTelegramStyle, which reads the icon's visibility at that moment to
      // choose the divider inset.
      setIconVisible(showIcon);

      // title
      String title = a.getString(R.styleable.ProfileCommonRowView_pcrv_title);
      setTitle(title);

      // description
      String description = a.getString(R.styleable.ProfileCommonRowView_pcrv_description);
      setDescription(description);

      // right value
      String rightValue = a.getString(R.styleable.ProfileCommonRowView_pcrv_right_value);
      setRightValue(rightValue);

      // switch
      boolean showSwitch = a.getBoolean(R.styleable.ProfileCommonRowView_pcrv_show_switch, false);
      setSwitchVisible(showSwitch);

      boolean switchChecked = a.getBoolean(R.styleable.ProfileCommonRowView_pcrv_switch_checked, false);
      setSwitchChecked(switchChecked);

      // arrow
      boolean showArrow = a.getBoolean(R.styleable.ProfileCommonRowView_pcrv_show_arrow, true);
      setArrowVisible(showArrow);

      // bottom line
      boolean showBottomLine = a.getBoolean(R.styleable.ProfileCommonRowView_pcrv_show_bottom_line, false);
      setBottomLineVisible(showBottomLine);

      boolean bottomLineFullWidth = a.getBoolean(R.styleable.ProfileCommonRowView_pcrv_bottom_line_full_width, true);
      // This runs while telegramStyle is still false, so these margins are set now and later
      // replaced if the Telegram-style step runs.
      setBottomLineFullWidth(bottomLineFullWidth);

      // right value style
      int rightValueBgColor = a.getColor(R.styleable.ProfileCommonRowView_pcrv_right_value_bg_color, 0);
      int rightValueTextColor = a.getColor(R.styleable.ProfileCommonRowView_pcrv_right_value_text_color, 0);
      int rightValueCornerRadius = a.getDimensionPixelSize(R.styleable.ProfileCommonRowView_pcrv_right_value_corner_radius, 0);
      // The style is applied only if at least one of the three values is non-zero. A corner radius
      // on its own has no visible effect, because setRightValueStyle draws a background only when
      // bgColor is non-zero.
      if (rightValueBgColor != 0 || rightValueTextColor != 0 || rightValueCornerRadius != 0) {
        setRightValueStyle(rightValueTextColor, rightValueBgColor, rightValueCornerRadius);
      }

      // The TypedArray is returned to the system once every attribute above has been read.
      a.recycle();
    }
    if (WQTelegramTheme.isSignedInChrome()) {
      applyTelegramStyle();
    }
  }

  /**
   * Switches the row to fixed sizes and theme colors. At density 2 the icon becomes 60×60 px with
   * a 14 px corner radius.
   */
  private void applyTelegramStyle() {
    float density = getResources().getDisplayMetrics().density;
    int iconSize = Math.round(30 * density);
    ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
    iconParams.width = iconSize;
    iconParams.height = iconSize;
    iconView.setLayoutParams(iconParams);
    iconView.setCornerRadius(Math.round(7 * density));
    // Flattens the gradient to a single color: the end color if it is non-zero, otherwise the
    // start color. If both are 0, the existing gradient is kept.
    int telegramIconColor = iconView.getEndColor() != 0 ? iconView.getEndColor() : iconView.getStartColor();
    if (telegramIconColor != 0) {
      iconView.setGradientColors(telegramIconColor, telegramIconColor);
    }

    titleView.setTextColor(WQTelegramTheme.text(getContext()));
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    titleView.setTypeface(Typeface.DEFAULT);
    descriptionView.setTextColor(WQTelegramTheme.muted(getContext()));
    descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    rightValueView.setTextColor(WQTelegramTheme.muted(getContext()));
    rightValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    arrowView.setImageTintList(ColorStateList.valueOf(WQTelegramTheme.disabled(getContext())));

    bottomLine.setBackgroundColor(WQTelegramTheme.line(getContext()));
    LayoutParams lineParams = (LayoutParams) bottomLine.getLayoutParams();
    // The divider starts past the icon (58dp) only if the icon is visible now. A later
    // setIconVisible call does not move it.
    int startPadding = iconView.getVisibility() == VISIBLE ? Math.round(58 * density) : Math.round(16 * density);
    lineParams.leftMargin = startPadding;
    lineParams.rightMargin = 0;
    bottomLine.setLayoutParams(lineParams);
    // From here on, setBottomLineFullWidth returns without changes, so these margins stay in
    // place.
    telegramStyle = true;
  }

  // ---- 方法 ----

  public void setIcon(int resId) {
    iconView.setImageResource(resId);
  }

  public void setIcon(android.graphics.drawable.Drawable drawable) {
    iconView.setImageDrawable(drawable);
  }

  public void setGradientColors(int startColor, int endColor) {
    iconView.setGradientColors(startColor, endColor);
  }

  public void setIconTint(int color) {
    iconView.setIconTint(color);
  }

  public void setIconSize(int widthDp, int heightDp) {
    iconView.setIconSize(widthDp, heightDp);
  }

  public void setIconCornerRadius(int radiusDp) {
    iconView.setCornerRadius(radiusDp);
  }

  /**
   * Besides showing or hiding the icon, this re-anchors the text block so it starts right after
   * the icon or sits flush at the start edge.
   */
  public void setIconVisible(boolean visible) {
    iconView.setVisibility(visible ? VISIBLE : GONE);
    // 调整 textContainer 的 start 约束：有图标时向右偏移，无图标时贴边
    LayoutParams textLp = (LayoutParams) textContainer.getLayoutParams();
    if (visible) {
      textLp.addRule(RelativeLayout.END_OF, R.id.pcrv_icon);
      // The 12dp margin is truncated, not rounded. At density 2.625 it comes to 31.5 and becomes
      // 31 px.
      int dp12 = (int) (12 * getResources().getDisplayMetrics().density);
      textLp.setMarginStart(dp12);
    } else {
      textLp.removeRule(RelativeLayout.END_OF);
      textLp.setMarginStart(0);
    }
    // Reassigning the layout params triggers a new layout pass, so the changed rule and margin
    // take effect.
    textContainer.setLayoutParams(textLp);
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  public TextView getTitleView() {
    return titleView;
  }

  /**
   * A null or empty description hides the line with GONE, so it takes no space. The old text stays
   * in the view but is not shown.
   */
  public void setDescription(String description) {
    if (description != null && !description.isEmpty()) {
      descriptionView.setVisibility(VISIBLE);
      descriptionView.setText(description);
    } else {
      descriptionView.setVisibility(GONE);
    }
  }

  public TextView getDescriptionView() {
    return descriptionView;
  }

  /**
   * Same rule as setDescription: null or empty hides the value with GONE, and otherwise it is
   * shown with the given text.
   */
  public void setRightValue(String value) {
    if (value != null && !value.isEmpty()) {
      rightValueView.setVisibility(VISIBLE);
      rightValueView.setText(value);
    } else {
      rightValueView.setVisibility(GONE);
    }
  }

  public TextView getRightValueView() {
    return rightValueView;
  }

  /**
   * 设置右侧值样式（文字色、背景色、圆角）
   *
   * @param textColor    文字颜色，0表示不修改
   * @param bgColor      背景色，0表示不设置背景
   * @param cornerRadius 背景圆角半径（px）
   */
  public void setRightValueStyle(int textColor, int bgColor, int cornerRadius) {
    if (textColor != 0) {
      rightValueView.setTextColor(textColor);
    }
    // Background and padding are applied together only when a background color is given. A bgColor
    // of 0 leaves any earlier background and padding untouched.
    if (bgColor != 0) {
      android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
      bg.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
      bg.setColor(bgColor);
      bg.setCornerRadius(cornerRadius);
      rightValueView.setBackground(bg);
      // 给背景加点内边距
      int hPad = (int) (9 * getResources().getDisplayMetrics().density);
      int vPad = (int) (4 * getResources().getDisplayMetrics().density);
      rightValueView.setPadding(hPad, vPad, hPad, vPad);
    }
  }

  /**
   * 设置右侧值为当前设备样式（auth_good配色 + 圆角背景 + 粗体）
   */
  public void setRightValueCurrentDeviceStyle() {
    // The very large radius is meant to round the background's ends as far as the view's height
    // allows.
    setRightValueStyle(
        getResources().getColor(R.color.auth_good),
        getResources().getColor(R.color.auth_good_bg),
        (int) (999 * getResources().getDisplayMetrics().density)
    );
    rightValueView.setTypeface(null, android.graphics.Typeface.BOLD);
  }

  /**
   * 重置右侧值样式为默认（无背景、auth_txt_3文字色）
   */
  public void resetRightValueStyle() {
    // Clears everything setRightValueStyle and setRightValueCurrentDeviceStyle may have set:
    // background, padding, color and bold weight.
    rightValueView.setBackground(null);
    rightValueView.setTextColor(getResources().getColor(R.color.auth_txt_3));
    rightValueView.setPadding(0, 0, 0, 0);
    rightValueView.setTypeface(null, android.graphics.Typeface.NORMAL);
  }

  public WSwitch getSwitchView() {
    return switchView;
  }

  public void setSwitchVisible(boolean visible) {
    switchView.setVisibility(visible ? VISIBLE : GONE);
  }

  public void setSwitchChecked(boolean checked) {
    switchView.setChecked(checked);
  }

  /**
   * Forwards to the switch's silent path, which changes the state without animating and without
   * calling the listener.
   */
  public void setSwitchCheckedSilently(boolean checked) {
    switchView.setCheckedSilently(checked);
  }

  public void setOnSwitchCheckedChangeListener(WSwitch.OnCheckedChangeListener listener) {
    switchView.setOnCheckedChangeListener(listener);
  }

  public void setArrowVisible(boolean visible) {
    arrowView.setVisibility(visible ? VISIBLE : GONE);
  }

  /**
   * This does nothing until the row has layout params, that is, until a parent has been assigned.
   */
  public void setRowHeight(int heightPx) {
    ViewGroup.LayoutParams lp = getLayoutParams();
    if (lp != null) {
      lp.height = heightPx;
      setLayoutParams(lp);
    }
  }

  /**
   * 设置分割线
   */
  public void setBottomLineVisible(boolean visible) {
    bottomLine.setVisibility(visible ? VISIBLE : GONE);
  }

  /**
   * 设置分割线宽度
   *
   * @param fullWidth true=全宽（贴齐左右），false=有padding
   */
  public void setBottomLineFullWidth(boolean fullWidth) {
    // Skipped once the Telegram-style look is applied, so its divider inset is not overwritten.
    if (bottomLine != null && !telegramStyle) {
      LayoutParams lp = (LayoutParams) bottomLine.getLayoutParams();
      if (fullWidth) {
        lp.leftMargin = 0;
        lp.rightMargin = 0;
      } else {
        int dp16 = (int) (16 * getResources().getDisplayMetrics().density);
        lp.leftMargin = dp16;
        lp.rightMargin = dp16;
      }
      bottomLine.setLayoutParams(lp);
    }
  }
}
