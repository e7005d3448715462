package com.bellefen.fcsdk.sdk.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView whose text is joined from Spans. The NORMAL spans share one look (getNormalText) and
 * the FEATURED spans another (getFeaturedText); each look takes its colour and style from a text
 * appearance style, and the skin can recolour it.
 */
public class SpanTextView extends TextView {

    private final SpanText normalText;
    private final SpanText featuredText;
    private Spannable spannable;

    public SpanTextView(Context context) {
        this(context, null);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalText = new SpanText(this);
        featuredText = new SpanText(this);
    }

    public void setNormalTextStyle(Context context, int styleResId) {
        readStyle(context, styleResId, normalText);
    }

    public void setFeaturedTextStyle(Context context, int styleResId) {
        readStyle(context, styleResId, featuredText);
    }

    private static void readStyle(Context context, int styleResId, SpanText target) {
        if (styleResId == 0) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(styleResId, new int[]{android.R.attr.textStyle, android.R.attr.textColor});
        try {
            if (a.hasValue(0)) {
                target.setStyle(a.getInt(0, 0));
            }
            if (a.hasValue(1)) {
                target.setColor(a.getColor(1, -1));
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Joins the spans into this view's text and applies both looks.
     */
    public void setSpans(List<Span> spans) {
        StringBuilder sb = new StringBuilder();
        List<Span> normal = new ArrayList<>();
        List<Span> featured = new ArrayList<>();
        for (Span span : spans) {
            span.setRange(sb.length(), sb.length() + span.getText().length());
            sb.append(span.getText());
            (span.getType() == Span.Type.FEATURED ? featured : normal).add(span);
        }
        spannable = new SpannableString(sb);
        normalText.setSpans(normal).apply();
        featuredText.setSpans(featured).apply();
        setText(spannable);
    }

    public Spannable getSpannable() {
        return spannable;
    }

    public SpanText getNormalText() {
        return normalText;
    }

    public SpanText getFeaturedText() {
        return featuredText;
    }
}
