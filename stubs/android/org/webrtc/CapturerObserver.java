/*
 * Stand-in for org.webrtc.CapturerObserver of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * Link from a capturer to its video source. The stand-in capturer produces no frames, so nothing
 * is reported through it.
 */
public interface CapturerObserver {
}
