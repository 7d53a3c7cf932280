/*
 * Stand-in for org.webrtc.RTCStatsReport of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

import java.util.Map;

/**
 * A stats snapshot. With no media there is nothing to measure; the stand-in's reports hold at most
 * a connection's candidate pair (PeerConnection.getStats).
 */
public class RTCStatsReport {

    /**
     * Unlike the library's report, no timestamp comes with this map.
     */
    private final Map<String, RTCStats> statsMap;

    RTCStatsReport(Map<String, RTCStats> statsMap) {
        this.statsMap = statsMap;
    }

    public Map<String, RTCStats> getStatsMap() {
        return statsMap;
    }
}
