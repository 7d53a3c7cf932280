/*
 * Paints the shape through ShapeDrawable with the fill colour, then draw adds the text on top,
 * sized and centred from the current bounds. The Builder only records an intrinsic size and picks
 * the shape. Alpha and colour filter go to both paints, so the text fades together with the shape.
 */
package ee.valmero.ui.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

/**
 * A coloured shape with a short text centred on it, e.g. a user's initials as a picture
 * placeholder:
 * TextDrawable.builder().beginConfig().width(w).height(h).endConfig().buildRound("AB", color).
 * The text is white and bold, half as tall as the smaller side of the drawable.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint;
    private final String text;

    private TextDrawable(Builder builder, Shape shape, String text, int color) {
        super(shape);
        // A null text draws nothing over the shape instead of failing in drawText.
        this.text = text != null ? text : "";

        getPaint().setColor(color);
        getPaint().setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // A width or height that was not configured stays -1, so the drawable takes the size of
        // its bounds.
        setIntrinsicWidth(builder.width);
        setIntrinsicHeight(builder.height);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // Text size follows the bounds on every draw: bounds of 100 by 60 px give 30 px text.
        textPaint.setTextSize(Math.min(width, height) / 2f);

        // ascent is negative and descent positive, so their half sum is how far the glyphs' middle
        // lies from the baseline. Subtracting it puts that middle on the vertical centre of the
        // bounds.
        float baseline = bounds.top + height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.left + width / 2f, baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        super.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the oval stay uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        /**
         * -1 marks an unset size; the constructor passes it on as the intrinsic size.
         */
        private int width = -1;
        private int height = -1;

        private Builder() {
        }

        /**
         * beginConfig and endConfig only return the builder, so a call chain may use or skip them.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * An oval (a circle for a square size) filled with the colour, with the text on it.
         */
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, new OvalShape(), text, color);
        }
    }
}
