// Stand-in for the one-tap login SDK's page style (com.netease.nis.quicklogin); it keeps what the app sets, the SDK page is not available here.
package com.netease.nis.quicklogin.helper;

import android.content.Context;

import com.netease.nis.quicklogin.listener.LoginListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each Builder setter stores its argument in one map under the setter's name minus the set prefix,
 * and setters with several arguments store a list of them in order. build ignores its context and
 * hands that map to a new config, whose getters read values back by key: an unset key gives null,
 * false, or 0 for the dialog text size.
 */
public final class UnifyUiConfig {
    private final Map<String, Object> values;

    /**
     * The map is copied, so setters called on the builder after build do not change this config.
     */
    UnifyUiConfig(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean getLoadingVisible() {
        return Boolean.TRUE.equals(values.get("LoadingVisible"));
    }

    public LoginListener getLoginListener() {
        return (LoginListener) values.get("LoginListener");
    }

    public String getPrivacyDialogText() {
        return (String) values.get("PrivacyDialogText");
    }

    public float getPrivacyDialogTextSize() {
        // Any Number stored under this key is narrowed to float; an unset key or a value of
        // another type gives 0.
        Object size = values.get("PrivacyDialogTextSize");
        return size instanceof Number ? ((Number) size).floatValue() : 0f;
    }

    public static final class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder setBackgroundImageDrawable(android.graphics.drawable.Drawable p0) {
            values.put("BackgroundImageDrawable", p0);
            return this;
        }

        public Builder setNavigationBackgroundColor(int p0) {
            values.put("NavigationBackgroundColor", p0);
            return this;
        }

        public Builder setNavigationTitleColor(int p0) {
            values.put("NavigationTitleColor", p0);
            return this;
        }

        public Builder setProtocolPageNavTitleColor(int p0) {
            values.put("ProtocolPageNavTitleColor", p0);
            return this;
        }

        public Builder setStatusBarColor(int p0) {
            values.put("StatusBarColor", p0);
            return this;
        }

        public Builder setStatusBarDarkColor(boolean p0) {
            values.put("StatusBarDarkColor", p0);
            return this;
        }

        public Builder setNavigationHeight(int p0) {
            values.put("NavigationHeight", p0);
            return this;
        }

        public Builder setNavigationTitle(String p0) {
            values.put("NavigationTitle", p0);
            return this;
        }

        public Builder setNavigationIcon(String p0) {
            values.put("NavigationIcon", p0);
            return this;
        }

        public Builder setNavigationIconGravity(int p0) {
            values.put("NavigationIconGravity", p0);
            return this;
        }

        public Builder setNavTitleBold(boolean p0) {
            values.put("NavTitleBold", p0);
            return this;
        }

        public Builder setNavigationIconMargin(int p0) {
            values.put("NavigationIconMargin", p0);
            return this;
        }

        public Builder setHideLogo(boolean p0) {
            values.put("HideLogo", p0);
            return this;
        }

        public Builder setMaskNumberColor(int p0) {
            values.put("MaskNumberColor", p0);
            return this;
        }

        public Builder setMaskNumberSize(int p0) {
            values.put("MaskNumberSize", p0);
            return this;
        }

        public Builder setMaskNumberTypeface(android.graphics.Typeface p0) {
            values.put("MaskNumberTypeface", p0);
            return this;
        }

        public Builder setMaskNumberTopYOffset(int p0) {
            values.put("MaskNumberTopYOffset", p0);
            return this;
        }

        public Builder setSloganSize(int p0) {
            values.put("SloganSize", p0);
            return this;
        }

        public Builder setSloganColor(int p0) {
            values.put("SloganColor", p0);
            return this;
        }

        public Builder setSloganTopYOffset(int p0) {
            values.put("SloganTopYOffset", p0);
            return this;
        }

        public Builder setLoginBtnText(String p0) {
            values.put("LoginBtnText", p0);
            return this;
        }

        public Builder setLoginBtnTextColor(int p0) {
            values.put("LoginBtnTextColor", p0);
            return this;
        }

        public Builder setLoginBtnBackgroundRes(String p0) {
            values.put("LoginBtnBackgroundRes", p0);
            return this;
        }

        public Builder setLoginBtnWidth(int p0) {
            values.put("LoginBtnWidth", p0);
            return this;
        }

        public Builder setLoginBtnHeight(int p0) {
            values.put("LoginBtnHeight", p0);
            return this;
        }

        public Builder setLoginBtnTextSize(int p0) {
            values.put("LoginBtnTextSize", p0);
            return this;
        }

        public Builder setLoginBtnTopYOffset(int p0) {
            values.put("LoginBtnTopYOffset", p0);
            return this;
        }

        public Builder setPrivacyTextStart(String p0) {
            values.put("PrivacyTextStart", p0);
            return this;
        }

        public Builder setProtocolText(String p0) {
            values.put("ProtocolText", p0);
            return this;
        }

        public Builder setProtocolLink(String p0) {
            values.put("ProtocolLink", p0);
            return this;
        }

        public Builder setPrivacyTextEnd(String p0) {
            values.put("PrivacyTextEnd", p0);
            return this;
        }

        public Builder setPrivacyTextColor(int p0) {
            values.put("PrivacyTextColor", p0);
            return this;
        }

        public Builder setPrivacyProtocolColor(int p0) {
            values.put("PrivacyProtocolColor", p0);
            return this;
        }

        public Builder setPrivacySize(int p0) {
            values.put("PrivacySize", p0);
            return this;
        }

        public Builder setPrivacyBottomYOffset(int p0) {
            values.put("PrivacyBottomYOffset", p0);
            return this;
        }

        public Builder setPrivacyMarginLeft(int p0) {
            values.put("PrivacyMarginLeft", p0);
            return this;
        }

        public Builder setPrivacyMarginRight(int p0) {
            values.put("PrivacyMarginRight", p0);
            return this;
        }

        public Builder setPrivacyTextMarginLeft(int p0) {
            values.put("PrivacyTextMarginLeft", p0);
            return this;
        }

        public Builder setPrivacyTextGravityCenter(boolean p0) {
            values.put("PrivacyTextGravityCenter", p0);
            return this;
        }

        public Builder setPrivacyTextLayoutGravity(int p0) {
            values.put("PrivacyTextLayoutGravity", p0);
            return this;
        }

        public Builder setPrivacyCheckBoxWidth(int p0) {
            values.put("PrivacyCheckBoxWidth", p0);
            return this;
        }

        public Builder setPrivacyCheckBoxHeight(int p0) {
            values.put("PrivacyCheckBoxHeight", p0);
            return this;
        }

        public Builder setHidePrivacySmh(boolean p0) {
            values.put("HidePrivacySmh", p0);
            return this;
        }

        public Builder setCheckedImageName(String p0) {
            values.put("CheckedImageName", p0);
            return this;
        }

        public Builder setUnCheckedImageName(String p0) {
            values.put("UnCheckedImageName", p0);
            return this;
        }

        public Builder setProtocolPageNavTitle(String p0, String p1, String p2) {
            values.put("ProtocolPageNavTitle", java.util.Arrays.asList((Object) p0, (Object) p1, (Object) p2));
            return this;
        }

        public Builder setProtocolPageNavColor(int p0) {
            values.put("ProtocolPageNavColor", p0);
            return this;
        }

        /**
         * The six arguments are kept as one list in argument order, so setDialogMode(true, 300,
         * 400, 0, 0, false) stores [true, 300, 400, 0, 0, false].
         */
        public Builder setDialogMode(boolean p0, int p1, int p2, int p3, int p4, boolean p5) {
            values.put("DialogMode", java.util.Arrays.asList((Object) p0, (Object) p1, (Object) p2, (Object) p3, (Object) p4, (Object) p5));
            return this;
        }

        public Builder setProtocolDialogMode(boolean p0) {
            values.put("ProtocolDialogMode", p0);
            return this;
        }

        public Builder setPrivacyDialogAuto(boolean p0) {
            values.put("PrivacyDialogAuto", p0);
            return this;
        }

        public Builder setActivityTranslateAnimation(String p0, String p1) {
            values.put("ActivityTranslateAnimation", java.util.Arrays.asList((Object) p0, (Object) p1));
            return this;
        }

        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig(values);
        }
    }
}
