/*
 * Maps each Style role to a style resource the app may define. The resources are found once by
 * name and cached in styles, and selected attributes are then copied from a style onto views.
 * Lookups go through styleId, which builds the cache on first use through available and initData.
 * Attributes are read from a TypedArray whose positions come from index, a binary search over the
 * sorted ATTRS. An apply or get call whose role has no style returns without touching the view.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.common.widgets.SpanText;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's skin for the SDK's screens. A game skins a role (a dialog box, a title, a button,
 * an icon...) by defining an Android style named "FivecrossStyle" + the role's name, for example
 * FivecrossStyleTitleA. Applying a role gives its view the style's background, text colour, text
 * size, hint colour and image (android:background, textColor, textSize, textColorHint, src);
 * an icon role may also name a variant of the icon in android:tag. Roles without a style keep
 * the layout's look.
 */
public class Skin {

    private static final String STYLE_PREFIX = "FivecrossStyle";

    /**
     * A TypedArray lists values in the order of this array, so positions are found with index()
     * rather than written as constants. The static block must sort the array before any lookup.
     */
    private static final int[] ATTRS = {
            android.R.attr.background,
            android.R.attr.textColor,
            android.R.attr.textSize,
            android.R.attr.textColorHint,
            android.R.attr.src,
            android.R.attr.tag,
    };

    static {
        // obtainStyledAttributes needs the attribute ids in ascending order.
        Arrays.sort(ATTRS);
    }

    /**
     * Null until initData runs. After that it maps a role name to a style resource id and holds
     * only the roles the app defines. It is guarded by the class lock.
     */
    private static Map<String, Integer> styles;

    public enum Style {
        DIALOG_A("DialogA"),
        DIALOG_B("DialogB"),
        DIALOG_C("DialogC"),
        DIALOG_D("DialogD"),
        TITLE_A("TitleA"),
        TITLE_B1("TitleB1"),
        TITLE_B2("TitleB2"),
        CONTENT_C1("ContentC1"),
        CONTENT_C2("ContentC2"),
        BUTTON_LONG("ButtonLong"),
        BUTTON_SHORT("ButtonShort"),
        BUTTON_SECONDARY("ButtonSecondary"),
        CHECKBOX("Checkbox"),
        INPUT("Input"),
        INPUT_BG("InputBg"),
        INPUT_HINT("InputHint"),
        INPUT_INNER("InputInner"),
        SUBAREA("Subarea"),
        PROGRESS_BAR("ProgressBar"),
        ICON_ACCOUNT("IconAccount"),
        ICON_BACK("IconBack"),
        ICON_CLOSE("IconClose"),
        ICON_COPY("IconCopy"),
        ICON_ACCOUNT_LOGIN("IconAccountLogin"),
        ICON_APPLE_LOGIN("IconAppleLogin"),
        ICON_FACEBOOK_LOGIN("IconFacebookLogin"),
        ICON_GOOGLE_LOGIN("IconGoogleLogin"),
        ICON_MOBILE_AUTH_LOGIN("IconMobileAuthLogin"),
        ICON_MOBILE_LOGIN("IconMobileLogin"),
        ICON_MORE_LOGIN("IconMoreLogin"),
        ICON_ONE_CLICK_LOGIN("IconOneClickLogin"),
        ICON_QQ_LOGIN("IconQQLogin"),
        ICON_TAPTAP_LOGIN("IconTaptapLogin"),
        ICON_WECHAT_LOGIN("IconWechatLogin");

        /**
         * Appended to STYLE_PREFIX to find the resource, and used as the key in styles. The set*
         * helpers and getIconStyle take this same text.
         */
        public final String name;

        Style(String name) {
            this.name = name;
        }
    }

    /**
     * A view and the role it plays.
     */
    public static class Styleable {
        final View view;
        final Style style;

        public Styleable(View view, Style style) {
            this.view = view;
            this.style = style;
        }
    }

    /**
     * Finds the skin styles the app defines.
     */
    public static synchronized void initData(Context context) {
        Map<String, Integer> found = new HashMap<>();
        for (Style style : Style.values()) {
            // getIdentifier returns 0 when no style of that name exists, so such roles are left
            // out of the map.
            int id = context.getResources().getIdentifier(STYLE_PREFIX + style.name, "style", context.getPackageName());
            if (id != 0) {
                found.put(style.name, id);
            }
        }
        styles = found;
    }

    /**
     * Whether the app defines any skin style.
     */
    public static synchronized boolean available(Context context) {
        // The first query triggers the scan; later calls reuse its result.
        if (styles == null) {
            initData(context);
        }
        return !styles.isEmpty();
    }

    public static void apply(Context context, Styleable... styleables) {
        apply(context, Arrays.asList(styleables));
    }

    public static void apply(Context context, List<Styleable> styleables) {
        for (Styleable styleable : styleables) {
            // Null entries, views or roles are skipped, so callers can pass optional views.
            if (styleable != null && styleable.view != null && styleable.style != null) {
                applyStyle(context, styleable.view, styleable.style.name);
            }
        }
    }

    /**
     * Takes the role name as a string. A name that matches no discovered style leaves the view
     * unchanged.
     */
    public static void setDialogStyle(Context context, View view, String styleName) {
        applyStyle(context, view, styleName);
    }

    public static void setContentTextStyle(Context context, TextView view, String styleName) {
        applyStyle(context, view, styleName);
    }

    public static void setIconStyle(Context context, ImageView view, String styleName) {
        applyStyle(context, view, styleName);
    }

    /**
     * The icon variant the skin names for a role (its android:tag), or null.
     */
    public static String getIconStyle(Context context, String styleName) {
        Integer id = styleId(context, styleName);
        if (id == null) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(id, ATTRS);
        try {
            // Null when the style sets no android:tag.
            return a.getString(index(android.R.attr.tag));
        } finally {
            a.recycle();
        }
    }

    private static Integer styleId(Context context, String styleName) {
        if (!available(context)) {
            return null;
        }
        // Reads the map under the same lock that initData uses to replace it.
        synchronized (Skin.class) {
            return styles.get(styleName);
        }
    }

    /**
     * With ATTRS sorted, this returns the position of attr, from 0 to 5. An attribute not in ATTRS
     * would give a negative value.
     */
    private static int index(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }

    private static void applyStyle(Context context, View view, String styleName) {
        Integer id = view == null ? null : styleId(context, styleName);
        if (id == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(id, ATTRS);
        try {
            // The background applies to any kind of view; the remaining attributes depend on the
            // view's type.
            Drawable background = a.getDrawable(index(android.R.attr.background));
            if (background != null) {
                view.setBackground(background);
            }
            ColorStateList textColor = a.getColorStateList(index(android.R.attr.textColor));
            // SpanText is checked before TextView, so it receives only the default colour of the
            // text colour, never a size or a hint colour.
            if (view instanceof SpanText) {
                if (textColor != null) {
                    ((SpanText) view).setColor(textColor.getDefaultColor());
                }
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (textColor != null) {
                    textView.setTextColor(textColor);
                }
                // Checked with hasValue because getDimension's fallback of 0 would shrink the text
                // to nothing. getDimension already converts to pixels, so the size is set in PX to
                // avoid scaling twice: 16sp at a scaled density of 2 becomes 32 px.
                if (a.hasValue(index(android.R.attr.textSize))) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(index(android.R.attr.textSize), 0));
                }
                ColorStateList hint = a.getColorStateList(index(android.R.attr.textColorHint));
                if (hint != null) {
                    textView.setHintTextColor(hint);
                }
            } else if (view instanceof ImageView) {
                Drawable src = a.getDrawable(index(android.R.attr.src));
                if (src != null) {
                    ((ImageView) view).setImageDrawable(src);
                }
            }
        } finally {
            // A TypedArray must be recycled after use; the finally block does it even if a setter
            // throws.
            a.recycle();
        }
    }
}
