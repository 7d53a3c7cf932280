/*
 * Stand-in for org.webrtc.CandidatePairChangeEvent of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * The stand-in never reports a candidate pair change; the type exists for PeerConnection.Observer.
 */
public final class CandidatePairChangeEvent {

    /**
     * Lacks the library's local, remote and reason fields.
     */
    private CandidatePairChangeEvent() {
    }
}
