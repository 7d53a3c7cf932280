/*
 * Stand-in for org.webrtc.StatsReport of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * One legacy stats report. With no media there is nothing to measure, so the stand-in delivers
 * none.
 */
public class StatsReport {

    public static class Value {
        public final String name;
        public final String value;

        Value(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Has no type or timestamp field, unlike the library's report.
     */
    public final String id;
    public final Value[] values;

    StatsReport(String id, Value[] values) {
        this.id = id;
        this.values = values;
    }
}
