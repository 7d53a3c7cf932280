/*
 * Stand-in for com.google.android.exoplayer.MediaCodecVideoTrackRenderer of ExoPlayer v1 (com.google.android.exoplayer). No JVM build of that library is
 * served, so this plain class lets the video screens compile and run on the JVM (Robolectric).
 * It does no media: nothing is downloaded, extracted, decoded or drawn.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.view.Surface;

/**
 * Keeps the surface it is given; no frame is ever drawn to it, so the event listener hears
 * nothing.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    /** Message type whose payload is the Surface to draw to, or null to drop it. */
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    /**
     * Only stored; the library hands the surface to its MediaCodec decoder to draw into.
     */
    private volatile Surface surface;

    public MediaCodecVideoTrackRenderer(FrameworkSampleSource source, int videoScalingMode, long allowedJoiningTimeMs,
                                        Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(source);
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }
}
