/*
 * Creates the video and audio track renderers for the fallback player activity. Both renderers
 * read from one framework sample source, which is opened on the given URI with its request
 * headers. buildRenderer passes them straight back through the activity's callback before it
 * returns.
 */
package ee.valmero.ui.video;

import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.FrameworkSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;

import java.util.Map;

class RendererBuilder {

    private final VideoFallbackPlayerActivity context;
    private final Uri uri;
    private final Map<String, String> uriHeaders;

    RendererBuilder(VideoFallbackPlayerActivity context, Uri uri, Map<String, String> uriHeaders) {
        this.context = context;
        this.uri = uri;
        this.uriHeaders = uriHeaders;
    }

    void buildRenderer(VideoFallbackPlayerActivity.RendererBuilderCallback callback) {
        // The sample source is told to expect RENDERER_COUNT tracks, the same count the activity's
        // player is created with.
        FrameworkSampleSource sampleSource = new FrameworkSampleSource(context, uri, uriHeaders,
                VideoFallbackPlayerActivity.RENDERER_COUNT);

        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 0L,
                context.getMainHandler(), context, 50);


        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);
        callback.onRendererReady(videoRenderer, audioRenderer);
    }
}
