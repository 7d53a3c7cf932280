/*
 * Runs a self-contained audio and video call check on the device: two WebRTC peer connections in
 * the same activity call each other through a TURN relay, while background tasks probe the signal
 * and TURN hosts over TCP and HTTPS. onResume reads permission and notification state, registers a
 * connectivity receiver and calls connect(). connect() builds the EGL context, renderers, factory,
 * both peers and the camera and microphone tracks, runs the offer/answer exchange and starts a
 * one-second StatsTask; onPause undoes all of this through disconnect(). Each StatsTask tick pulls
 * stats from both peers into instance fields, logs them, and recolors the notification, camera,
 * microphone, network and speed rows from those fields and the static server flags. Progress
 * leaves the activity as broadcasts, limited to the app's own package, carrying serialized test
 * logs or settings requests.
 */
package com.elbefen.avtest;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.elbefen.callclientcommon.R;

import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class CallTestActivity extends AppCompatActivity {

    private static final String TAG = "AvTest";

    /**
     * Signal host chosen by SignalServerTask: this one when origin equals "videocall.example",
     * VALMERO_SIGNAL_SERVER_NAME otherwise; both are probed on SIGNAL_SERVER_PORT.
     */
    private static final String ELBEFEN_SIGNAL_SERVER_NAME = "signal-live.videocall.example";
    private static final String VALMERO_SIGNAL_SERVER_NAME = "signal.videocall.example";
    private static final int SIGNAL_SERVER_PORT = 8443;

    /**
     * The TURN host serves two checks: TurnServerTask opens a TCP socket to TURN_SERVER_PORT and
     * sends an HTTPS request to each entry of TURN_SERVER_HTTP_PORTS, while ICE_SERVERS points
     * both peers at the same host and port as a turn: URL.
     */
    private static final String TURN_SERVER_NAME = "turn1.videocall.example";
    private static final int TURN_SERVER_PORT = 12321;
    private static final int[] TURN_SERVER_HTTP_PORTS = new int[]{49151, 65535};

    /**
     * Credentials attached to the single ICE server entry built in the static block; the probes in
     * TurnServerTask do not send them.
     */
    private static final String TURN_SERVER_USERNAME = "turnuser";
    private static final String TURN_SERVER_PASSWORD = "TURN_PASSWORD_PLACEHOLDER";

    /**
     * Filled once by the static initializer and shared by every RTCConfiguration created in
     * connect().
     */
    private static final ArrayList<PeerConnection.IceServer> ICE_SERVERS = new ArrayList<>();

    /**
     * ARGB tint values with full alpha; green marks a passed check, orange a pending or marginal
     * one, red a failed one.
     */
    private static final int COLOR_GREEN = 0xff00ff00;
    private static final int COLOR_RED = 0xffff0000;
    private static final int COLOR_ORANGE = 0xffffa500;

    /**
     * Tri-state results of the server probes: null while no result is known, then true or false.
     * They are static, so a result written on an AsyncTask thread is read by whichever instance's
     * StatsTask runs next.
     */
    private static Boolean isSignalServerAvailable = null;
    private static Boolean isTurnServerAvailable = null;

    /**
     * Refreshed in every onResume, so a permission granted in system settings takes effect when
     * the user returns.
     */
    private static boolean videoPermissionGranted = false;
    private static boolean audioPermissionGranted = false;

    /**
     * Actions of the package-scoped broadcasts sent by sendAvTestLogBroadcast and
     * sendOpenSettingsBroadcast; they are public so that receivers in the app can filter on them.
     */
    public static final String BROADCAST_CALL_CLIENT_AV_TEST_LOG = "CallClient.AvTestLog";
    public static final String BROADCAST_CALL_CLIENT_OPEN_APP_SETTINGS = "CallClient.OpenAppSettings";

    private static final String INTENT_EXTRA_ORIGIN = "testOrigin";

    /**
     * Creation time of this instance in epoch milliseconds, put into every log it sends, so
     * reconnects within the same activity keep one start time.
     */
    private final long testStarted = System.currentTimeMillis();
    /**
     * Taken from the launching intent's extra, or set to the default in onCreate; it selects the
     * signal host that SignalServerTask probes.
     */
    private String origin;

    // Peer connections
    private EglBase rootEglBase;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Both peers live in this process: localPeer sends the camera and microphone tracks and
     * remotePeer receives them, so the test measures a loopback through the relay. Both fields are
     * null between disconnect() and connect(), and StatsTask checks for that before asking for
     * stats.
     */
    private PeerConnection localPeer;
    private PeerConnection remotePeer;

    // UI
    private SurfaceViewRenderer localVideoView;
    private SurfaceViewRenderer remoteVideoView;
    private AppCompatButton backButton;
    private AppCompatImageView notificationsIcon;
    private AppCompatTextView notificationsText;
    private AppCompatImageView videoIcon;
    private AppCompatTextView videoText;
    private AppCompatImageView audioIcon;
    private AppCompatTextView audioText;
    private AppCompatImageView networkIcon;
    private AppCompatTextView networkText;
    private AppCompatImageView speedIcon;
    private AppCompatTextView speedText;

    /**
     * Capture pipeline, built only when createCameraCapturer finds a camera; the video row treats
     * a null capturer, source or track as camera unavailable.
     */
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoCapturer videoCapturer;
    private VideoSource videoSource;
    private VideoTrack videoTrack;

    // State
    private int logsSent;
    /**
     * Timer that drives StatsTask. statsCounter counts its ticks since the last connect() and
     * gates the back button, the network receiver and log sending.
     */
    private Timer statsTimer;
    private int statsCounter;
    /**
     * Read from NotificationManagerCompat in onResume; StatsTask only displays it and never checks
     * it again.
     */
    private boolean notificationsEnabled;

    /**
     * Latest values pulled from the stats reports by StatsTask. Bitrates are per-tick deltas in
     * kibibits, fps values are frame-count deltas over one-second ticks, and codec types have
     * their media-type prefix removed.
     */
    private String videoDecoderImplementation;
    private String videoEncoderImplementation;
    private String videoCodecType;
    private long videoCodecRate;
    private String audioCodecType;
    private long audioCodecRate;
    /**
     * Ids that link records within a report: outbound-rtp records name their codec, media-source
     * records give the source ids, and a succeeded candidate pair names the candidates whose
     * details are kept.
     */
    private String localVideoCodecId;
    private String localAudioCodecId;
    private String localVideoSourceId;
    private String localAudioSourceId;
    private long videoSendFps;
    private long videoReceiveFps;
    private long videoInputFps;
    private long videoReceiveWidth;
    private long videoReceiveHeight;
    private long videoInputWidth;
    private long videoInputHeight;
    private double audioInputEnergy;
    private double audioInputLevel;
    private long audioInputBitrate;
    private long videoInputBitrate;
    private long audioOutputBitrate;
    private long videoOutputBitrate;
    /**
     * Details of the candidate pair in use. They appear in the log, and a non-null
     * localCandidateNetworkType is required before the network row can turn green.
     */
    private String localCandidateNetworkType;
    private String localCandidateIp;
    private int localCandidatePort;
    private String localCandidateProtocol;
    private String localCandidateType;
    private String remoteCandidateIp;
    private int remoteCandidatePort;
    private String remoteCandidateProtocol;
    private String remoteCandidateType;
    private String localLocalCandidateId;
    private String localRemoteCandidateId;

    static {
        // One TURN entry is the only ICE server, so each peer can gather relay candidates on that
        // server; only those relay candidates are exchanged in connect().
        ICE_SERVERS.add(
            PeerConnection.IceServer.builder("turn:" + TURN_SERVER_NAME + ":" + TURN_SERVER_PORT)
                .setUsername(TURN_SERVER_USERNAME)
                .setPassword(TURN_SERVER_PASSWORD)
                .createIceServer()
        );
    }

    /**
     * Launches the test from any context. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start
     * it, and SINGLE_TOP reuses an instance already on top rather than stacking a second one.
     */
    public static void startActivity(Context context, String origin) {

        Intent intent = new Intent(context, CallTestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_EXTRA_ORIGIN, origin);

        context.startActivity(intent);
    }

    /**
     * Builds the same intent as startActivity but without NEW_TASK, and starts it so the caller
     * receives the result under requestCode.
     */
    public static void startActivityForResult(Activity activity, String origin, int requestCode) {

        Intent intent = new Intent(activity, CallTestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_EXTRA_ORIGIN, origin);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Logs every SDP callback under its tag. connect() subclasses it to chain the offer and answer
     * steps inside onCreateSuccess, and the log line is kept.
     */
    private static class SdpObserver implements org.webrtc.SdpObserver {

        private final String tag;

        SdpObserver(String tag) {
            this.tag = tag;
        }

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            Log.d(TAG, String.format("%s onCreateSuccess(%s)", tag, sessionDescription.description));
        }

        @Override
        public void onSetSuccess() {
            Log.d(TAG, String.format("%s onSetSuccess", tag));
        }

        @Override
        public void onCreateFailure(String s) {
            Log.d(TAG, String.format("%s onCreateFailure(%s)", tag, s));
        }

        @Override
        public void onSetFailure(String s) {
            Log.d(TAG, String.format("%s onSetFailure(%s)", tag, s));
        }
    }

    /**
     * Logs every peer connection event under the peer's tag. connect() overrides onIceCandidate on
     * both peers and onAddTrack on the remote one, and each override calls super first so the log
     * line still appears.
     */
    private static class PeerConnectionObserver implements PeerConnection.Observer {

        private final String tag;

        PeerConnectionObserver(String tag) {
            this.tag = tag;
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            Log.d(TAG, String.format("%s onSignalingChange(%s)", tag, signalingState.name()));
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            Log.d(TAG, String.format("%s onIceConnectionChange(%s)", tag, iceConnectionState.name()));
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            Log.d(TAG, String.format("%s onIceConnectionReceivingChange(%s)", tag, receiving));
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            Log.d(TAG, String.format("%s onIceGatheringChange(%s)", tag, iceGatheringState.name()));
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            Log.d(TAG, String.format("%s onIceCandidate(%s)", tag, iceCandidate.sdp));
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
            Log.d(TAG, String.format("%s onIceCandidatesRemoved(%s)", tag, Arrays.toString(iceCandidates)));
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onAddStream(MediaStream mediaStream) {
            Log.d(TAG, String.format("%s onAddStream(%s)", tag, mediaStream.toString()));
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            Log.d(TAG, String.format("%s onRemoveStream(%s)", tag, mediaStream.getId()));
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            Log.d(TAG, String.format("%s onDataChannel(%s)", tag, dataChannel.label()));
        }

        @Override
        public void onRenegotiationNeeded() {
            Log.d(TAG, String.format("%s onRenegotiationNeeded()", tag));
        }

        @Override
        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
            Log.d(TAG, String.format("%s onAddTrack(%s, %s)", tag, rtpReceiver.id(), Arrays.toString(mediaStreams)));
        }
    }

    /**
     * Fires once a second on the timer thread and moves all its work to the UI thread. Its own
     * fields hold the cumulative counters from the previous report, so each tick turns those
     * counters into per-second rates. connect() creates a new instance each time, so the baselines
     * start at zero and the first delta of a session equals the whole counter so far.
     */
    private class StatsTask extends TimerTask {

        private long framesSent = 0;
        private long framesReceived = 0;
        /**
         * Byte counters are held as BigInteger because the stats deliver bytesSent and
         * bytesReceived in that type; longValue() is applied only to the per-tick difference.
         */
        private BigInteger audioBytesSent = new BigInteger("0");
        private BigInteger videoBytesSent = new BigInteger("0");
        private BigInteger audioBytesReceived = new BigInteger("0");
        private BigInteger videoBytesReceived = new BigInteger("0");

        @Override
        public void run() {

            // Posting to the UI thread keeps the view updates and the statsCounter increment on
            // one thread. The getStats results arrive through callbacks, so the rows drawn in this
            // tick may use values from earlier reports.
            runOnUiThread(() -> {

                // The pre-increment makes the first tick count 1, so the back button unlocks on
                // the second tick, about one second after connect().
                if (++statsCounter > 1) {
                    backButton.setEnabled(true);
                }

                // Sender-side report: media sources give the microphone level and camera input
                // size, codec records give codec names, and outbound-rtp records give send bytes
                // and frame counts.
                if (localPeer != null) {
                    localPeer.getStats((RTCStatsReport rtcStatsReport) -> {

                        for (RTCStats rtcStats : rtcStatsReport.getStatsMap().values()) {

                            Map<String, Object> stats = rtcStats.getMembers();
                            String type = rtcStats.getType();

                            // A media-source record only registers its id here; the id checks
                            // below then read level or resolution from the same record in the same
                            // pass.
                            if ("media-source".equals(type)) {
                                String kind = (String) stats.get("kind");

                                if ("audio".equals(kind)) {
                                    localAudioSourceId = rtcStats.getId();
                                }
                                else if ("video".equals(kind)) {
                                    localVideoSourceId = rtcStats.getId();
                                }
                            }

                            // audioLevel is taken as the current microphone level, which the audio
                            // row compares against 0.001; totalAudioEnergy is only logged.
                            if (rtcStats.getId().equals(localAudioSourceId)) {

                                if (stats.containsKey("audioLevel")) {
                                    Double audioLevel = (Double) stats.get("audioLevel");
                                    if (audioLevel != null) {
                                        audioInputLevel = audioLevel;
                                    }
                                }

                                if (stats.containsKey("totalAudioEnergy")) {
                                    Double audioEnergy = (Double) stats.get("totalAudioEnergy");
                                    if (audioEnergy != null) {
                                        audioInputEnergy = audioEnergy;
                                    }
                                }
                            }

                            // Camera input resolution and frame rate. A width above zero is what
                            // turns the video row green, so the row stays orange until a report
                            // carries one.
                            if (rtcStats.getId().equals(localVideoSourceId)) {

                                if (stats.containsKey("width")) {
                                    Long width = (Long) stats.get("width");
                                    if (width != null) {
                                        videoInputWidth = width;
                                    }
                                }

                                if (stats.containsKey("height")) {
                                    Long height = (Long) stats.get("height");
                                    if (height != null) {
                                        videoInputHeight = height;
                                    }
                                }

                                if (stats.containsKey("framesPerSecond")) {
                                    Double fps = (Double) stats.get("framesPerSecond");
                                    if (fps != null) {
                                        videoInputFps = fps.longValue();
                                    }
                                }
                            }

                            // localAudioCodecId is set by the outbound-rtp branch further down.
                            // When a report lists the codec record before its outbound-rtp record,
                            // the codec is picked up on the next tick.
                            if (rtcStats.getId().equals(localAudioCodecId)) {

                                if (stats.containsKey("mimeType")) {
                                    audioCodecType = (String) stats.get("mimeType");
                                    if (audioCodecType != null) {
                                        // Drops the six-character "audio/" prefix, so "audio/opus"
                                        // becomes "opus"; the clock rate is read only when a
                                        // mimeType key exists.
                                        audioCodecType = audioCodecType.substring(6);
                                    }

                                    if (stats.containsKey("clockRate")) {
                                        Long rate = (Long) stats.get("clockRate");
                                        if (rate != null) {
                                            audioCodecRate = rate;
                                        }
                                    }
                                }
                            }

                            // Works like the audio codec step, using the id from the video
                            // outbound-rtp record; "video/VP8" becomes "VP8".
                            if (rtcStats.getId().equals(localVideoCodecId)) {

                                if (stats.containsKey("mimeType")) {
                                    videoCodecType = (String) stats.get("mimeType");
                                    if (videoCodecType != null) {
                                        videoCodecType = videoCodecType.substring(6);
                                    }

                                    if (stats.containsKey("clockRate") && stats.get("clockRate") != null) {
                                        Long rate = (Long) stats.get("clockRate");
                                        if (rate != null) {
                                            videoCodecRate = rate;
                                        }
                                    }
                                }
                            }

                            // The audio outbound-rtp record supplies the codec id used on later
                            // passes and the cumulative byte count.
                            if ("outbound-rtp".equals(type) && "audio".equals(stats.get("kind"))) {

                                if (stats.containsKey("codecId")) {
                                    localAudioCodecId = (String) stats.get("codecId");
                                }

                                if (stats.containsKey("bytesSent")) {
                                    BigInteger currentAudioBytesSent = (BigInteger) stats.get("bytesSent");
                                    if (currentAudioBytesSent != null) {

                                        // bytesSent is cumulative, so the difference from the
                                        // previous tick is bytes per second; times 8 over 1024
                                        // gives kibibits per second, e.g. 64000 new bytes give
                                        // 64000 * 8 / 1024 = 500.
                                        audioOutputBitrate = currentAudioBytesSent.subtract(audioBytesSent).longValue() * 8L / 1024L;

                                        audioBytesSent = currentAudioBytesSent;
                                    }
                                }
                            }

                            if ("outbound-rtp".equals(type) && "video".equals(stats.get("kind"))) {

                                if (stats.containsKey("codecId")) {
                                    localVideoCodecId = (String) stats.get("codecId");
                                }

                                if (stats.containsKey("encoderImplementation")) {
                                    videoEncoderImplementation = (String) stats.get("encoderImplementation");
                                }

                                if (stats.containsKey("bytesSent")) {
                                    BigInteger currentVideoBytesSent = (BigInteger) stats.get("bytesSent");
                                    if (currentVideoBytesSent != null) {

                                        // Same byte-delta conversion for the video send side.
                                        videoOutputBitrate = currentVideoBytesSent.subtract(videoBytesSent).longValue() * 8L / 1024L;

                                        videoBytesSent = currentVideoBytesSent;
                                    }
                                }

                                if (stats.containsKey("framesSent")) {
                                    Long currentFramesSent = (Long) stats.get("framesSent");
                                    if (currentFramesSent != null) {

                                        // framesSent is also cumulative, so its one-tick delta
                                        // serves as the send frame rate, e.g. 900 then 930 frames
                                        // give 30.
                                        videoSendFps = currentFramesSent - framesSent;

                                        framesSent = currentFramesSent;
                                    }
                                }
                            }
                        }
                    });
                }

                // Receiver-side report: inbound-rtp records give receive bytes, frame size and
                // frame counts, and the succeeded candidate pair identifies the local and remote
                // candidates that carry the media.
                if (remotePeer != null) {
                    remotePeer.getStats((RTCStatsReport rtcStatsReport) -> {

                        for (RTCStats rtcStats : rtcStatsReport.getStatsMap().values()) {

                            Map<String, Object> stats = rtcStats.getMembers();
                            String type = rtcStats.getType();

                            if ("inbound-rtp".equals(type) && "video".equals(stats.get("kind"))) {

                                if (stats.containsKey("decoderImplementation")) {
                                    videoDecoderImplementation = (String) stats.get("decoderImplementation");
                                }

                                if (stats.containsKey("bytesReceived")) {
                                    BigInteger currentVideoBytesReceived = (BigInteger) stats.get("bytesReceived");
                                    if (currentVideoBytesReceived != null) {

                                        // Receive bitrate uses the same byte-delta conversion as
                                        // the send side.
                                        videoInputBitrate = currentVideoBytesReceived.subtract(videoBytesReceived).longValue() * 8L / 1024L;

                                        videoBytesReceived = currentVideoBytesReceived;
                                    }
                                }

                                if (stats.containsKey("frameWidth")) {
                                    Long width = (Long) stats.get("frameWidth");
                                    if (width != null) {
                                        videoReceiveWidth = width;
                                    }
                                }

                                if (stats.containsKey("frameHeight")) {
                                    Long height = (Long) stats.get("frameHeight");
                                    if (height != null) {
                                        videoReceiveHeight = height;
                                    }
                                }

                                if (stats.containsKey("framesReceived")) {
                                    Long currentFramesReceived = (Long) stats.get("framesReceived");
                                    if (currentFramesReceived != null) {

                                        // The received frame rate is the one-tick delta of
                                        // framesReceived, calculated like the send side.
                                        videoReceiveFps = currentFramesReceived - framesReceived;

                                        framesReceived = currentFramesReceived;
                                    }
                                }
                            }

                            if ("inbound-rtp".equals(type) && "audio".equals(stats.get("kind"))) {

                                if (stats.containsKey("bytesReceived")) {
                                    BigInteger currentAudioBytesReceived = (BigInteger) stats.get("bytesReceived");
                                    if (currentAudioBytesReceived != null) {

                                        audioInputBitrate = currentAudioBytesReceived.subtract(audioBytesReceived).longValue() * 8L / 1024L;

                                        audioBytesReceived = currentAudioBytesReceived;
                                    }
                                }
                            }

                            // Only a pair in the succeeded state sets the candidate ids. The
                            // local-candidate and remote-candidate branches match against ids set
                            // earlier, so candidates listed before their pair are filled in on the
                            // following tick.
                            if ("candidate-pair".equals(type) && stats.containsKey("state") && "succeeded".equals(stats.get("state"))) {

                                if (stats.containsKey("localCandidateId")) {
                                    localLocalCandidateId = (String) stats.get("localCandidateId");
                                }

                                if (stats.containsKey("remoteCandidateId")) {
                                    localRemoteCandidateId = (String) stats.get("remoteCandidateId");
                                }
                            }
                            else if ("local-candidate".equals(type) && rtcStats.getId().equals(localLocalCandidateId)) {

                                // localCandidateNetworkType must be non-null before the network
                                // row can turn green.
                                if (stats.containsKey("networkType")) {
                                    localCandidateNetworkType = (String) stats.get("networkType");
                                }

                                if (stats.containsKey("ip")) {
                                    localCandidateIp = (String) stats.get("ip");
                                }

                                if (stats.containsKey("port")) {
                                    Integer port = (Integer) stats.get("port");
                                    if (port != null) {
                                        localCandidatePort = port;
                                    }
                                }

                                if (stats.containsKey("protocol")) {
                                    localCandidateProtocol = (String) stats.get("protocol");
                                }

                                if (stats.containsKey("candidateType")) {
                                    localCandidateType = (String) stats.get("candidateType");
                                }
                            }
                            else if ("remote-candidate".equals(type) && rtcStats.getId().equals(localRemoteCandidateId)) {

                                // Remote candidate details feed only the log line.
                                if (stats.containsKey("ip")) {
                                    remoteCandidateIp = (String) stats.get("ip");
                                }

                                if (stats.containsKey("port")) {
                                    Integer port = (Integer) stats.get("port");
                                    if (port != null) {
                                        remoteCandidatePort = port;
                                    }
                                }

                                if (stats.containsKey("protocol")) {
                                    remoteCandidateProtocol = (String) stats.get("protocol");
                                }

                                if (stats.containsKey("candidateType")) {
                                    remoteCandidateType = (String) stats.get("candidateType");
                                }
                            }
                        }
                    });
                }

                // Video log line: input WxH@fps / received WxH@fps, send fps, codec@clock rate,
                // then encoder/decoder implementation, e.g. 1024x720@30/1024x720@29 30 VP8@90000
                // followed by the two implementation names.
                Log.d(TAG, String.format(Locale.US, "%dx%d@%d/%dx%d@%d %d %s@%d %s/%s",
                    videoInputWidth, videoInputHeight, videoInputFps,
                    videoReceiveWidth, videoReceiveHeight, videoReceiveFps, videoSendFps,
                    videoCodecType, videoCodecRate,
                    videoEncoderImplementation, videoDecoderImplementation
                ));

                // Audio log line: codec@clock rate, then the current level and the total energy to
                // three decimals.
                Log.d(TAG, String.format(Locale.US, "%s@%d %.3f %.3f",
                    audioCodecType, audioCodecRate,
                    audioInputLevel, audioInputEnergy
                ));

                // Path log line: local network type and candidate, then remote candidate, then the
                // signal probe state; the TURN probe state is not included.
                Log.d(TAG, String.format(Locale.US, "%s %s %s/%s:%s -> %s %s/%s:%s %s",
                    localCandidateNetworkType, localCandidateType, localCandidateProtocol, localCandidateIp, localCandidatePort,
                    remoteCandidateType, remoteCandidateProtocol, remoteCandidateIp, remoteCandidatePort,
                    isSignalServerAvailable == null ? "SIGNAL PENDING" : isSignalServerAvailable ? "SIGNAL OK" : "SIGNAL FAILED"
                ));

                // Bitrate log line in kibibits per second: audio+video sent / audio+video received
                // = send total / receive total.
                Log.d(TAG, String.format(Locale.US, "%d+%d/%d+%d = %d/%d",
                    audioOutputBitrate, videoOutputBitrate,
                    audioInputBitrate, videoInputBitrate,
                    (audioOutputBitrate + videoOutputBitrate), (audioInputBitrate + videoInputBitrate)
                ));

                // display notifications allowed status
                DrawableCompat.setTint(notificationsIcon.getDrawable(), notificationsEnabled ? COLOR_GREEN : COLOR_ORANGE);

                // When notifications are off, the text opens settings through a package broadcast.
                // The other branch clears the listener, so no stale click action remains after the
                // state changes.
                if (notificationsEnabled) {
                    notificationsText.setText(R.string.notifications_ok);
                    notificationsText.setOnClickListener(null);
                }
                else {
                    notificationsText.setText(Html.fromHtml(getString(R.string.notifications_warning)));
                    notificationsText.setOnClickListener((view) -> sendOpenSettingsBroadcast());
                }

                // display video allowed status
                boolean videoAvailable = (videoPermissionGranted && (videoTrack != null) && (videoSource != null) && (videoCapturer != null) && (videoInputWidth > 0));
                // Green needs the permission, all three capture objects and a measured input
                // width. Orange means the permission and a capturer exist but no width has arrived
                // yet. Anything else is red, and the text separates a missing permission, which
                // gets a settings link, from a capture failure.
                boolean videoAwaiting = (videoPermissionGranted && (videoCapturer != null) && (videoInputWidth == 0));
                int videoColor = videoAvailable ? COLOR_GREEN : videoAwaiting ? COLOR_ORANGE : COLOR_RED;

                DrawableCompat.setTint(videoIcon.getDrawable(), videoColor);

                if (videoAvailable || videoAwaiting) {
                    videoText.setText(videoAvailable ? R.string.video_ok : R.string.video_warning);
                    videoText.setOnClickListener(null);
                }
                else {
                    if (videoPermissionGranted) {
                        videoText.setText(R.string.video_error);
                        videoText.setOnClickListener(null);
                    }
                    else {
                        videoText.setText(Html.fromHtml(getString(R.string.video_error_no_permission)));
                        videoText.setOnClickListener((view) -> sendOpenSettingsBroadcast());
                    }
                }

                // display microphone allowed status
                boolean audioAvailable = (audioPermissionGranted && (audioInputLevel >= 0.001));
                // audioAvailable is tested first, so orange covers levels above 0 and below 0.001,
                // e.g. 0.0005. A level of exactly 0 with the permission granted, as before any
                // report, gives red with audio_error.
                boolean audioAwaiting = (audioPermissionGranted && (audioInputLevel > 0));
                int audioColor = audioAvailable ? COLOR_GREEN : audioAwaiting ? COLOR_ORANGE : COLOR_RED;

                DrawableCompat.setTint(audioIcon.getDrawable(), audioColor);

                if (audioAvailable || audioAwaiting) {
                    audioText.setText(audioAvailable ? R.string.audio_ok : R.string.audio_warning);
                    audioText.setOnClickListener(null);
                }
                else {
                    if (audioPermissionGranted) {
                        audioText.setText(R.string.audio_error);
                        audioText.setOnClickListener(null);
                    }
                    else {
                        audioText.setText(Html.fromHtml(getString(R.string.audio_error_no_permission)));
                        audioText.setOnClickListener((view) -> sendOpenSettingsBroadcast());
                    }
                }

                // display network status
                boolean networkOk = (isSignalServerAvailable != null && isSignalServerAvailable && isTurnServerAvailable != null && isTurnServerAvailable && localCandidateNetworkType != null);
                // Green needs both probes true and a network type from a succeeded pair. Orange
                // shows while either probe is still null. Red shows once both are known and not
                // both true, or when both are true but no pair has succeeded.
                boolean networkWarning = (isSignalServerAvailable == null) || (isTurnServerAvailable == null);
                int networkColor = networkOk ? COLOR_GREEN : networkWarning ? COLOR_ORANGE : COLOR_RED;

                DrawableCompat.setTint(networkIcon.getDrawable(), networkColor);

                NetworkType networkType = getNetworkType();

                // On red, the message depends on the active transport: mobile, Wi-Fi, or a generic
                // error for none or other.
                networkText.setText(networkOk ? R.string.network_ok : networkWarning ? R.string.network_warning :
                    (networkType == NetworkType.MOBILE) ? R.string.network_error_mobile :
                        (networkType == NetworkType.WIFI) ? R.string.network_error_wifi : R.string.network_error);

                // display speed status
                boolean isSuperSpeed = ((audioInputBitrate + videoInputBitrate) >= 1000L) &&
                    ((audioOutputBitrate + videoOutputBitrate) >= 1000L);

                // Each threshold applies to both directions at once, in kibibits per second: 1000
                // for super, 500 for normal, 300 for low. Super and normal are both green and
                // differ only in text; e.g. 600 in and 400 out fail normal but pass low, giving
                // orange and speed_warning.
                boolean isNormalSpeed = ((audioInputBitrate + videoInputBitrate) >= 500L) &&
                    ((audioOutputBitrate + videoOutputBitrate) >= 500L);

                boolean isLowSpeed = ((audioInputBitrate + videoInputBitrate) >= 300L) &&
                    ((audioOutputBitrate + videoOutputBitrate) >= 300L);

                int speedColor = isNormalSpeed ? COLOR_GREEN : isLowSpeed ? COLOR_ORANGE : COLOR_RED;

                DrawableCompat.setTint(speedIcon.getDrawable(), speedColor);

                // Below the low threshold the text gives a reason: no network is checked first,
                // then a missing camera permission, and otherwise a generic speed error.
                speedText.setText(isSuperSpeed ? R.string.speed_super : isNormalSpeed ? R.string.speed_ok : isLowSpeed ? R.string.speed_warning :
                    networkType == NetworkType.NONE ? R.string.speed_not_measured_network : !videoPermissionGranted ? R.string.speed_not_measured_camera : R.string.speed_error);

                // send log with test info
                if (statsCounter % 5 == 0 && logsSent < 5) {
                    // connect() sends START as the first log and counts it, so with the cap of 5
                    // this sends RUNNING only on ticks 5, 10, 15 and 20. logsSent is not reset on
                    // reconnect, so a reconnect adds no further logs once the cap is reached.
                    sendAvTestLogBroadcast("RUNNING", videoAvailable, audioAvailable, notificationsEnabled, isSuperSpeed || isNormalSpeed, networkOk);
                }
            });
        }
    }

    /**
     * Checks the signal host by opening and closing a TCP connection with a five-second timeout.
     * Success sets the static flag true, and any exception, a failed name lookup included, sets it
     * false. The flag is not cleared before a new probe, so the previous result stays visible
     * until this one finishes.
     */
    private static class SignalServerTask extends AsyncTask<Void, Void, Void> {

        private final String origin;

        SignalServerTask(String origin) {
            this.origin = origin;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                Socket connection = new Socket();
                connection.connect(new InetSocketAddress(InetAddress.getByName(getSignalServerHostName()), SIGNAL_SERVER_PORT), 5000);
                connection.close();

                isSignalServerAvailable = true;
            } catch (Exception e) {
                isSignalServerAvailable = false;
            }

            return null;
        }

        private String getSignalServerHostName() {

            // Any origin other than the exact string "videocall.example", null included, selects
            // VALMERO_SIGNAL_SERVER_NAME.
            if ("videocall.example".equals(origin)) {
                return ELBEFEN_SIGNAL_SERVER_NAME;
            }
            else {
                return VALMERO_SIGNAL_SERVER_NAME;
            }
        }
    }

    /**
     * Checks the TURN host by TCP on one port and by HTTPS on each listed port. Failures only ever
     * set the flag false and a TCP success sets nothing, so the flag ends true only if it is still
     * null after every check, meaning all of them passed.
     */
    private static class TurnServerTask extends AsyncTask<Void, Void, Void> {

        private final int port;
        private final int[] httpPorts;

        TurnServerTask(int port, int[] httpPorts) {
            this.port = port;
            this.httpPorts = httpPorts;

            // The reset runs on the constructing thread before execute(), so the network row shows
            // orange while the probe is under way.
            isTurnServerAvailable = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // check connectivity via TCP
            try {

                Socket connection = new Socket();
                connection.connect(new InetSocketAddress(InetAddress.getByName(TURN_SERVER_NAME), port), 5000);
                connection.close();
            } catch (Exception e) {
                isTurnServerAvailable = false;
            }

            // check connectivity via HTTPS
            for (int httpPort : httpPorts) {

                try {

                    HttpURLConnection connection = (HttpURLConnection) new URL("https://" + TURN_SERVER_NAME + ":" + httpPort).openConnection();

                    // Any status other than 200 marks the host unavailable. The loop still probes
                    // the remaining ports, but nothing can set the flag back to true.
                    if (connection.getResponseCode() != 200) {
                        isTurnServerAvailable = false;
                    }
                }
                catch (IOException e) {
                    isTurnServerAvailable = false;
                }
            }

            // The flag is still null here only if the TCP connect and every HTTPS request
            // succeeded; e.g. a 200 on 49151 and an IOException on 65535 leave it false.
            if (isTurnServerAvailable == null) {
                isTurnServerAvailable = true;
            }

            return null;
        }
    }

    /**
     * Coarse transport of the active network, from getNetworkType; it selects error texts and
     * guides the connectivity receiver.
     */
    private enum NetworkType {
        NONE, MOBILE, WIFI, OTHER
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_test);

        // Without the extra the default origin is used, which makes SignalServerTask probe
        // ELBEFEN_SIGNAL_SERVER_NAME.
        if (getIntent().hasExtra(INTENT_EXTRA_ORIGIN)) {
            origin = getIntent().getStringExtra(INTENT_EXTRA_ORIGIN);
        }
        else {
            origin = "videocall.example";
        }

        // Replaces the process-wide default handler with one that logs. Uncaught exceptions
        // on any thread are written to the log and then passed on to the previous handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            Log.e(TAG, e.getMessage(), e);
            if (previousHandler != null) {
                previousHandler.uncaughtException(t, e);
            }
        });

        // The views are looked up once here. connect() and StatsTask assume they are non-null, so
        // the layout must provide each id.
        this.localVideoView = findViewById(R.id.local_video_view);
        this.remoteVideoView = findViewById(R.id.remote_video_view);
        this.notificationsIcon = findViewById(R.id.notifications_icon);
        this.notificationsText = findViewById(R.id.notifications_text);
        this.videoIcon = findViewById(R.id.video_icon);
        this.videoText = findViewById(R.id.video_text);
        this.audioIcon = findViewById(R.id.audio_icon);
        this.audioText = findViewById(R.id.audio_text);
        this.networkIcon = findViewById(R.id.network_icon);
        this.networkText = findViewById(R.id.network_text);
        this.speedIcon = findViewById(R.id.speed_icon);
        this.speedText = findViewById(R.id.speed_text);

        this.backButton = findViewById(R.id.back_button);
        // StatsTask enables this button from the second tick, the same gate onBackPressed uses.
        this.backButton.setOnClickListener((view) -> finish());
    }

    @Override
    public void onBackPressed() {

        // Back does nothing until the second stats tick. connect() resets statsCounter, so the
        // block returns after every reconnect.
        if (this.statsCounter > 1) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // These checks run on each resume, before connect(), so the first StatsTask tick already
        // sees the current permission and notification state.
        this.notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        videoPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        audioPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED; older versions use
        // the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.networkChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(this.networkChangeReceiver, intentFilter);
        }

        // connect() runs after the receiver is registered, and onPause unregisters it after
        // disconnect(), so the receiver stays registered for the whole session.
        connect();
    }

    @Override
    protected void onPause() {

        // Disconnecting stops the timer and releases the camera, peers and GL resources whenever
        // the activity leaves the foreground; onResume builds everything again.
        disconnect();
        unregisterReceiver(this.networkChangeReceiver);

        super.onPause();
    }

    /**
     * Acts on connectivity broadcasts only from the third tick of a session, so broadcasts during
     * setup are ignored. When the network type is NONE only the server probes rerun, and they
     * record the outage. Any other change tears the session down and builds a new one, which
     * resets statsCounter and the per-session counters.
     */
    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            NetworkType currentNetworkType = getNetworkType();

            if (statsCounter >= 3) {
                if (currentNetworkType == NetworkType.NONE) {
                    new CallTestActivity.SignalServerTask(origin).execute();
                    new CallTestActivity.TurnServerTask(TURN_SERVER_PORT, TURN_SERVER_HTTP_PORTS).execute();
                }
                else {
                    disconnect();
                    connect();
                }
            }
        }
    };

    /**
     * Counts the log before building it, so the START log sent by connect() uses one of the five
     * slots checked in StatsTask. A null argument skips the matching setter, which is how START
     * carries only metadata and bitrates.
     */
    private void sendAvTestLogBroadcast(String status, Boolean videoAvailable, Boolean audioAvailable, Boolean notificationsAvailable, Boolean speedAvailable, Boolean networkAvailable) {

        this.logsSent++;

        AvTestLog avTestLog = new AvTestLog();

        // complete test metadata
        avTestLog.setStarted(this.testStarted);
        avTestLog.setPlatform("ANDROID");
        avTestLog.setState(status);

        if (notificationsAvailable != null) {
            avTestLog.setNotificationsAllowed(notificationsAvailable);
        }

        if (videoAvailable != null) {
            avTestLog.setCameraAllowed(videoAvailable);
        }

        if (audioAvailable != null) {
            avTestLog.setMicrophoneAllowed(audioAvailable);
        }

        if (speedAvailable != null) {
            avTestLog.setNetworkSpeedNormal(speedAvailable);
        }

        if (networkAvailable != null) {
            avTestLog.setSignalServerConnected(networkAvailable);
        }

        // bitrate info
        avTestLog.setAudioOutputBitrate(this.audioOutputBitrate);
        avTestLog.setAudioInputBitrate(this.audioInputBitrate);
        avTestLog.setVideoOutputBitrate(this.videoOutputBitrate);
        avTestLog.setVideoInputBitrate(this.videoInputBitrate);

        // The log travels as its toString() form in the "log" extra, and setPackage limits
        // delivery to receivers in this app.
        Intent intent = new Intent(BROADCAST_CALL_CLIENT_AV_TEST_LOG);
        intent.setPackage(getPackageName());
        intent.putExtra("log", avTestLog.toString());

        Context applicationContext = getApplicationContext();
        applicationContext.sendBroadcast(intent);
    }

    /**
     * Builds a full loopback call session. The EGL context must exist before the renderers, codec
     * factories and capture helper use it. PeerConnectionFactory.initialize must run before the
     * factory builder. Tracks must be added before createOffer so the offer includes them.
     */
    private void connect() {

        // Only the first connect() of an activity sends START; reconnects from the network
        // receiver skip it because logsSent is already above 0.
        if (this.logsSent == 0) {
            sendAvTestLogBroadcast("START", null, null, null, null, null);
        }

        this.rootEglBase = EglBase.create();

        // Initialize video renderers
        this.localVideoView.init(this.rootEglBase.getEglBaseContext(), null);
        // The local preview is mirrored and set as a media overlay so its surface is drawn above
        // the remote view's surface.
        this.localVideoView.setMirror(true);
        this.localVideoView.setZOrderMediaOverlay(true);

        this.remoteVideoView.init(this.rootEglBase.getEglBaseContext(), null);

        // webrtc logging wrapper
        Loggable loggable = (message, level, tag) -> {
            // Maps WebRTC severities to Android log priorities, treating anything below info as
            // verbose. With LS_WARNING as the injected threshold, only warnings and errors reach
            // this logger.
            int priority = level == Logging.Severity.LS_ERROR ? Log.ERROR :
                level == Logging.Severity.LS_WARNING ? Log.WARN :
                    level == Logging.Severity.LS_INFO ? Log.INFO : Log.VERBOSE;
            Log.println(priority, "WebRTC " + tag, message);
        };

        // Create peer connection factory
        PeerConnectionFactory.InitializationOptions initializationOptions = PeerConnectionFactory
            .InitializationOptions
            .builder(this)
            .setInjectableLogger(loggable, Logging.Severity.LS_WARNING)
            .createInitializationOptions();
        PeerConnectionFactory.initialize(initializationOptions);

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

        // The encoder and decoder factories share the root EGL context, which disconnect()
        // releases only after the factory has been disposed.
        this.peerConnectionFactory = PeerConnectionFactory.builder()
            .setOptions(options)
            .setVideoEncoderFactory(new DefaultVideoEncoderFactory(this.rootEglBase.getEglBaseContext(), true, true))
            .setVideoDecoderFactory(new DefaultVideoDecoderFactory(this.rootEglBase.getEglBaseContext()))
            .createPeerConnectionFactory();

        // Create local peer
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(ICE_SERVERS);

        // Both peers use the same configuration, whose only ICE server is the TURN entry. Each
        // peer forwards only candidates whose SDP contains "typ relay", so each side learns only
        // the other's relay addresses on the TURN server and media has to reach the other peer
        // there.
        this.localPeer = this.peerConnectionFactory.createPeerConnection(configuration, new PeerConnectionObserver("LOCAL") {

            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                super.onIceCandidate(iceCandidate);

                // This is a substring test on the candidate line, so super logs host and
                // server-reflexive candidates but they are never handed over.
                if (iceCandidate.sdp.contains("typ relay")) {
                    remotePeer.addIceCandidate(iceCandidate);
                }
            }
        });

        // Create remote peer
        this.remotePeer = this.peerConnectionFactory.createPeerConnection(configuration, new PeerConnectionObserver("REMOTE") {

            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                super.onIceCandidate(iceCandidate);

                // Same rule in the other direction: the remote peer's relay candidates go to
                // localPeer.
                if (iceCandidate.sdp.contains("typ relay")) {
                    localPeer.addIceCandidate(iceCandidate);
                }
            }

            // Track callbacks arrive on a WebRTC thread, so attaching the video sink is posted to
            // the UI thread. Audio needs no sink, and errors are logged rather than passed to the
            // default handler.
            @Override
            public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
                super.onAddTrack(rtpReceiver, mediaStreams);

                runOnUiThread(() -> {
                    try {
                        MediaStreamTrack receivedTrack = rtpReceiver.track();

                        if (receivedTrack instanceof VideoTrack) {
                            ((VideoTrack) receivedTrack).addSink(remoteVideoView);
                        }
                        else if (receivedTrack instanceof AudioTrack) {
                            // audio playback is handled by the WebRTC engine
                            Log.d(TAG, "Remote audio track received. Playback is handled by the WebRTC engine.");
                        }
                    }
                    catch (Exception e) {
                        Log.e(TAG, "Error adding track to renderer", e);
                    }
                });
            }
        });

        // Create local audio source
        AudioSource localAudioSource = this.peerConnectionFactory.createAudioSource(new MediaConstraints());
        // The microphone track is created even without RECORD_AUDIO permission; the audio row then
        // stays red because its checks require the permission.
        AudioTrack localAudioTrack = this.peerConnectionFactory.createAudioTrack("AVTEST_AUDIO", localAudioSource);

        // Create video source
        this.videoCapturer = createCameraCapturer(new Camera1Enumerator(false));

        // Without a camera no video source or track is made and only audio is sent; the video row
        // then shows an error because the capturer is null.
        if (this.videoCapturer != null) {
            this.surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", this.rootEglBase.getEglBaseContext());
            this.videoSource = this.peerConnectionFactory.createVideoSource(this.videoCapturer.isScreencast());
            this.videoCapturer.initialize(this.surfaceTextureHelper, this, this.videoSource.getCapturerObserver());
            // Requests 1024 by 720 at 30 fps. The size the media-source stats report as input
            // width and height is the one the camera actually delivers.
            this.videoCapturer.startCapture(1024, 720, 30);

            // Create local video track
            this.videoTrack = this.peerConnectionFactory.createVideoTrack("AVTEST_VIDEO", this.videoSource);
            this.videoTrack.addSink(this.localVideoView);
        }

        // The audio track is always added and the video track only when a camera was found, both
        // before the offer is created.
        this.localPeer.addTrack(localAudioTrack);
        if (this.videoCapturer != null) {
            this.localPeer.addTrack(this.videoTrack);
        }

        // Offer local peer
        MediaConstraints mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

        // Runs the offer/answer exchange directly between the two peers. Once the offer is
        // created, the local peer sets it as its local description and the remote peer as its
        // remote one; the remote peer then answers, and the answer is applied the other way round.
        // The nested observers pass themselves to the set calls, so set results are logged under
        // the same tags.
        this.localPeer.createOffer(new SdpObserver("LOCAL") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                localPeer.setLocalDescription(this, sessionDescription);
                remotePeer.setRemoteDescription(this, sessionDescription);

                // Answer remote peer
                remotePeer.createAnswer(new SdpObserver("REMOTE") {
                    @Override
                    public void onCreateSuccess(SessionDescription sessionDescription) {
                        super.onCreateSuccess(sessionDescription);
                        remotePeer.setLocalDescription(this, sessionDescription);
                        localPeer.setRemoteDescription(this, sessionDescription);
                    }
                }, new MediaConstraints());
            }
        }, mediaConstraints);

        // test signal and turn servers connectivity
        new CallTestActivity.SignalServerTask(this.origin).execute();
        // The probes run in the background and write the static flags read by StatsTask; each
        // connect() starts new probes.
        new CallTestActivity.TurnServerTask(TURN_SERVER_PORT, TURN_SERVER_HTTP_PORTS).execute();

        // collect connection stats every second
        this.statsCounter = 0;
        // The first tick fires at once and then every 1000 ms, the interval over which the byte
        // and frame deltas are taken. statsCounter is reset just before, so tick numbering
        // restarts with each session.
        this.statsTimer = new Timer();
        this.statsTimer.schedule(new StatsTask(), 0, 1000L);
    }

    /**
     * Picks the first front-facing camera, falls back to the first rear-facing one, and returns
     * null when the enumerator lists neither; createCapturer is given no event handler.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {

        String frontFacingCameraName = null;
        String rearFacingCameraName = null;

        for (String cameraName : enumerator.getDeviceNames()) {

            // Once a front camera is found, later front cameras fall through to the rear check,
            // which rejects them, so each slot keeps its first match.
            if (frontFacingCameraName == null && enumerator.isFrontFacing(cameraName)) {
                frontFacingCameraName = cameraName;
            }
            else if (rearFacingCameraName == null && !enumerator.isFrontFacing(cameraName)) {
                rearFacingCameraName = cameraName;
            }
        }

        if (frontFacingCameraName == null) {
            frontFacingCameraName = rearFacingCameraName;
        }

        if (frontFacingCameraName != null) {
            return enumerator.createCapturer(frontFacingCameraName, null);
        }

        return null;
    }

    /**
     * Releases the session in dependency order. The timer stops first so no tick asks disposed
     * peers for stats, then the camera, peers, capture helper and factory go, then the renderers,
     * and the EGL context comes last because the renderers and codecs were built on it. Null
     * checks skip members never built or already released, but the views are released whenever
     * they exist.
     */
    private void disconnect() {

        if (this.statsTimer != null) {
            this.statsTimer.cancel();
            this.statsTimer = null;
        }

        if (this.videoCapturer != null) {
            try {
                // stopCapture waits for capture to end and can be interrupted; the capturer is
                // disposed either way.
                this.videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Log.d(TAG, "Unable to stop video capture");
            }
            this.videoCapturer.dispose();
            this.videoCapturer = null;
        }

        if (this.remotePeer != null) {
            this.remotePeer.dispose();
            this.remotePeer = null;
        }

        if (this.localPeer != null) {
            this.localPeer.close();
            this.localPeer = null;
        }

        if (this.surfaceTextureHelper != null) {
            this.surfaceTextureHelper.dispose();
            this.surfaceTextureHelper = null;
        }

        if (this.peerConnectionFactory != null) {
            this.peerConnectionFactory.dispose();
            this.peerConnectionFactory = null;
        }

        if (this.localVideoView != null) {
            this.localVideoView.release();
        }

        if (this.remoteVideoView != null) {
            this.remoteVideoView.release();
        }

        if (this.rootEglBase != null) {
            this.rootEglBase.release();
            this.rootEglBase = null;
        }
    }

    /**
     * Returns NONE when there is no active network. Cellular is tested before Wi-Fi, so a network
     * reporting both counts as MOBILE; missing capabilities or any other transport give OTHER.
     */
    private NetworkType getNetworkType() {

        NetworkType networkType = NetworkType.NONE;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && connectivityManager.getActiveNetwork() != null) {

            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                networkType = NetworkType.MOBILE;
            }
            else if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkType = NetworkType.WIFI;
            }
            else {
                networkType = NetworkType.OTHER;
            }
        }

        return networkType;
    }

    /**
     * Requests the app settings screen through a broadcast limited to this package by setPackage.
     * StatsTask attaches it as the click action of rows that show a missing permission or disabled
     * notifications.
     */
    private void sendOpenSettingsBroadcast() {

        Intent intent = new Intent(BROADCAST_CALL_CLIENT_OPEN_APP_SETTINGS);
        intent.setPackage(getPackageName());

        Context applicationContext = getApplicationContext();
        applicationContext.sendBroadcast(intent);
    }
}
