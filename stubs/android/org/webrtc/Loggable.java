/*
 * Stand-in for org.webrtc.Loggable of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * Logger that can be injected through PeerConnectionFactory.InitializationOptions. The stand-in
 * keeps it but has nothing to log.
 */
public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
