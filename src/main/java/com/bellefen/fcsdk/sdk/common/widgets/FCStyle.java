package com.bellefen.fcsdk.sdk.common.widgets;

import android.content.Context;
import android.view.ViewGroup;

import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.fcsdk.sdk.common.utils.Skin;

/**
 * The SDK's standard dialog sizes, title and button kinds, each with the skin role that styles it.
 */
public class FCStyle {

    public enum DialogStyle {
        B(320, Skin.Style.DIALOG_B),
        C(300, Skin.Style.DIALOG_C);

        private final int widthDp;
        public final Skin.Style skin;

        DialogStyle(int widthDp, Skin.Style skin) {
            this.widthDp = widthDp;
            this.skin = skin;
        }

        /**
         * The dialog content's size: a fixed width, as tall as its content.
         */
        public ViewGroup.LayoutParams getLayoutParams(Context context) {
            return new ViewGroup.LayoutParams(DeviceUtil.dip2px(context, widthDp), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public enum TitleStyle {
        A(Skin.Style.TITLE_A);

        public final Skin.Style skin;

        TitleStyle(Skin.Style skin) {
            this.skin = skin;
        }
    }

    public enum ButtonStyle {
        LONG(Skin.Style.BUTTON_LONG),
        SHORT(Skin.Style.BUTTON_SHORT),
        SHORT1(Skin.Style.BUTTON_SHORT),
        B(Skin.Style.BUTTON_SECONDARY),
        B1(Skin.Style.BUTTON_SECONDARY);

        public final Skin.Style skin;

        ButtonStyle(Skin.Style skin) {
            this.skin = skin;
        }
    }
}
