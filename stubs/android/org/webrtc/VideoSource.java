/*
 * Stand-in for org.webrtc.VideoSource of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

public class VideoSource {

    private final boolean isScreencast;
    private final CapturerObserver capturerObserver = new CapturerObserver() { };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    /**
     * No frames pass through the source, so there is nothing to scale.
     */
    public void adaptOutputFormat(int width, int height, int fps) {
    }

    /**
     * This does nothing, while the library's dispose frees the native source.
     */
    public void dispose() {
    }

    @Override
    public String toString() {
        return "VideoSource(screencast=" + isScreencast + ")";
    }
}
