/*
 * Stand-in for org.webrtc.MediaConstraints of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /**
     * True when the key is set to "true" in either list (the stand-in reads OfferToReceiveAudio
     * and OfferToReceiveVideo this way).
     */
    boolean isTrue(String key) {
        for (List<KeyValuePair> list : List.of(mandatory, optional)) {
            for (KeyValuePair pair : list) {
                if (pair.getKey().equals(key) && "true".equals(pair.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }
}
