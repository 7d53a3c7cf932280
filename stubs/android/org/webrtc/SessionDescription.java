/*
 * Stand-in for org.webrtc.SessionDescription of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

public class SessionDescription {

    /**
     * Lacks the library's PRANSWER and ROLLBACK types.
     */
    public enum Type {
        OFFER,
        ANSWER
    }

    public final Type type;
    /** The SDP text. */
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
