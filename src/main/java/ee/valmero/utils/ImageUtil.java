/*
 * Turns an image file's EXIF orientation tag into the clockwise rotation a viewer must apply,
 * reading the file through ExifInterface; a null path or a read failure never throws but gives 0,
 * and the failure is logged with the class name as tag.
 */
package ee.valmero.utils;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class ImageUtil {

    private static final String TAG = ImageUtil.class.getSimpleName();

    /**
     * Reads the EXIF orientation of an image file and returns the clockwise rotation in degrees
     * (0, 90, 180 or 270) needed to show it upright. A missing path, an unreadable file or an image
     * without the tag gives 0.
     */
    public static int getExifRotationInfo(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // A file without the tag reads as ORIENTATION_NORMAL and so reaches the default
            // branch; mirrored and transposed orientations also fall there and give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed reading EXIF data of " + path, e);
            return 0;
        }
    }
}
