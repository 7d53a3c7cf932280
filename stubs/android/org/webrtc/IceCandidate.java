/*
 * Stand-in for org.webrtc.IceCandidate of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * Lacks the library's serverUrl field, which names the server behind a candidate.
 */
public class IceCandidate {

    public final String sdpMid;
    public final int sdpMLineIndex;
    /** The candidate line without the "a=" prefix, e.g. "candidate:1 1 udp ... typ host". */
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
