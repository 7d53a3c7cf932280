/*
 * View that hosts one Indicator drawable, created by reflection in the constructor and given this
 * view as its callback, so the drawable's invalidations redraw the view. It asks for its minimum
 * size, and each size change gives the indicator square, centred bounds capped by the maximum.
 * updateAnimation starts or stops the indicator from show, hide, attach and visibility changes, so
 * the animation runs only while the view is attached and shown. Detaching always stops it.
 */
package ee.valmero.ui.loader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import ee.valmero.R;

/**
 * Loading indicator view. It draws an animated Indicator, chosen by the indicatorName attribute (a
 * class name, taken from this package when it has no package), in indicatorColor, sized between
 * the min and max width and height. Unless a style is given, the LoadingView style applies. The
 * animation runs while the view is attached and visible; show and hide switch its visibility.
 */
public class LoadingView extends View {

    private static final String TAG = LoadingView.class.getSimpleName();

    private final int minWidth;
    private final int maxWidth;
    private final int minHeight;
    private final int maxHeight;
    private final Indicator indicator;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // R.style.LoadingView is the default style resource, used for attributes that neither the
        // XML nor the theme attribute set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView, defStyleAttr, R.style.LoadingView);
        // 48 dp converted to pixels and rounded; at density 2 this gives 96 px.
        int defaultSize = Math.round(48 * getResources().getDisplayMetrics().density);
        minWidth = typedArray.getDimensionPixelSize(R.styleable.LoadingView_minWidth, defaultSize);
        maxWidth = typedArray.getDimensionPixelSize(R.styleable.LoadingView_maxWidth, defaultSize);
        minHeight = typedArray.getDimensionPixelSize(R.styleable.LoadingView_minHeight, defaultSize);
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.LoadingView_maxHeight, defaultSize);
        String indicatorName = typedArray.getString(R.styleable.LoadingView_indicatorName);
        int indicatorColor = typedArray.getColor(R.styleable.LoadingView_indicatorColor, Color.WHITE);
        typedArray.recycle();

        indicator = createIndicator(indicatorName);
        indicator.setColor(indicatorColor);
        // Without this callback, the indicator's invalidateSelf calls would never reach
        // invalidateDrawable.
        indicator.setCallback(this);
    }

    public void show() {
        setVisibility(VISIBLE);
        // isShown also checks the ancestors' visibility, so show alone does not start the
        // animation inside a hidden parent.
        updateAnimation();
    }

    public void hide() {
        setVisibility(GONE);
        updateAnimation();
    }

    private static Indicator createIndicator(String name) {
        if (name != null && !name.isEmpty()) {
            // A name without a dot is looked up in this package: BallClipRotateMultipleIndicator
            // becomes ee.valmero.ui.loader.BallClipRotateMultipleIndicator.
            String className = name.contains(".") ? name : LoadingView.class.getPackage().getName() + "." + name;
            try {
                // The class needs an accessible no-argument constructor and must extend Indicator;
                // otherwise one of the caught exceptions is thrown.
                return (Indicator) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                // The error is only logged, and execution falls through to the default indicator,
                // so a bad name never stops the view from being built.
                Log.e(TAG, "Unknown indicator " + name + ", using the default one", e);
            }
        }
        return new BallClipRotateMultipleIndicator();
    }

    private void updateAnimation() {
        if (isAttachedToWindow() && isShown()) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The indicator has no size of its own, so the view asks for the minimum size; a larger
        // size given by the parent is used up to maxWidth and maxHeight (see onSizeChanged).
        int width = minWidth + getPaddingLeft() + getPaddingRight();
        int height = minHeight + getPaddingTop() + getPaddingBottom();
        // Under EXACTLY the parent's size wins, and under AT_MOST the smaller of the two is taken.
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The indicator is kept square, within maxWidth and maxHeight, and centred.
        int availableWidth = w - getPaddingLeft() - getPaddingRight();
        int availableHeight = h - getPaddingTop() - getPaddingBottom();
        // The square side is the smallest of both available sizes and both maximums. For example,
        // 200×120 px of content with 96 px maximums gives 96.
        int size = Math.min(Math.min(availableWidth, maxWidth), Math.min(availableHeight, maxHeight));
        // The leftover space is split evenly; in the same example (200 − 96) / 2 puts the
        // indicator 52 px in from the left padding.
        int left = getPaddingLeft() + (availableWidth - size) / 2;
        int top = getPaddingTop() + (availableHeight - size) / 2;
        indicator.setBounds(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        indicator.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Makes the view accept invalidation from the indicator, which is neither its background
        // nor its foreground.
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        if (drawable == indicator) {
            // The whole view is invalidated, since the indicator's bounds lie inside it.
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Calls stop directly: isAttachedToWindow can still be true during this callback, so
        // updateAnimation could keep the animation running.
        indicator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Covers visibility changes of this view and of its ancestors, which show and hide do not
        // see.
        updateAnimation();
    }
}
