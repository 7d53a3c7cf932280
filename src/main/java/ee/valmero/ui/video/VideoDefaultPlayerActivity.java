/*
 * Plays one video item with the platform VideoView and falls back to the ExoPlayer-based activity
 * whenever that fails. onCreate reads the item from the launch intent. initVideoPlayer then
 * attaches a media controller, builds the stream URI and cookie headers, hands them to the view
 * and registers listeners. When the media is prepared, the shutter view is hidden and playback
 * starts. Any setup exception or playback error passes the same item on to the fallback activity
 * and closes this one.
 */
package ee.valmero.ui.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.api.Cookies;
import ee.valmero.config.ConfigProvider;
import ee.valmero.model.VideoItemData;
import ee.valmero.ui.components.FullscreenActivity;
import ee.valmero.utils.UiUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class VideoDefaultPlayerActivity extends FullscreenActivity {

    private static final String TAG = VideoDefaultPlayerActivity.class.getSimpleName();
    private static final String VIDEO_STREAM = "/rest/post/video/vid/stream/";
    private static final String EXTRA_VIDEO_DATA = "video_data";

    protected VideoView videoView;
    protected View shutterView;

    private MediaController mediaController;
    private VideoItemData videoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_default_player_detail);
        videoView = (VideoView) findViewById(R.id.video_detail_view);
        shutterView = findViewById(R.id.video_shutter);
        // Any touch on the content toggles the controller and the system UI; returning false
        // leaves the touch unconsumed.
        findViewById(R.id.video_detail_content).setOnTouchListener((view, motionEvent) -> onContentViewClick());

        loadStartingParams(getIntent());
        initVideoPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    private void loadStartingParams(Intent intent) {
        // Without extras there is no item to play, so control goes straight to the fallback
        // activity, which closes itself when it gets no item.
        if (intent == null || intent.getExtras() == null) {
            Log.e(TAG, "activity started without video uuid, finishing");
            handleError();
            return;
        }
        videoData = intent.getParcelableExtra(EXTRA_VIDEO_DATA);
    }

    private Cookies getCookies() {
        return ((ApplicationEntryPoint) getApplication()).getCookies();
    }

    private ConfigProvider getConfigProvider() {
        return ((ApplicationEntryPoint) getApplication()).getConfigProvider();
    }

    private void initVideoPlayer() {
        // Reflection failures from setVideoUri and any other setup exception all land in the catch
        // and trigger the fallback.
        try {
            setupMediaController();
            Uri videoUri = getVideoUri(getConfigProvider(), getCookies(), videoData);
            Log.d(TAG, "Playing video from uri=" + videoUri);
            setVideoUri(videoUri);
            videoView.requestFocus();
            setupVideoView();
        } catch (Exception e) {
            Log.e(TAG, "Error initing video player", e);
            handleError();
        }
    }

    /**
     * A direct file URL is used unchanged; only a null one makes the URL be built by
     * concatenation, so base R, uuid U and extension .mp4 give R/rest/post/video/vid/stream/U.mp4
     * followed directly by the cookie string.
     */
    public static Uri getVideoUri(ConfigProvider configProvider, Cookies cookies, VideoItemData videoData) {
        String fileUrl = videoData.getFileUrl();
        String location = fileUrl == null
                ? String.format("%s%s%s%s%s",
                configProvider.getPublicServerInfo().getRestUrl(),
                VIDEO_STREAM,
                videoData.getUuid(),
                videoData.getFileExtension(),
                cookies.getAllCookiesAsString()) : fileUrl;
        return Uri.parse(location);
    }

    public static Map<String, String> getHeaders(Cookies cookies, VideoItemData videoData) {
        // Headers are built only for streams served from the REST server (file URL null or empty)
        // and then carry the cookies; a null result tells setVideoUri to use the plain
        // one-argument setter.
        if (TextUtils.isEmpty(videoData.getFileUrl())) {
            Map<String, String> headers = new HashMap<>();
            cookies.addCookies(headers);
            return headers;
        }
        return null;
    }

    private void setupMediaController() {
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
    }

    private void setVideoUri(Uri videoUri) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        final Map<String, String> headers = getHeaders(getCookies(), videoData);
        Log.d(TAG, "Using headers: " + headers);
        // The two-argument setVideoURI(Uri, Map) overload is looked up and called reflectively;
        // its checked exceptions propagate to initVideoPlayer.
        if (headers != null) {
            Method setVideoURI = videoView.getClass().getMethod("setVideoURI", new Class[]{Uri.class, Map.class});
            setVideoURI.invoke(videoView, videoUri, headers);
        } else {
            videoView.setVideoURI(videoUri);
        }
    }

    private void setupVideoView() {
        videoView.setOnPreparedListener(mp -> {
            UiUtil.styleMediaController(mediaController, this);
            shutterView.setVisibility(View.GONE);
            videoView.start();
        });
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls a completion listener.
        videoView.setOnErrorListener((mp, what, extra) -> {
            handleError();
            return true;
        });
    }

    private void handleError() {
        Log.e(TAG, "Error playing with default media player, redirecting to Exoplayer activity");
        // Finishing after the hand-off keeps this failed player out of the back stack.
        VideoFallbackPlayerActivity.startActivity(this, videoData);
        finish();
    }

    protected boolean onContentViewClick() {
        // The choice reads visibility before toggle flips it, which keeps the controller in step
        // with the system UI.
        if (systemUiHider.isVisible()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
        systemUiHider.toggle();
        return false;
    }

    public static void startActivity(Context context, VideoItemData item) {
        Intent activityIntent = new Intent(context, VideoDefaultPlayerActivity.class);
        activityIntent.putExtra(EXTRA_VIDEO_DATA, item);
        context.startActivity(activityIntent);
    }

    @Override
    protected int getFirstHideDelay() {
        return 300;
    }

    @Override
    protected boolean isHiddenAfterFirstShow() {
        return true;
    }

    @Override
    protected boolean isUiAutoHidden() {
        return true;
    }
}
