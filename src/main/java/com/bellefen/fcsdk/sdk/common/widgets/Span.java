package com.bellefen.fcsdk.sdk.common.widgets;

import android.view.View;

/**
 * One piece of a SpanTextView's text: NORMAL or FEATURED (a link-like piece), clickable when it
 * has a listener. SpanTextView sets its range when it joins the pieces.
 */
public class Span {

    public enum Type {
        NORMAL,
        FEATURED
    }

    private final String text;
    private final Type type;
    private View.OnClickListener onClickListener;
    private int start;
    private int end;

    public Span(String text, Type type) {
        this.text = text == null ? "" : text;
        this.type = type;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public boolean clickable() {
        return onClickListener != null;
    }

    public void onClick(View widget) {
        if (onClickListener != null) {
            onClickListener.onClick(widget);
        }
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    String getText() {
        return text;
    }

    Type getType() {
        return type;
    }

    void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
