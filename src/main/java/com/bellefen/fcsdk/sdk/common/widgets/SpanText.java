/*
 * Adds styling and click behaviour to ranges of a SpanTextView's Spannable. For each Span range,
 * apply() attaches either a click span or an optional StyleSpan, then adds a font span to every
 * range. It then re-sets the text and turns on link movement. The nested span classes keep a
 * reference to this SpanText and call updateState while text is drawn. As a result, the color,
 * underline and typeface held here are read at draw and measure time, not when apply runs. The
 * object is created with the text view's Context and holds one configuration shared by all of its
 * spans.
 */
package com.bellefen.fcsdk.sdk.common.widgets;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;

import com.bellefen.fcsdk.sdk.common.FCLog;

import java.util.List;

public class SpanText extends View {

    private static final class CustomTypefaceSpan extends TypefaceSpan {

        private final SpanText spanText;

        public CustomTypefaceSpan(SpanText spanText) {
            super("");
            this.spanText = spanText;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (spanText != null) {
                spanText.updateState(ds);
            }
        }
    }

    private static final class CustomFontSpan extends MetricAffectingSpan {

        private final SpanText spanText;

        public CustomFontSpan(final SpanText spanText) {
            this.spanText = spanText;
        }

        @Override
        public void updateDrawState(final TextPaint drawState) {
            if (spanText != null) {
                spanText.updateState(drawState);
            }
            // updateState runs first, so color and underline still apply when no typeface is set
            // and apply returns early.
            apply(drawState);
        }

        @Override
        public void updateMeasureState(final TextPaint paint) {
            if (spanText != null) {
                spanText.updateState(paint);
            }
            apply(paint);
        }

        // Emulates the styles of the previous typeface that the new one lacks
        private void apply(final Paint paint) {
            if (spanText == null || spanText.typeface == null) return;
            int oldStyle;

            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // fake holds the styles the old typeface had and the new one lacks. For example, an
            // old style of BOLD_ITALIC (3) with a NORMAL (0) typeface gives 3 & ~0 = 3, so both
            // bold and skew are faked. With a BOLD (1) typeface it gives 3 & ~1 = 2, so only
            // italic is skewed.
            int fake = oldStyle & ~spanText.typeface.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                // A negative horizontal skew slants the glyphs to the right, which imitates
                // italics.
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(spanText.typeface);
        }
    }

    private static final class CustomStyleSpan extends StyleSpan {

        private final SpanText spanText;

        public CustomStyleSpan(SpanText spanText, int style) {
            super(style);
            this.spanText = spanText;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (spanText != null) {
                spanText.updateState(ds);
            }
            // The owner's color and underline are applied first, then StyleSpan adds the bold or
            // italic style.
            super.updateDrawState(ds);
        }
    }

    private static final class CustomClickableSpan extends ClickableSpan {

        private final SpanText spanText;
        private final Span span;

        public CustomClickableSpan(SpanText spanText, Span span) {
            this.spanText = spanText;
            this.span = span;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Without a super call, ClickableSpan's default link color and underline are not
            // applied; only the owner's settings take effect.
            if (spanText != null) {
                spanText.updateState(ds);
            }
        }

        @Override
        public void onClick(View widget) {
            // clickable() is checked again at click time, so a span that stops being clickable
            // ignores taps.
            if (span != null && span.clickable()) {
                span.onClick(widget);
            }
        }
    }

    private final SpanTextView textView;
    private List<Span> spans;

    private int color = -1;

    /**
     * -1 means apply adds no StyleSpan. Any other value is passed to StyleSpan as a Typeface style
     * such as Typeface.BOLD.
     */
    private int style = -1;

    private Typeface typeface;

    private boolean underlined;

    /**
     * textView must be non-null because its Context is read right away.
     */
    public SpanText(SpanTextView textView) {
        super(textView.getContext());
        this.textView = textView;
    }

    /**
     * The list is stored as given and only read when apply runs.
     */
    public SpanText setSpans(List<Span> spans) {
        this.spans = spans;
        return this;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        FCLog.d("setStyle:" + style);
        this.style = style;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public void apply() {
        // Nothing is done if there is no spannable or no spans.
        if (textView.getSpannable() == null) return;
        if (spans == null || spans.isEmpty()) return;
        for (Span span : spans) {
            // Clickable ranges get a click span instead of the StyleSpan, so the style is never
            // applied to them.
            if (span.clickable()) {
                // INCLUSIVE_EXCLUSIVE covers text later inserted at the start of the range but not
                // at the end. For example, start 2 and end 5 covers characters 2 to 4.
                textView.getSpannable().setSpan(new CustomClickableSpan(this, span), span.getStart(), span.getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (style != -1){
                textView.getSpannable().setSpan(new StyleSpan(style), span.getStart(), span.getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Every range gets a font span, whether or not it is clickable.
            textView.getSpannable().setSpan(new CustomFontSpan(this), span.getStart(), span.getEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Re-setting the text applies the new spans. LinkMovementMethod passes taps to the click
        // spans, and the transparent highlight hides the tap highlight.
        textView.setText(textView.getSpannable());
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public void updateState(final TextPaint ds) {
        if (color != -1) {
            ds.setColor(color);
        }

        if (underlined) {
            ds.setUnderlineText(true);
        }
    }
}
