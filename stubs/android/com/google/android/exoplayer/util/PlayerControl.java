/*
 * Stand-in for com.google.android.exoplayer.util.PlayerControl of ExoPlayer v1 (com.google.android.exoplayer). No JVM build of that library is
 * served, so this plain class lets the video screens compile and run on the JVM (Robolectric).
 * It does no media: nothing is downloaded, extracted, decoded or drawn.
 */
package com.google.android.exoplayer.util;

import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

/**
 * Lets a MediaController drive an ExoPlayer.
 */
public class PlayerControl implements MediaController.MediaPlayerControl {

    private final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    @Override
    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    /** -1 while the duration is unknown, which MediaController treats as no duration. */
    @Override
    public int getDuration() {
        long duration = exoPlayer.getDuration();
        return duration == ExoPlayer.UNKNOWN_TIME ? -1 : (int) duration;
    }

    @Override
    public int getCurrentPosition() {
        return (int) exoPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int timeMillis) {
        exoPlayer.seekTo(timeMillis);
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Returns 0 here, while the library's PlayerControl throws UnsupportedOperationException and
     * leaves the audio session to the audio renderer.
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
