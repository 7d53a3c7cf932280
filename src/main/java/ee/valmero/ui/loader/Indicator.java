/*
 * Base drawable that holds the shared paint, the alpha and the value animators of a loading
 * indicator. The animators are made by onCreateAnimators on the first start and reused afterwards.
 * start attaches the listeners kept in updateListeners and starts each animator. stop removes all
 * listeners and ends the animators, so the drawing values stay frozen until the next start. draw
 * applies the alpha and moves the canvas to the bounds before the subclass draws.
 */
package ee.valmero.ui.loader;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Animated drawable of a loading indicator. A subclass draws one frame with draw(Canvas, Paint)
 * and makes the animators that change its drawing values in onCreateAnimators; their update
 * listeners are registered with addUpdateListener, so that they are attached again each time the
 * indicator starts.
 */
public abstract class Indicator extends Drawable implements Animatable {

    /**
     * Kept apart from the animators because stop removes every listener from them and start has to
     * add them back from here. Each animator has one listener; registering a second one replaces
     * the first.
     */
    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    private final Paint paint = new Paint();
    /**
     * Null until the first start; stop and isRunning treat null as nothing running.
     */
    private List<ValueAnimator> animators;
    /**
     * Kept apart and applied on every draw, because setColor replaces the paint's alpha with the
     * colour's own.
     */
    private int alpha = 255;

    public Indicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setAlpha(alpha);
        // Subclasses draw from (0, 0), so the canvas is moved to the drawable's bounds.
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        draw(canvas, paint);
        // Undoes the translation so that the view's later drawing is not shifted.
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        // Does not invalidate; the new alpha shows on the next draw.
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, since the indicator draws shapes on a transparent background.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (animators == null) {
            // Created only once; later starts reuse the same animators.
            animators = onCreateAnimators();
        }
        // Returning while running avoids adding the same listener a second time.
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            ValueAnimator.AnimatorUpdateListener listener = updateListeners.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        // Asks the host to redraw so that the first frame appears at once.
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) {
                // Listeners are removed first, so when end() jumps to the final value it does not
                // report that value into the drawing state.
                animator.removeAllUpdateListeners();
                animator.end();
            }
        }
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            // One running animator is enough to count the indicator as running.
            if (animator.isRunning()) {
                return true;
            }
        }
        return false;
    }

    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
        updateListeners.put(animator, updateListener);
    }

    public void postInvalidate() {
        // invalidateSelf reaches the host view only through the callback that LoadingView sets.
        invalidateSelf();
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }
}
