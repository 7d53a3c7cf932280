/*
 * Stand-in for org.webrtc.MediaStream of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * Holds no tracks, unlike the library's audioTracks and videoTracks lists.
 */
public class MediaStream {

    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "MediaStream(" + id + ")";
    }
}
