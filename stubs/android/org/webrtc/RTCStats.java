/*
 * Stand-in for org.webrtc.RTCStats of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

import java.util.Map;

/**
 * Unlike the library's RTCStats, this has no timestamp (getTimestampUs).
 */
public class RTCStats {

    private final String id;
    private final String type;
    private final Map<String, Object> members;

    RTCStats(String id, String type, Map<String, Object> members) {
        this.id = id;
        this.type = type;
        this.members = members;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getMembers() {
        return members;
    }
}
