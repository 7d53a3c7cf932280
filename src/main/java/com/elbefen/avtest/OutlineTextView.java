/*
 * Draws the text twice in onDraw: first as a black stroke of outlineWidth pixels with round joins,
 * then filled in the view's own colours on top. Swapping colours between the passes calls
 * setTextColor, and the drawingOutline flag silences the invalidate calls that follow, so drawing
 * never schedules itself again.
 */
package com.elbefen.avtest;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that draws a dark outline around its text, so the text stays readable over video.
 */
public class OutlineTextView extends TextView {

    private static final int OUTLINE_COLOR = Color.BLACK;
    private static final float OUTLINE_WIDTH_DP = 2f;

    /**
     * Outline width in pixels, fixed at construction; 2 dp on a display of density 3 gives 6 px.
     */
    private final float outlineWidth;
    /**
     * True while onDraw swaps the text colour for the outline pass; the invalidate calls that
     * setTextColor makes are then dropped, so drawing does not schedule another draw.
     */
    private boolean drawingOutline;

    public OutlineTextView(Context context) {
        this(context, null);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OUTLINE_WIDTH_DP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void invalidate() {
        if (!drawingOutline) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Taken before the swap so the fill pass gets back the full colour state list, not only
        // the black set for the outline.
        ColorStateList textColors = getTextColors();
        TextPaint paint = getPaint();

        drawingOutline = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(outlineWidth);
        setTextColor(OUTLINE_COLOR);
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        setTextColor(textColors);
        drawingOutline = false;

        // The stroke is centred on the glyph edges, so this fill covers its inner half and only
        // the outer half shows as the outline.
        super.onDraw(canvas);
    }
}
