/*
 * Holds the constants the call client reads when it builds peer connections, offers, audio sources
 * and stats. The static block fills the constraint sets and STATS_KEYS once, when the class is
 * first used. The private constructor keeps the class from being instantiated.
 */
package com.elbefen.callclientcommon.rtc;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;

/**
 * Fixed WebRTC settings of the call client: ICE servers, constraints, the stats kept per stream and
 * how the renderers scale.
 */
public final class RtcSettings {

    private static final String TURN_SERVER = "turn:turn1.videocall.example:12321";
    private static final String TURN_USERNAME = "turnuser";
    private static final String TURN_PASSWORD = "TURN_PASSWORD_PLACEHOLDER";

    /**
     * One TURN server with its login; the list cannot be changed.
     */
    public static final List<PeerConnection.IceServer> ICE_SERVERS = Collections.singletonList(
            PeerConnection.IceServer.builder(TURN_SERVER)
                    .setUsername(TURN_USERNAME)
                    .setPassword(TURN_PASSWORD)
                    .createIceServer());

    /**
     * The constraint objects are public and their lists can be changed; all they hold comes from
     * the static block below.
     */
    public static final MediaConstraints PEER_CONSTRAINTS = new MediaConstraints();
    public static final MediaConstraints SDP_CONSTRAINTS = new MediaConstraints();
    /**
     * Same as SDP_CONSTRAINTS plus IceRestart, for an offer that renegotiates ICE on an existing
     * connection.
     */
    public static final MediaConstraints SDP_RESTART_CONSTRAINTS = new MediaConstraints();
    public static final MediaConstraints AUDIO_CONSTRAINTS = new MediaConstraints();

    /**
     * Keys kept from each per-SSRC stats report, by the id RtcClient gives the report
     * ("audio_send", "video_recv", ...). RtcClient reads bytesSent and bytesReceived from them.
     */
    public static final Map<String, List<String>> STATS_KEYS = new HashMap<>();

    /**
     * The local preview fills its view and may be cropped; the remote picture is fitted whole and
     * may get bars.
     */
    public static final RendererCommon.ScalingType LOCAL_SCALING_TYPE = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    public static final RendererCommon.ScalingType REMOTE_SCALING_TYPE = RendererCommon.ScalingType.SCALE_ASPECT_FIT;

    static {
        // Requests DTLS-SRTP keying for the media.
        PEER_CONSTRAINTS.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        SDP_CONSTRAINTS.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        SDP_CONSTRAINTS.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

        SDP_RESTART_CONSTRAINTS.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        SDP_RESTART_CONSTRAINTS.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        SDP_RESTART_CONSTRAINTS.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));

        // Echo cancellation, gain control, noise suppression and the high-pass filter, all turned
        // on for the microphone source.
        AUDIO_CONSTRAINTS.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        AUDIO_CONSTRAINTS.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        AUDIO_CONSTRAINTS.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        AUDIO_CONSTRAINTS.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));

        // Each list has a fixed size; packetsLost is kept in both directions.
        STATS_KEYS.put("audio_send", Arrays.asList("bytesSent", "packetsSent", "packetsLost", "audioInputLevel"));
        STATS_KEYS.put("audio_recv", Arrays.asList("bytesReceived", "packetsReceived", "packetsLost", "audioOutputLevel"));
        STATS_KEYS.put("video_send", Arrays.asList("bytesSent", "packetsSent", "packetsLost",
                "googFrameWidthSent", "googFrameHeightSent", "googFrameRateSent"));
        STATS_KEYS.put("video_recv", Arrays.asList("bytesReceived", "packetsReceived", "packetsLost",
                "googFrameWidthReceived", "googFrameHeightReceived", "googFrameRateReceived"));
    }

    private RtcSettings() {
    }
}
