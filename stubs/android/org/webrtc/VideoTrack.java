/*
 * Stand-in for org.webrtc.VideoTrack of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries no frames; the sinks added to it are kept but never receive anything.
 */
public class VideoTrack extends MediaStreamTrack {

    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    public void addSink(VideoSink sink) {
        // This skips a null sink, while the library's addSink throws IllegalArgumentException.
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }
}
