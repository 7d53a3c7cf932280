/*
 * Picasso transformation that draws the source through a bitmap shader into a new ARGB_8888 bitmap
 * of the same size. Only a rounded-rectangle path is filled, so everything outside it, including
 * the margin band, stays transparent. The source is recycled and the new bitmap returned. key
 * includes every parameter, so results for different settings are cached apart.
 */
package ee.valmero.ui.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of a picture with the given radius (pixels),
 * inset by margin pixels on every side. The corner type tells which corners are rounded.
 */
public class RoundedCornersTransformation implements Transformation {

    public enum CornerType {
        /**
         * Every corner but the bottom left one, as for a chat bubble pointing left.
         */
        OTHER_BOTTOM_LEFT,
        /**
         * Every corner but the bottom right one, as for a chat bubble pointing right.
         */
        OTHER_BOTTOM_RIGHT
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        // Same size as the source; the margin is cut away to transparency, and the picture is
        // neither shrunk nor cropped.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // Radii per corner, x and y each: top left, top right, bottom right, bottom left.
        float r = radius;
        float[] radii;
        // Any value other than OTHER_BOTTOM_LEFT takes the second layout of radii.
        if (cornerType == CornerType.OTHER_BOTTOM_LEFT) {
            // The bottom-left pair, indices 6 and 7, is zero, which leaves that corner square.
            radii = new float[]{r, r, r, r, r, r, 0, 0};
        } else {
            // The bottom-right pair, indices 4 and 5, is zero.
            radii = new float[]{r, r, r, r, 0, 0, r, r};
        }

        Path path = new Path();
        // With margin m the shape runs from m to width − m; for example, 100×80 px with margin 4
        // gives a 92×72 rectangle at (4, 4). The shader is not moved, so each pixel keeps its
        // place.
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);

        // The source is no longer needed once it is drawn; callers get only the new bitmap and
        // must not use the source after this.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Picasso caches transformed images under this key, so it has to change whenever radius,
        // margin or corner type change.
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType.name() + ")";
    }
}
