/*
 * Stand-in for com.google.android.exoplayer.ExoPlaybackException of ExoPlayer v1 (com.google.android.exoplayer). No JVM build of that library is
 * served, so this plain class lets the video screens compile and run on the JVM (Robolectric).
 * It does no media: nothing is downloaded, extracted, decoded or drawn.
 */
package com.google.android.exoplayer;

/**
 * Only the message constructor is defined here, whereas ExoPlayer v1's class also accepts a cause.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
