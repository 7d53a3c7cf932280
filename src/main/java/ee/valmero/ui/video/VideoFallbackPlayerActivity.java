/*
 * Plays a video item with ExoPlayer on a texture view, showing a toast and closing when playback
 * fails. onCreate reads the item and prepares the stream URI, headers, renderer builder and media
 * controller. Each onResume then creates a fresh player, seeks to the saved position and asks the
 * builder for renderers, while onPause saves the position and releases the player. Playback is
 * wired up only once both the renderers and the texture's SurfaceTexture exist, and whichever
 * arrives last calls maybeStartPlayback. Video size events resize and rotate the texture view, and
 * the first drawn frame hides the shutter view.
 */
package ee.valmero.ui.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.api.Cookies;
import ee.valmero.config.ConfigProvider;
import ee.valmero.model.VideoItemData;
import ee.valmero.ui.components.FullscreenActivity;

import java.util.HashMap;
import java.util.Map;

public class VideoFallbackPlayerActivity extends FullscreenActivity
    implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener,
    TextureView.SurfaceTextureListener {

    /**
     * One video and one audio renderer; the player and the sample source are both sized with this
     * count.
     */
    public static final int RENDERER_COUNT = 2;

    private static final String VIDEO_STREAM = "/rest/post/video/vid/stream/";
    private static final String EXTRA_VIDEO_DATA = "video_data";
    private static final String TAG = VideoFallbackPlayerActivity.class.getSimpleName();

    protected View rootView;
    protected VideoTextureView videoView;
    protected View shutterView;

    private MediaController mediaController;
    private RendererBuilder builder;
    private VideoItemData videoData;
    private SurfaceTexture surfaceTexture;
    private MediaCodecVideoTrackRenderer videoRenderer;
    private ExoPlayer player;
    private RendererBuilderCallback callback;
    /**
     * Mutable despite its name: it lets playWhenReady be set only on the first successful start,
     * so a player rebuilt after a pause waits for the user to press play.
     */
    private boolean AUTO_PLAY = true;
    private Handler mainHandler;
    /**
     * Saved in onPause and restored with seekTo in onResume; starts at 0.
     */
    private long playerPosition;

    /**
     * Null until initVideoPlayer runs; RendererBuilder hands it to the video renderer as the
     * thread for this activity's renderer events.
     */
    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_detail);
        rootView = findViewById(R.id.video_detail_content);
        videoView = (VideoTextureView) findViewById(R.id.video_detail_view);
        shutterView = findViewById(R.id.video_shutter);
        findViewById(R.id.video_detail_content).setOnTouchListener((view, motionEvent) -> onContentViewClick());

        loadStartingParams(getIntent());
        // loadStartingParams has already begun finishing the activity when no item was found.
        if (videoData == null) {
            return;
        }
        initVideoPlayer();
    }

    private void loadStartingParams(Intent intent) {
        if (intent == null || intent.getParcelableExtra(EXTRA_VIDEO_DATA) == null) {
            Log.e(TAG, "activity started without video uuid, finishing");
            handleError(new Exception("activity started without video uuid, finishing"));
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
        Uri videoUri = getVideoUri(getConfigProvider(), getCookies(), videoData);
        Log.d(TAG, "Playing video from uri=" + videoUri);
        // The handler must exist before the builder is used in onResume. The surface listener is
        // registered last, so the texture can start playback once renderers exist.
        mainHandler = new Handler(getMainLooper());
        Map<String, String> headers = getHeaders(getCookies(), videoData);
        Log.d(TAG, "Using headers: " + headers);
        builder = new RendererBuilder(this, videoUri, headers);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(rootView);
        videoView.setSurfaceTextureListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new player on every resume, with minimum buffer and rebuffer times of 3000 and 6000
        // milliseconds.
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 3000, 6000);
        player.addListener(this);
        player.seekTo(playerPosition);
        mediaController.setMediaPlayer(new PlayerControl(player));
        mediaController.setEnabled(true);
        // A fresh callback object acts as a token: onRenderers ignores results for any other one.
        callback = new RendererBuilderCallback();
        builder.buildRenderer(callback);
    }

    @Override
    protected void onPause() {
        mediaController.hide();
        super.onPause();
        // Clearing callback and videoRenderer makes later builder results and maybeStartPlayback
        // no-ops until the next onResume; the shutter covers the view again until a frame is
        // drawn.
        if (player != null) {
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
        callback = null;
        videoRenderer = null;
        shutterView.setVisibility(View.VISIBLE);
    }

    private void handleError(Exception e) {
        notifyErrorAndFinish(e);
    }

    /**
     * Missing intent data and player errors both end here.
     */
    private void notifyErrorAndFinish(Exception e) {
        Log.e(TAG, "Playback failed", e);
        Toast.makeText(this, R.string.videos_play_fail, Toast.LENGTH_SHORT).show();
        finish();
    }

    protected boolean onContentViewClick() {
        if (systemUiHider.isVisible()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
        systemUiHider.toggle();
        return false;
    }

    final class RendererBuilderCallback {
        void onRendererReady(MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer) {
            VideoFallbackPlayerActivity.this.onRenderers(this, videoRenderer, audioRenderer);
        }
    }

    /**
     * A callback cleared in onPause or superseded by a later onResume no longer matches, so its
     * renderers are dropped.
     */
    public void onRenderers(RendererBuilderCallback rendererCallback, MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer) {
        if (callback != rendererCallback) {
            return;
        }
        callback = null;
        this.videoRenderer = videoRenderer;
        player.prepare(videoRenderer, audioRenderer);
        maybeStartPlayback();
    }

    /**
     * Needs both the SurfaceTexture and the renderer; an invalid Surface sends nothing and leaves
     * playback unstarted.
     */
    private void maybeStartPlayback() {
        if (surfaceTexture == null || videoRenderer == null) {
            return;
        }
        Surface surface = new Surface(surfaceTexture);
        if (surface.isValid()) {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
            if (AUTO_PLAY) {
                player.setPlayWhenReady(true);
                AUTO_PLAY = false;
            }
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        handleError(error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        maybeStartPlayback();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture after the renderer has
        // been detached.
        handleSurfaceDestroyed();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onVideoSizeChanged(int w, int h, float pixelWidthHeightRatio) {
        // Ratio is width times pixel aspect over height: 1280 by 720 with square pixels gives
        // about 1.78, and a zero height falls back to 1.
        float aspectRatio = h == 0 ? 1 : (w * pixelWidthHeightRatio) / h;
        videoView.setVideoData(aspectRatio, videoData.getRotation(), this);
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
        // The shutter stays visible until the renderer reports a frame drawn.
        shutterView.setVisibility(View.GONE);
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException error) {
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException error) {
    }

    private void handleSurfaceDestroyed() {
        // The blocking send makes the renderer drop the surface before the texture goes away; it
        // is skipped while no renderer is prepared.
        if (videoRenderer != null) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, null);
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsed){
        Log.d(TAG, "Dropped frames: " + count);
    }

    /**
     * Same URL rule as in the default player: a null file URL makes the REST stream URL, ending
     * with the cookie string.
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
        // Cookie headers are built only for REST streams; null when a file URL is set.
        if (TextUtils.isEmpty(videoData.getFileUrl())) {
            Map<String, String> headers = new HashMap<>();
            cookies.addCookies(headers);
            return headers;
        }
        return null;
    }

    public static void startActivity(Context context, VideoItemData item) {
        Intent activityIntent = new Intent(context, VideoFallbackPlayerActivity.class);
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
