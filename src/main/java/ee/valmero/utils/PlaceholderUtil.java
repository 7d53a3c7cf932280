/*
 * Produces Picasso callbacks that paint a round initials drawable into an ImageView, colored from
 * a numeric key. The initials come from getUserPlaceholderText, the color from a fixed 16-entry
 * palette, and the pixel size from getImageViewSize. getImageViewSize caches the first real view
 * size in static state that every later call shares.
 */
package ee.valmero.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import ee.valmero.model.User;
import ee.valmero.ui.components.TextDrawable;

import java.util.Arrays;
import java.util.List;

public class PlaceholderUtil {

    /**
     * The first positive view size seen, cached for the rest of the process and then used for
     * every view.
     */
    private static Size IMAGE_SIZE = null;
    private static final List<Integer> PLACEHOLDER_COLORS = Arrays.asList(
            0xfff44336,
            0xffe91e63,
            0xff9c27b0,
            0xff673ab7,
            0xff3f51b5,
            0xff2196f3,
            0xff03a9f4,
            0xff00bcd4,
            0xff009688,
            0xff4caf50,
            0xff8bc34a,
            0xffcddc39,
            0xffffeb3b,
            0xffffc107,
            0xffff9800,
            0xffff5722
    );

    /**
     * The key must be non-null because it is unboxed. For example, a key of 37 gives 37 % 16 = 5,
     * which picks the sixth color.
     */
    private static int getPlaceholderColor(Long seed) {
        return PLACEHOLDER_COLORS.get((int) (Math.abs(seed) % PLACEHOLDER_COLORS.size()));
    }

    public static Callback getPlaceholderGenerator(final ImageView imageView, User user) {
        // The user must be non-null here, since its id is read directly.
        return getPlaceholderGenerator(imageView, user.getId(), getUserPlaceholderText(user));
    }

    /**
     * Returns the upper-cased first letters of the first and last names. It returns an empty
     * string when the user or either name is null.
     */
    public static String getUserPlaceholderText(User user) {
        String placeholderTextPart = "";
        if(user != null && user.getFirstname() != null && user.getLastname() != null) {
            placeholderTextPart += user.getFirstname().charAt(0);
            placeholderTextPart += user.getLastname().charAt(0);
        }
        return placeholderTextPart.toUpperCase();
    }

    /**
     * Only onSuccess draws: it replaces whatever the load put into the view with the initials
     * drawable. onError leaves the view as it is.
     */
    public static Callback getPlaceholderGenerator(final ImageView imageView, final Long placeholderColorKey, final String placeholderText) {
        return new Callback() {
            @Override
            public void onSuccess() {
                generatePicturePlaceholder();
            }

            private void generatePicturePlaceholder() {
                int color = getPlaceholderColor(placeholderColorKey);
                Size size = getImageViewSize(imageView);
                if (size != null) {
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .width(size.getWidth())
                            .height(size.getHeight())
                            .endConfig()
                            .buildRound(placeholderText, color);
                    imageView.setImageDrawable(drawable);
                }
            }

            @Override
            public void onError(Exception e) {}
        };
    }

    /**
     * Before layout the view reports zero size. In that case a 60 dp square is returned without
     * being cached, so a later laid-out view can still fill the cache.
     */
    private static Size getImageViewSize(ImageView view) {
        if (IMAGE_SIZE == null) {
            int width = view.getWidth();
            int height = view.getHeight();

            if (width <= 0 || height <= 0) {
                return new Size(dpToPx(), dpToPx());
            }

            IMAGE_SIZE = new Size(width, height);
        }
        return IMAGE_SIZE;
    }

    /**
     * Scales 60 dp by the system display density; for example, density 3.0 gives 180 px.
     */
    private static int dpToPx() {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int)(displayMetrics.density * 60);
    }

    public static final class Size {
        private int width;
        private int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
