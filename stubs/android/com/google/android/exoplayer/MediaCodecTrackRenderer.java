/*
 * Stand-in for com.google.android.exoplayer.MediaCodecTrackRenderer of ExoPlayer v1 (com.google.android.exoplayer). No JVM build of that library is
 * served, so this plain class lets the video screens compile and run on the JVM (Robolectric).
 * It does no media: nothing is downloaded, extracted, decoded or drawn.
 */
package com.google.android.exoplayer;

import android.media.MediaCodec;

/**
 * Base of the two renderers. It renders nothing; messages sent to it through the player are
 * kept by the subclass that understands them.
 */
public abstract class MediaCodecTrackRenderer implements ExoPlayer.ExoPlayerComponent {

    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);
    }

    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message) {
            super(message);
        }
    }

    /**
     * The source is not kept, so no sample is read; the library renderer pulls samples from it.
     */
    protected MediaCodecTrackRenderer(FrameworkSampleSource source) {
    }

    @Override
    public void handleMessage(int messageType, Object message) {
    }
}
