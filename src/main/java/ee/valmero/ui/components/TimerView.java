/*
 * Draws a countdown ring that empties over a set number of seconds. start() drives a linear
 * ValueAnimator from 1 to 0. Each frame becomes a sweep angle and an invalidate, and onDraw
 * renders a grey full disc, the coloured remaining wedge and a cleared inner oval into an
 * offscreen bitmap, then copies that bitmap to the view. onSizeChanged must run before anything
 * draws, because it creates the bitmap and the bounds; until then drawProgress and onDraw return
 * early.
 */
package ee.valmero.ui.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import ee.valmero.R;

import java.util.concurrent.TimeUnit;

public class TimerView extends View {

    /**
     * Android measures arc angles clockwise from 3 o'clock, so 270 is 12 o'clock, and every drawn
     * wedge ends there.
     */
    private static final int ARC_START_ANGLE = 270;
    /**
     * Ring width as a fraction of the view width; a 200 px wide view gives a 6 px ring.
     */
    private static final float THICKNESS_SCALE = 0.03f;

    private final Paint circlePaint;
    private final Paint backgroundCirclePaint;
    /**
     * Uses CLEAR to punch transparent pixels into the bitmap, turning the filled discs into a
     * ring.
     */
    private final Paint eraserPaint;

    /**
     * False until a positive size arrives; it guards every method that touches the bitmap or the
     * bounds.
     */
    private boolean isInitialized = false;

    /**
     * Degrees of the remaining wedge, from 0 to 360; at 0 onDraw draws nothing, not even the grey
     * track.
     */
    private float circleSweepAngle;

    private RectF circleOuterBounds, circleInnerBounds;
    private Bitmap bitmap;
    private Canvas canvas;
    private ValueAnimator timerAnimator;

    public TimerView(Context context) {
        this(context, null);
    }

    public TimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Red fallback, used when no attributes are given or circleColor is not set.
        int circleColor = 0xFFFF0000;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimerView);
            if (typedArray != null) {
                circleColor = typedArray.getColor(R.styleable.TimerView_circleColor, 0xFFFF0000);
                // Returns the array to the framework; it must not be read after this.
                typedArray.recycle();
            }
        }

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);

        backgroundCirclePaint = new Paint();
        backgroundCirclePaint.setAntiAlias(true);
        backgroundCirclePaint.setColor(Color.LTGRAY);

        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //override default constraints with wrap_content height = width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // A zero size, for example while the view is gone, cannot back a bitmap, so drawing stays
        // off.
        if (width <= 0 || height <= 0) {
            isInitialized = false;
            return;
        }
        // A new bitmap is made on every size change, so the offscreen canvas always matches the
        // view.
        initializeBitmap(width, height);
        isInitialized = true;

        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateBounds();
    }

    private void initializeBitmap(int width, int height) {
        bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
        );
        bitmap.eraseColor(Color.TRANSPARENT);
        canvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInitialized) {
            return;
        }

        // Wipes the previous frame from the bitmap; without it a shrinking wedge would leave its
        // old pixels behind.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (circleSweepAngle > 0) {
            // A 360 degree sweep with useCenter fills the whole disc as the grey track.
            this.canvas.drawArc(circleOuterBounds, 0, 360, true, backgroundCirclePaint);
            // Example: progress 0.25 gives a sweep of 90 and a start of 180, so the wedge runs
            // clockwise from 9 o'clock to 12 o'clock.
            float startAngle = ARC_START_ANGLE - circleSweepAngle;
            this.canvas.drawArc(circleOuterBounds, startAngle, circleSweepAngle, true, circlePaint);
            // Because this happens inside the private bitmap, the CLEAR oval removes only the
            // timer's own pixels, leaving a ring as wide as the thickness.
            this.canvas.drawOval(circleInnerBounds, eraserPaint);
        }

        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    public void start(int durationInSeconds) {
        // Cancels any running countdown first so two animators never update the same sweep.
        stop();
        timerAnimator = ValueAnimator.ofFloat(1, 0);
        // For example, 30 seconds becomes 30000 ms.
        timerAnimator.setDuration(TimeUnit.SECONDS.toMillis(durationInSeconds));
        timerAnimator.setInterpolator(new LinearInterpolator());
        timerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                drawProgress(progress);
            }
        });
        timerAnimator.start();
    }

    public void stop() {
        // Only a running animator is cancelled and the ring blanked; a finished animator is left
        // in place.
        if (timerAnimator != null && timerAnimator.isRunning()) {
            timerAnimator.cancel();
            timerAnimator = null;
            drawProgress(0);
        }
    }

    private void drawProgress(float progress) {
        if (!isInitialized) {
            return;
        }
        // Maps the animated 1 to 0 onto 360 to 0 degrees.
        circleSweepAngle = progress * 360;
        invalidate();
    }

    private void updateBounds() {
        if (!isInitialized) {
            return;
        }
        // Thickness follows the width only; the height normally equals it because onMeasure reuses
        // the width spec.
        float thickness = getWidth() * THICKNESS_SCALE;
        circleOuterBounds = new RectF(0, 0, getWidth(), getHeight());
        circleInnerBounds = new RectF(
                circleOuterBounds.left + thickness,
                circleOuterBounds.top + thickness,
                circleOuterBounds.right - thickness,
                circleOuterBounds.bottom - thickness
        );
        invalidate();
    }
}
