/*
 * Stand-in for org.webrtc.DataChannel of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * The stand-in never opens a data channel; the type exists for PeerConnection.Observer.
 */
public class DataChannel {

    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    /**
     * The library's channel also offers state, send and close.
     */
    public String label() {
        return label;
    }
}
