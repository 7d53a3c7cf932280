/*
 * Stand-in for com.google.android.exoplayer.ExoPlayer of ExoPlayer v1 (com.google.android.exoplayer). No JVM build of that library is
 * served, so this plain class lets the video screens compile and run on the JVM (Robolectric).
 * It does no media: nothing is downloaded, extracted, decoded or drawn.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player the video screen drives. The stand-in keeps the play/pause flag and the position it
 * is given and walks through the states a player reports: IDLE, then PREPARING and READY on
 * prepare; nothing plays, so the position never moves and READY is where it stays.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** Returned by getDuration when the duration is not known. */
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** Something a message can be sent to through the player. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message);
    }

    final class Factory {

        private Factory() {
        }

        /**
         * All three arguments are ignored here, while ExoPlayer v1 sizes its renderers and
         * buffering thresholds from them.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new StandInPlayer();
        }

        /**
         * Listener calls go through a Handler on the looper of the thread that made the player (the
         * main looper if that thread has none), the way ExoPlayer v1 delivers them.
         */
        private static final class StandInPlayer implements ExoPlayer {

            private final Handler eventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            private final List<Listener> listeners = new CopyOnWriteArrayList<>();
            private volatile boolean playWhenReady;
            private volatile int playbackState = STATE_IDLE;
            private volatile long positionMs;

            private StandInPlayer() {
            }

            @Override
            public void addListener(Listener listener) {
                listeners.add(listener);
            }

            @Override
            public void prepare(MediaCodecTrackRenderer... renderers) {
                // The renderers are ignored and READY is reached at once, while the real player
                // prepares them on its own playback thread.
                setPlaybackState(STATE_PREPARING);
                setPlaybackState(STATE_READY);
            }

            @Override
            public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
                // The message is handled on the event looper here, while ExoPlayer v1 hands
                // messages to its internal playback thread.
                eventHandler.post(() -> target.handleMessage(messageType, message));
            }

            @Override
            public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
                // The message runs at once on the caller's thread, while the real call waits for
                // the playback thread to handle it.
                target.handleMessage(messageType, message);
            }

            @Override
            public void setPlayWhenReady(boolean playWhenReady) {
                if (this.playWhenReady == playWhenReady) {
                    return;
                }
                this.playWhenReady = playWhenReady;
                int state = playbackState;
                eventHandler.post(() -> {
                    for (Listener listener : listeners) {
                        listener.onPlayerStateChanged(playWhenReady, state);
                    }
                    for (Listener listener : listeners) {
                        listener.onPlayWhenReadyCommitted();
                    }
                });
            }

            @Override
            public boolean getPlayWhenReady() {
                return playWhenReady;
            }

            @Override
            public int getPlaybackState() {
                return playbackState;
            }

            @Override
            public void seekTo(long positionMs) {
                this.positionMs = positionMs;
            }

            @Override
            public long getCurrentPosition() {
                return positionMs;
            }

            @Override
            public long getDuration() {
                return UNKNOWN_TIME;
            }

            @Override
            public int getBufferedPercentage() {
                return 0;
            }

            /**
             * Goes back to IDLE without telling the listeners, which are dropped.
             */
            @Override
            public void release() {
                listeners.clear();
                playbackState = STATE_IDLE;
            }

            private void setPlaybackState(int state) {
                playbackState = state;
                boolean ready = playWhenReady;
                eventHandler.post(() -> {
                    for (Listener listener : listeners) {
                        listener.onPlayerStateChanged(ready, state);
                    }
                });
            }
        }
    }

    void addListener(Listener listener);

    void prepare(MediaCodecTrackRenderer... renderers);

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    void release();
}
