/*
 * Stand-in for org.webrtc.StatsObserver of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * Receives the result of the legacy PeerConnection.getStats(StatsObserver, MediaStreamTrack).
 */
public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
