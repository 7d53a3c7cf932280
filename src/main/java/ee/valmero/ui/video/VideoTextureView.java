package ee.valmero.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} implementing video resizing and rotation.
 */
public class VideoTextureView extends TextureView {

  /**
   * Allowed mismatch as a fraction: 0.01 means the view's aspect may differ from the video's by up
   * to 1% before the view is resized.
   */
  private static final float MAX_ASPECT_RATIO_DEFORMATION_PERCENT = 0.01f;

  private float videoAspectRatio;
  private int rotation = 0;

  public VideoTextureView(Context context) {
    super(context);
  }

  public VideoTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Set the data used for displaying the video
   *
   * @param videoAspectRatio the width/height ratio for the video
   * @param rotation the degree of rotation for the video
   */
  public void setVideoData(float videoAspectRatio, int rotation, Activity activity) {
    // Rotation and orientation are only applied when the aspect ratio changes, so a rotation
    // change with the same ratio is ignored.
    if (this.videoAspectRatio != videoAspectRatio) {
      this.videoAspectRatio = videoAspectRatio;
      this.rotation = rotation;
      setRotation(this.rotation);
      // For 90 and 270 degrees the frames are turned onto their side, so portrait is requested;
      // every other rotation requests landscape.
      int orientation = (rotation == 90 || rotation == 270)
              ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
              : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
      activity.setRequestedOrientation(orientation);
      requestLayout();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width;
    int height;
    if (rotation == 90 || rotation == 270) {
      //with rotation 90 or 270 height and width should be swapped
      width = getMeasuredHeight();
      height = getMeasuredWidth();
    } else {
      width = getMeasuredWidth();
      height = getMeasuredHeight();
    }

    // An aspect of zero means no video size has been set yet, so the measured size is kept as it
    // is.
    if (videoAspectRatio != 0) {
      float viewAspectRatio = (float) width / height;
      // A positive value means the video is wider than the view. For example, 16/9 in a 4:3 view
      // gives 1.778/1.333 - 1 = 0.333, so the height is reduced to width/1.778.
      float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;

      if (aspectDeformation > MAX_ASPECT_RATIO_DEFORMATION_PERCENT) {
        height = (int) (width / videoAspectRatio);
      } else if (aspectDeformation < -MAX_ASPECT_RATIO_DEFORMATION_PERCENT) {
        width = (int) (height * videoAspectRatio);
      }
    }

    setMeasuredDimension(width, height);
  }
}
