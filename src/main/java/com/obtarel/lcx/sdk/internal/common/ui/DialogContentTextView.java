/*
 * Chooses the text's alignment each time the view is measured. Text wider than the available width
 * is start-aligned and vertically centered, and text that fits is centered both ways.
 */
package com.obtarel.lcx.sdk.internal.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class DialogContentTextView extends TextView {
    private final Rect mBounds = new Rect();

    public DialogContentTextView(Context context) {
        super(context);
    }

    public DialogContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before super.onMeasure runs, this holds the width from the previous pass; on the first
        // pass it is 0, so the size from the measure spec is used instead.
        int parentWidth = super.getMeasuredWidth();
        if (parentWidth <= 0) {
            parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        TextPaint paint = getPaint();
        CharSequence text = getText();
        String string = text == null ? "" : text.toString();
        // getTextBounds measures the whole string as one line: 300px of text against 200px
        // available counts as not fitting.
        paint.getTextBounds(string, 0, string.length(), mBounds);
        int textWidth = mBounds.width();
        // Left-align text that does not fit on one line, center it otherwise
        setGravity(textWidth > parentWidth ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        setTextAlignment(textWidth > parentWidth ? TEXT_ALIGNMENT_TEXT_START : TEXT_ALIGNMENT_CENTER);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
