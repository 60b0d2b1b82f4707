/*
 * Draws the normal text, then strokes a rectangle just inside the view's bounds. The stroke is 1
 * dp wide and uses the text colour read at construction, unless setBorderColor replaces it.
 */
package com.elrevex.enterprisehouse100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with a thin border around it, in its own colour.
 */
public class TextBorderView extends TextView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The density is pixels per dp, so the stroke is 1 dp. On an xhdpi screen that is 2 px.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        borderPaint.setColor(getCurrentTextColor());
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so an inset of half the width keeps the whole line
        // inside the view. With width 2, the rectangle runs from 1 to width − 1.
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }
}
