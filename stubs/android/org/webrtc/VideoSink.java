/*
 * Stand-in for org.webrtc.VideoSink of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * Consumer of a video track. No frames exist in the stand-in, so a sink never receives any.
 */
public interface VideoSink {
}
