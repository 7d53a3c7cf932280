/*
 * Stand-in for org.webrtc.RtpSender of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

import java.util.List;

/**
 * What PeerConnection.addTrack returns. The stand-in reads the track and stream ids back when it
 * writes the local SDP.
 */
public class RtpSender {

    private final MediaStreamTrack track;
    private final List<String> streamIds;

    RtpSender(MediaStreamTrack track, List<String> streamIds) {
        this.track = track;
        this.streamIds = streamIds;
    }

    public MediaStreamTrack track() {
        return track;
    }

    /**
     * Package-private here; the library exposes stream ids through the public getStreamIds.
     */
    List<String> streamIds() {
        return streamIds;
    }
}
