/*
 * Reads android:foreground from the XML attributes and the default style, then installs it through
 * View.setForeground, so no drawing code is needed here.
 */
package ee.valmero.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ee.valmero.R;

/**
 * ImageView that draws the android:foreground drawable over its picture, for example a selection
 * overlay that follows the view's selected state (setSelected). The drawable is handed to View's
 * own foreground, which keeps its state and bounds in step with the view.
 */
public class ForegroundImageView extends AppCompatImageView {

    public ForegroundImageView(Context context) {
        this(context, null);
    }

    public ForegroundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Views built in code have no attributes, so nothing is read; setForeground can still be
        // called on them later.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ForegroundImageView, defStyleAttr, 0);
            Drawable foreground = typedArray.getDrawable(R.styleable.ForegroundImageView_android_foreground);
            // Recycling returns only the array; the drawable already read stays usable.
            typedArray.recycle();
            // Without the attribute the view's default foreground is left unchanged.
            if (foreground != null) {
                setForeground(foreground);
            }
        }
    }
}
