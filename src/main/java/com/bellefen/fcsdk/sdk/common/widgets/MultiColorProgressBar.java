/*
 * A custom View that paints one gradient bar from the left edge, as wide as the stored progress
 * allows. setProgress clamps the value and asks for a redraw.
 */
package com.bellefen.fcsdk.sdk.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin loading bar filled with a colour gradient up to its progress (0 to 100).
 */
public class MultiColorProgressBar extends View {

    private static final int[] COLORS = {0xFF4FC3F7, 0xFF7986CB, 0xFFBA68C8};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public MultiColorProgressBar(Context context) {
        this(context, null);
    }

    public MultiColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a 400 px wide view at progress 25 fills 100 px. At 0 nothing is drawn.
        float width = getWidth() * progress / 100f;
        if (width <= 0) {
            return;
        }
        // The gradient spans the full view width, so a partial bar shows only the left colours.
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, getHeight(), paint);
    }
}
