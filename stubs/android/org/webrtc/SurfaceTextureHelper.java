/*
 * Stand-in for org.webrtc.SurfaceTextureHelper of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * No texture or capture thread is made.
 */
public class SurfaceTextureHelper {

    private final String threadName;

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    private SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    /**
     * Frees nothing, whereas the library's stops its thread and releases the texture.
     */
    public void dispose() {
    }

    @Override
    public String toString() {
        return "SurfaceTextureHelper(" + threadName + ")";
    }
}
