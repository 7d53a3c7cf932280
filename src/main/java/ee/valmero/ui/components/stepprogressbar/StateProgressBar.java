/*
 * Custom view that splits its padded width into equal cells, one per state. In order, it draws a
 * background line, a foreground line up to the current state, and a circle with a number or a
 * check for each state. Colours, sizes and flags are fixed at construction from attributes; only
 * the maximum state, the current state, the number typeface and the line animation change later.
 * setCurrentStateNumber records the old state and can start a ValueAnimator that moves
 * lineProgress from 0 to 1, redrawing the partial foreground line on every frame.
 */
package ee.valmero.ui.components.stepprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import ee.valmero.R;

/**
 * Step progress bar: a row of numbered circles joined by a line. States before the current one
 * are completed (drawn with a check mark when spb_checkStateCompleted is set), the current state
 * and the completed ones use the foreground color and the line is filled up to the current state.
 * The spb_* attributes of the StateProgressBar styleable set the look; no screen gives the states
 * descriptions, so none are drawn.
 */
public class StateProgressBar extends View {

    /**
     * State numbers, counted from one. In XML only one to five can be given.
     */
    public enum StateNumber {
        /**
         * Code can set any of these values, beyond the XML range.
         */
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6), SEVEN(7), EIGHT(8), NINE(9), TEN(10);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Check mark glyph of the FontAwesome font, used when a number typeface is set (the app sets
     * FontAwesome); otherwise the Unicode check mark is drawn.
     */
    private static final String CHECK_ICON_FONT_AWESOME = "\uf00c";
    private static final String CHECK_ICON = "\u2713";

    /**
     * Never clamped. onDraw draws nothing when it is below 1.
     */
    private int maxStateNumber;
    /**
     * Can exceed maxStateNumber; then every state is drawn as completed and the line stops at the
     * last state.
     */
    private int currentStateNumber;

    private final int stateBackgroundColor;
    private final int stateForegroundColor;
    private final int stateNumberBackgroundColor;
    private final int stateNumberForegroundColor;

    private final float stateSize;
    private final float stateLineThickness;

    private final boolean checkStateCompleted;
    private final boolean enableAllStatesCompleted;
    private final boolean animateToCurrentProgressState;
    /**
     * Changes only the numbers shown, not the order of the circles or the direction of the line.
     */
    private final boolean stateNumberIsDescending;
    private final int animationDuration;
    private final int animationStartDelay;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Typeface stateNumberTypeface;

    /**
     * The line runs from the previous current state to the new one while this goes from 0 to 1.
     */
    private int previousStateNumber;
    /**
     * At 1 the foreground line reaches the current state; lower values are used only while the
     * line animates.
     */
    private float lineProgress = 1f;
    private ValueAnimator lineAnimator;

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int defaultBackgroundColor = ContextCompat.getColor(context, R.color.state_progress_bar_background_color);
        int defaultForegroundColor = ContextCompat.getColor(context, R.color.state_progress_bar_foreground_color);
        int defaultBackgroundTextColor = ContextCompat.getColor(context, R.color.state_progress_bar_background_text_color);
        int defaultForegroundTextColor = ContextCompat.getColor(context, R.color.state_progress_bar_foreground_text_color);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateProgressBar, defStyleAttr, 0);
        maxStateNumber = a.getInt(R.styleable.StateProgressBar_spb_maxStateNumber, StateNumber.FIVE.getValue());
        currentStateNumber = a.getInt(R.styleable.StateProgressBar_spb_currentStateNumber, StateNumber.ONE.getValue());

        stateBackgroundColor = a.getColor(R.styleable.StateProgressBar_spb_stateBackgroundColor, defaultBackgroundColor);
        stateForegroundColor = a.getColor(R.styleable.StateProgressBar_spb_stateForegroundColor, defaultForegroundColor);
        stateNumberBackgroundColor = a.getColor(R.styleable.StateProgressBar_spb_stateNumberBackgroundColor, defaultBackgroundTextColor);
        stateNumberForegroundColor = a.getColor(R.styleable.StateProgressBar_spb_stateNumberForegroundColor, defaultForegroundTextColor);

        // Fallbacks of 25 dp, 15 sp and 4 dp are converted with the display metrics, which are
        // available once super has run.
        stateSize = a.getDimension(R.styleable.StateProgressBar_spb_stateSize, dp(25));
        float stateTextSize = a.getDimension(R.styleable.StateProgressBar_spb_stateTextSize, sp(15));
        stateLineThickness = a.getDimension(R.styleable.StateProgressBar_spb_stateLineThickness, dp(4));

        checkStateCompleted = a.getBoolean(R.styleable.StateProgressBar_spb_checkStateCompleted, false);
        enableAllStatesCompleted = a.getBoolean(R.styleable.StateProgressBar_spb_enableAllStatesCompleted, false);
        animateToCurrentProgressState = a.getBoolean(R.styleable.StateProgressBar_spb_animateToCurrentProgressState, false);
        stateNumberIsDescending = a.getBoolean(R.styleable.StateProgressBar_spb_stateNumberIsDescending, false);
        animationDuration = a.getInt(R.styleable.StateProgressBar_spb_animationDuration, 500);
        animationStartDelay = a.getInt(R.styleable.StateProgressBar_spb_animationStartDelay, 100);
        a.recycle();

        // Starting with the previous state equal to the current one means no partial line is drawn
        // until the state changes.
        previousStateNumber = currentStateNumber;

        backgroundPaint.setColor(stateBackgroundColor);
        // Both paints keep their default fill style, so the same paints draw the lines and fill
        // the circles.
        backgroundPaint.setStrokeWidth(stateLineThickness);
        foregroundPaint.setColor(stateForegroundColor);
        foregroundPaint.setStrokeWidth(stateLineThickness);

        numberPaint.setTextSize(stateTextSize);
        numberPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    // --- STATES ---

    public void setMaxStateNumber(StateNumber maxStateNumber) {
        this.maxStateNumber = maxStateNumber.getValue();
        // Layout is requested as well as a redraw, because an unspecified width is derived from
        // the number of states.
        requestLayout();
        invalidate();
    }

    public int getMaxStateNumber() {
        return maxStateNumber;
    }

    /**
     * Moves the bar to the given state; with spb_animateToCurrentProgressState the line grows (or
     * shrinks) to it.
     */
    public void setCurrentStateNumber(StateNumber currentStateNumber) {
        int newState = currentStateNumber.getValue();
        if (lineAnimator != null) {
            // A running animation is cancelled and the previous state is taken from the last
            // target. The new line therefore starts at that state's centre, not at the half-drawn
            // point.
            lineAnimator.cancel();
        }
        previousStateNumber = this.currentStateNumber;
        this.currentStateNumber = newState;

        // Animates only when the flag is set, the state really changes and the view is attached;
        // otherwise the line jumps straight to the new state.
        if (animateToCurrentProgressState && previousStateNumber != newState && isAttachedToWindow()) {
            // Set before the start delay, so during the delay the foreground line already stops at
            // the previous state.
            lineProgress = 0f;
            lineAnimator = ValueAnimator.ofFloat(0f, 1f);
            lineAnimator.setDuration(animationDuration);
            lineAnimator.setStartDelay(animationStartDelay);
            lineAnimator.addUpdateListener(animation -> {
                lineProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
            lineAnimator.start();
        } else {
            lineProgress = 1f;
        }
        invalidate();
    }

    public int getCurrentStateNumber() {
        return currentStateNumber;
    }

    // --- TYPEFACES ---

    /**
     * Typeface for the state numbers and the check mark, from a font file in the app's assets.
     */
    public void setStateNumberTypeface(String assetPath) {
        stateNumberTypeface = Typeface.createFromAsset(getContext().getAssets(), assetPath);
        // Setting a typeface also switches completed states from the Unicode check to
        // CHECK_ICON_FONT_AWESOME (see getStateText).
        numberPaint.setTypeface(stateNumberTypeface);
        invalidate();
    }

    /**
     * Typeface for the descriptions; the bar draws none (see above), so it changes nothing.
     */
    public void setStateDescriptionTypeface(String assetPath) {
    }

    // --- MEASURE AND DRAW ---

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // The bar sizes its own width only when the width is UNSPECIFIED: two circle sizes per
            // state plus padding. For example, 25 dp and 5 states give 250 dp. Under AT_MOST or
            // EXACTLY the given size is taken as it is.
            width = (int) (stateSize * 2 * maxStateNumber) + getPaddingLeft() + getPaddingRight();
        }

        // Height fits a single row of circles; no space is reserved for text below them.
        float height = getPaddingTop() + stateSize + getPaddingBottom();
        setMeasuredDimension(width, resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    private float getCellWidth() {
        // Math.max(1, …) avoids dividing by zero when maxStateNumber is 0 or negative.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) Math.max(1, maxStateNumber);
    }

    private float getStateCenterX(int stateNumber) {
        // Each centre lies half a cell into its cell. With 300 px of content and 3 states, the
        // cells are 100 px wide and the centres fall at 50, 150 and 250 px past the left padding.
        return getPaddingLeft() + getCellWidth() * (stateNumber - 0.5f);
    }

    private boolean isStateCompleted(int stateNumber) {
        // With enableAllStatesCompleted set, the current state is also drawn as completed.
        return enableAllStatesCompleted || stateNumber < currentStateNumber;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (maxStateNumber < 1) {
            return;
        }
        float centerY = getPaddingTop() + stateSize / 2f;
        float radius = stateSize / 2f;

        // Lines
        canvas.drawLine(getStateCenterX(1), centerY, getStateCenterX(maxStateNumber), centerY, backgroundPaint);
        // Clamped so that a current state above the maximum ends the line at the last circle.
        int lineEndState = enableAllStatesCompleted ? maxStateNumber : Math.min(currentStateNumber, maxStateNumber);
        float lineEnd = getStateCenterX(Math.max(1, lineEndState));
        // While animating, the line end moves from the previous state's centre toward the target.
        // For example, with centres at 150 and 350 and progress 0.5, it ends at 250. Moving back
        // to an earlier state shrinks the line in the same way.
        if (lineProgress < 1f && !enableAllStatesCompleted) {
            float lineStart = getStateCenterX(Math.max(1, Math.min(previousStateNumber, maxStateNumber)));
            lineEnd = lineStart + (lineEnd - lineStart) * lineProgress;
        }
        canvas.drawLine(getStateCenterX(1), centerY, lineEnd, centerY, foregroundPaint);

        // Circles and numbers
        float numberBaseline = centerY - (numberPaint.descent() + numberPaint.ascent()) / 2f;
        for (int state = 1; state <= maxStateNumber; state++) {
            boolean completed = isStateCompleted(state);
            // The current state uses the foreground colours even though it is not completed.
            boolean highlighted = completed || state == currentStateNumber;
            float centerX = getStateCenterX(state);
            canvas.drawCircle(centerX, centerY, radius, highlighted ? foregroundPaint : backgroundPaint);

            // The shared paint is recoloured before each number, since highlighted and plain
            // states alternate within one pass.
            numberPaint.setColor(highlighted ? stateNumberForegroundColor : stateNumberBackgroundColor);
            canvas.drawText(getStateText(state, completed), centerX, numberBaseline, numberPaint);
        }
    }

    private String getStateText(int stateNumber, boolean completed) {
        if (completed && checkStateCompleted) {
            // The glyph is chosen by whether a typeface was set, because the Unicode check and the
            // glyph used with the set font are different characters.
            return stateNumberTypeface != null ? CHECK_ICON_FONT_AWESOME : CHECK_ICON;
        }
        return String.valueOf(getDisplayedNumber(stateNumber));
    }

    private int getDisplayedNumber(int stateNumber) {
        // With 5 states, state 1 shows 5 and state 5 shows 1.
        return stateNumberIsDescending ? maxStateNumber - stateNumber + 1 : stateNumber;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (lineAnimator != null) {
            lineAnimator.cancel();
            // A cancelled animation would otherwise leave the line partly drawn; setting 1 shows
            // the full line to the current state if the view is attached again.
            lineProgress = 1f;
        }
        super.onDetachedFromWindow();
    }
}
