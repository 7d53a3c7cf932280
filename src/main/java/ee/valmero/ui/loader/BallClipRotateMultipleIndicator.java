/*
 * Draws a two-ring spinner: an outer pair of quarter arcs turns one way while a smaller inner pair
 * turns the opposite way, and both shrink and grow together. onCreateAnimators supplies two
 * endless one-second animators that write scaleFloat and degrees and request a redraw, and draw
 * reads those fields on the next frame.
 */
package ee.valmero.ui.loader;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class BallClipRotateMultipleIndicator extends Indicator {

    /**
     * Starts at 1 so a frame drawn before the animators run shows the rings at full size.
     */
    float scaleFloat = 1.0f;
    float degrees;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float radius = getWidth() / 2;
        float radiusY = getHeight() / 2;
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);

        float inset = 12;

        // outer arcs
        canvas.save();

        canvas.translate(radius, radiusY);
        canvas.scale(scaleFloat, scaleFloat);
        canvas.rotate(degrees);

        // With a 90-degree sweep, 135 covers 135 to 225 and -45 covers -45 to 45, so the two arcs
        // sit on opposite sides with gaps between them.
        float[] outerAngles = {135, -45};
        for (float startAngle : outerAngles) {
            RectF rect = new RectF(
                    -radius + inset,
                    -radiusY + inset,
                    radius - inset,
                    radiusY - inset
            );
            canvas.drawArc(rect, startAngle, 90, false, paint);
        }

        // Restoring drops the outer ring's transform, so the inner ring's translate, scale and
        // rotate start from the canvas state draw was given.
        canvas.restore();

        // inner arcs
        canvas.translate(radius, radiusY);
        canvas.scale(scaleFloat, scaleFloat);
        canvas.rotate(-degrees);

        // For a 100-pixel-wide view, radius 50 gives an inner half-width of 50 / 1.8 - 12, about
        // 15.8, against 50 - 12 = 38 for the outer ring.
        float ir = 1.8f;
        float[] innerAngles = {225, 45};
        for (float startAngle : innerAngles) {
            RectF rect = new RectF(
                    -radius / ir + inset,
                    -radiusY / ir + inset,
                    radius / ir - inset,
                    radiusY / ir - inset
            );
            canvas.drawArc(rect, startAngle, 90, false, paint);
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();

        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.6f, 1);
        scaleAnim.setDuration(1000);
        scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleFloat = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        // 0 to 180 to 360 over 1000 ms is one full turn per second, and 360 looks the same as 0,
        // so each repeat starts without a visible jump.
        ValueAnimator rotateAnim = ValueAnimator.ofFloat(0, 180, 360);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        addUpdateListener(rotateAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degrees = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        animators.add(scaleAnim);
        animators.add(rotateAnim);

        return animators;
    }
}
