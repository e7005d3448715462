/*
 * Holds the fixed look of one custom toast: a ToastConfig can only be made through Builder, which
 * starts from defaults and lets each chained setter override one value before build() copies them
 * all. The fields are package-private and final, so readers in this package see settings that
 * cannot change after build.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.view.Gravity;
import android.widget.Toast;

/**
 * How ToastUtils.showToast draws a custom toast.
 */
public class ToastConfig {
    final String message;
    final int maxWidth;
    final int bgColor;
    final int textColor;
    final int textGravity;
    final int gravity;
    final int duration;
    final int textSize;
    final boolean iconVisible;
    final int radius;

    /**
     * Copies every value from the builder, so later builder calls do not reach a config that was
     * already built.
     */
    private ToastConfig(Builder b) {
        message = b.message;
        maxWidth = b.maxWidth;
        bgColor = b.bgColor;
        textColor = b.textColor;
        textGravity = b.textGravity;
        gravity = b.gravity;
        duration = b.duration;
        textSize = b.textSize;
        iconVisible = b.iconVisible;
        radius = b.radius;
    }

    public static class Builder {
        private String message;
        private int maxWidth;
        /**
         * Defaults when a setter is never called: black with alpha 0xCC behind opaque white 14 sp
         * text, centred both on screen and within the toast, shown for Toast.LENGTH_SHORT, no icon
         * and square corners.
         */
        private int bgColor = 0xCC000000;
        private int textColor = 0xFFFFFFFF;
        private int textGravity = Gravity.CENTER;
        private int gravity = Gravity.CENTER;
        private int duration = Toast.LENGTH_SHORT;
        private int textSize = 14;
        private boolean iconVisible;
        private int radius;

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * In pixels; 0 leaves the width to the text.
         */
        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder bgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder textGravity(int textGravity) {
            this.textGravity = textGravity;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * In sp.
         */
        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Whether the app's icon shows before the text.
         */
        public Builder iconVisible(boolean iconVisible) {
            this.iconVisible = iconVisible;
            return this;
        }

        /**
         * Corner radius in dp.
         */
        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can build
         * several configs.
         */
        public ToastConfig build() {
            return new ToastConfig(this);
        }
    }
}
