/*
 * Stand-in for org.webrtc.RendererCommon of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * RendererEvents here declares none of the library's frame callbacks.
 */
public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    /**
     * Renderer callbacks. The stand-in renders no frames, so it never calls any.
     */
    public interface RendererEvents {
    }
}
