/*
 * Stand-in for the Aliyun number auth SDK (com.mobile.auth.gatewayauth), outside code not served
 * here. The look of the one-key login page. The stand-in never shows that page, so the builder
 * only keeps each value under its setter's name.
 */
package com.mobile.auth.gatewayauth;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The builder copies its values into an unmodifiable map that nothing reads back, so no setting
 * has any effect in this stub, unlike the SDK's AuthUIConfig, which offers a getter for each
 * setting.
 */
public final class AuthUIConfig {
    private final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(values));
    }

    public static final class Builder {
        private final Map<String, Object> values = new LinkedHashMap<String, Object>();

        public Builder setStatusBarColor(int color) {
            values.put("statusBarColor", color);
            return this;
        }

        public Builder setNavHidden(boolean hidden) {
            values.put("navHidden", hidden);
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            values.put("logoHidden", hidden);
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            values.put("sloganHidden", hidden);
            return this;
        }

        public Builder setLightColor(boolean light) {
            values.put("lightColor", light);
            return this;
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            values.put("switchAccHidden", hidden);
            return this;
        }

        public Builder setWebNavColor(int color) {
            values.put("webNavColor", color);
            return this;
        }

        public Builder setWebNavTextColor(int color) {
            values.put("webNavTextColor", color);
            return this;
        }

        public Builder setWebNavTextSize(int size) {
            values.put("webNavTextSize", size);
            return this;
        }

        public Builder setWebNavReturnImgPath(String path) {
            values.put("webNavReturnImgPath", path);
            return this;
        }

        public Builder setNumberSize(int size) {
            values.put("numberSize", size);
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            values.put("numFieldOffsetY", offsetY);
            return this;
        }

        public Builder setNumberColor(int color) {
            values.put("numberColor", color);
            return this;
        }

        public Builder setLogBtnText(String text) {
            values.put("logBtnText", text);
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            values.put("logBtnTextColor", color);
            return this;
        }

        public Builder setLogBtnTextSize(int size) {
            values.put("logBtnTextSize", size);
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            values.put("logBtnHeight", height);
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int margin) {
            values.put("logBtnMarginLeftAndRight", margin);
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            values.put("logBtnOffsetY", offsetY);
            return this;
        }

        public Builder setLogBtnBackgroundPath(String path) {
            values.put("logBtnBackgroundPath", path);
            return this;
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            values.put("privacyOffsetY", offsetY);
            return this;
        }

        public Builder setVendorPrivacyPrefix(String prefix) {
            values.put("vendorPrivacyPrefix", prefix);
            return this;
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            values.put("vendorPrivacySuffix", suffix);
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            values.put("appPrivacyOne", new Object[] {name, url});
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            values.put("appPrivacyTwo", new Object[] {name, url});
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            values.put("appPrivacyColor", new Object[] {baseColor, linkColor});
            return this;
        }

        public Builder setProtocolGravity(int gravity) {
            values.put("protocolGravity", gravity);
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            values.put("privacyTextSize", size);
            return this;
        }

        public Builder setPrivacyMargin(int margin) {
            values.put("privacyMargin", margin);
            return this;
        }

        public Builder setCheckBoxWidth(int width) {
            values.put("checkBoxWidth", width);
            return this;
        }

        public Builder setCheckBoxHeight(int height) {
            values.put("checkBoxHeight", height);
            return this;
        }

        public Builder setCheckedImgPath(String path) {
            values.put("checkedImgPath", path);
            return this;
        }

        public Builder setUncheckedImgPath(String path) {
            values.put("uncheckedImgPath", path);
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(values);
        }
    }
}
