/*
 * Stand-in for org.webrtc.PeerConnection of the WebRTC Android library (org.webrtc). No JVM build
 * of that library is served, so this plain class lets the call code compile and run on the JVM
 * (Robolectric). It does no media: no audio or video is captured, encoded, sent or rendered, and
 * no network connection is made.
 *
 * What it does: createOffer/createAnswer write a plain SDP text (one audio and/or video section),
 * setLocalDescription/setRemoteDescription store the descriptions and update the signalling state,
 * setting the local description "gathers" one host candidate per section (plus one relay candidate
 * when a TURN server is configured) and then reports COMPLETE, setting a remote description
 * announces a remote track for each section the other side sends, and once both descriptions are
 * set and gathering is complete the connection reports CHECKING and then CONNECTED (its stats then
 * name the chosen candidate pair; there are no media figures). Every callback
 * runs on one background thread (PeerConnectionFactory.SIGNALING_THREAD), in the order the calls
 * were made.
 */
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerConnection {

    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public enum PeerConnectionState {
        NEW,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        FAILED,
        CLOSED
    }

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_REMOTE_OFFER,
        CLOSED
    }

    /**
     * Connection events, delivered on the stand-in's signalling thread. The stand-in never calls
     * onIceCandidatesRemoved, onAddStream, onRemoveStream, onDataChannel,
     * onIceConnectionReceivingChange, onRenegotiationNeeded or onSelectedCandidatePairChanged.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }

        @Override
        public String toString() {
            return urls + " [" + username + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final String CRLF = "\r\n";
    /**
     * A fixed codec set; the library lists what its audio and video codec factories support, so
     * payload types and their order can differ.
     */
    private static final String[][] AUDIO_CODECS = {{"111", "opus/48000/2"}, {"103", "ISAC/16000"}, {"9", "G722/8000"}, {"0", "PCMU/8000"}};
    private static final String[][] VIDEO_CODECS = {{"96", "VP8/90000"}, {"98", "VP9/90000"}, {"102", "H264/90000"}};
    /**
     * Candidates use loopback and these fixed bases plus the section index, e.g. the third section
     * gets host port 50002 and relay port 60002; the library gathers from real interfaces, with
     * ports chosen at run time.
     */
    private static final int HOST_PORT = 50000;
    private static final int RELAY_PORT = 60000;
    private static final SecureRandom random = new SecureRandom();

    private final RTCConfiguration configuration;
    private final Observer observer;
    private final long sessionId = Math.abs(random.nextLong() >> 2);
    private final String iceUfrag = randomToken(4);
    private final String icePwd = randomToken(24);

    private final List<RtpSender> senders = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>();
    // Only read and written on the signalling thread.
    private final List<List<String>> localCandidates = new ArrayList<>();
    private final Set<String> announcedRemoteMids = new HashSet<>();

    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private volatile boolean closed;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
    }

    // ============================================================================================
    // Public API
    // ============================================================================================

    public RtpSender addTrack(MediaStreamTrack track) {
        return addTrack(track, Collections.emptyList());
    }

    /**
     * A track added twice gets a second sender here; the library throws IllegalStateException
     * instead.
     */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender(track, new ArrayList<>(streamIds));
        senders.add(sender);
        return sender;
    }

    /**
     * Never calls onCreateFailure and reads only OfferToReceiveAudio and OfferToReceiveVideo; an
     * IceRestart constraint, which makes the library pick new ICE credentials, changes nothing, as
     * iceUfrag and icePwd stay fixed.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildOffer(constraints))));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            SessionDescription offer = remoteDescription;
            if (offer == null || offer.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer needs a remote offer");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, buildAnswer(offer.description)));
        });
    }

    /**
     * No state check and no onSetFailure: an answer with no offer pending is accepted, which the
     * library refuses as called in the wrong state.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            // A description set after gathering (an ICE restart offer) gets the gathered candidates.
            localDescription = iceGatheringState == IceGatheringState.COMPLETE ? withLocalCandidates(sdp) : sdp;
            changeSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (iceGatheringState == IceGatheringState.NEW) {
                post(this::gatherCandidates);
            }
        });
    }

    /**
     * The SDP is taken as given; a text the library could not parse still succeeds here, with
     * whatever sections Section.parse finds.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            remoteDescription = sdp;
            changeSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            announceRemoteTracks(sdp.description);
            sdpObserver.onSetSuccess();
            connectIfReady();
        });
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * Remote candidates are kept; the stand-in connects without using them.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        // Accepted even before a remote description is set; the library rejects a candidate then
        // and returns false.
        if (closed) {
            return false;
        }
        remoteCandidates.add(candidate);
        return true;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public IceGatheringState iceGatheringState() {
        return iceGatheringState;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    /**
     * Legacy stats: delivers an empty report list, since no media means nothing to measure.
     */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        post(() -> statsObserver.onComplete(new StatsReport[0]));
        return !closed;
    }

    /**
     * No media means no RTP figures. Once connected, the report holds the candidate pair ICE chose:
     * the last candidate gathered for the first section (the relay one when a TURN server is
     * configured) and the first remote candidate; a loopback address has network type "unknown".
     */
    public void getStats(RTCStatsCollectorCallback callback) {
        post(() -> {
            Map<String, RTCStats> report = new LinkedHashMap<>();
            if (iceConnectionState == IceConnectionState.CONNECTED && !localCandidates.isEmpty() && !remoteCandidates.isEmpty()) {
                List<String> gathered = localCandidates.get(0);
                RTCStats local = candidateStats("local-candidate", gathered.get(gathered.size() - 1));
                RTCStats remote = candidateStats("remote-candidate", remoteCandidates.get(0).sdp);
                Map<String, Object> pair = new HashMap<>();
                pair.put("state", "succeeded");
                pair.put("nominated", true);
                pair.put("localCandidateId", local.getId());
                pair.put("remoteCandidateId", remote.getId());
                report.put("RTCIceCandidatePair", new RTCStats("RTCIceCandidatePair", "candidate-pair", pair));
                report.put(local.getId(), local);
                report.put(remote.getId(), remote);
            }
            callback.onStatsDelivered(new RTCStatsReport(report));
        });
    }

    /**
     * After close no callback is delivered any more, including ones already queued.
     */
    public void close() {
        closed = true;
        signalingState = SignalingState.CLOSED;
        iceConnectionState = IceConnectionState.CLOSED;
    }

    public void dispose() {
        close();
    }

    // ============================================================================================
    // Signalling thread
    // ============================================================================================

    private void post(Runnable task) {
        PeerConnectionFactory.SIGNALING_THREAD.execute(() -> {
            if (!closed) {
                task.run();
            }
        });
    }

    private void changeSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private void changeIceConnectionState(IceConnectionState state) {
        iceConnectionState = state;
        observer.onIceConnectionChange(state);
        observer.onStandardizedIceConnectionChange(state);
    }

    private void gatherCandidates() {
        SessionDescription local = localDescription;
        if (local == null) {
            return;
        }
        iceGatheringState = IceGatheringState.GATHERING;
        observer.onIceGatheringChange(IceGatheringState.GATHERING);

        boolean hasTurnServer = hasTurnServer();
        List<Section> sections = Section.parse(local.description);
        localCandidates.clear();
        for (int index = 0; index < sections.size(); index++) {
            List<String> candidates = new ArrayList<>();
            // Fixed priorities for host and relay; the library computes them from the candidate
            // type preference and the network interface.
            candidates.add("candidate:1 1 udp 2122260223 127.0.0.1 " + (HOST_PORT + index) + " typ host generation 0");
            if (hasTurnServer) {
                // The relay candidate appears without contacting the TURN server, so a wrong URL,
                // username or password still yields one; with the library none would be gathered.
                candidates.add("candidate:2 1 udp 41885439 127.0.0.1 " + (RELAY_PORT + index)
                        + " typ relay raddr 127.0.0.1 rport " + (HOST_PORT + index) + " generation 0");
            }
            localCandidates.add(candidates);
            for (String candidate : candidates) {
                observer.onIceCandidate(new IceCandidate(sections.get(index).mid, index, candidate));
            }
        }

        // As with the library, the local description read after gathering holds the candidates.
        localDescription = withLocalCandidates(localDescription);
        iceGatheringState = IceGatheringState.COMPLETE;
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        connectIfReady();
    }

    private void connectIfReady() {
        // Connecting needs no remote candidate and never ends in FAILED here; the library runs
        // connectivity checks, which can fail or disconnect.
        if (iceConnectionState != IceConnectionState.NEW || localDescription == null || remoteDescription == null
                || iceGatheringState != IceGatheringState.COMPLETE) {
            return;
        }
        changeIceConnectionState(IceConnectionState.CHECKING);
        observer.onConnectionChange(PeerConnectionState.CONNECTING);
        changeIceConnectionState(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }

    /**
     * One remote track for each audio or video section the other side sends in, announced once per
     * section through onAddTrack and onTrack.
     */
    private void announceRemoteTracks(String sdp) {
        for (Section section : Section.parse(sdp)) {
            boolean remoteSends = "sendrecv".equals(section.direction) || "sendonly".equals(section.direction);
            if (!remoteSends || !section.isMedia() || !announcedRemoteMids.add(section.mid)) {
                continue;
            }
            String trackId = section.trackId != null ? section.trackId : "remote_" + section.kind + "_" + section.mid;
            MediaStreamTrack track = MediaStreamTrack.AUDIO_TRACK_KIND.equals(section.kind)
                    ? new AudioTrack(trackId)
                    : new VideoTrack(trackId);
            RtpReceiver receiver = new RtpReceiver("receiver_" + section.mid, track);
            MediaStream stream = new MediaStream(section.streamId != null ? section.streamId : "remote_stream");
            observer.onAddTrack(receiver, new MediaStream[]{stream});
            observer.onTrack(new RtpTransceiver(receiver));
        }
    }

    // ============================================================================================
    // SDP
    // ============================================================================================

    /**
     * An audio section when an audio track was added or OfferToReceiveAudio is "true", and a video
     * section likewise.
     */
    private String buildOffer(MediaConstraints constraints) {
        List<String> kinds = new ArrayList<>();
        if (senderOf(MediaStreamTrack.AUDIO_TRACK_KIND) != null || constraints.isTrue("OfferToReceiveAudio")) {
            kinds.add(MediaStreamTrack.AUDIO_TRACK_KIND);
        }
        if (senderOf(MediaStreamTrack.VIDEO_TRACK_KIND) != null || constraints.isTrue("OfferToReceiveVideo")) {
            kinds.add(MediaStreamTrack.VIDEO_TRACK_KIND);
        }
        List<String> mids = new ArrayList<>();
        for (int i = 0; i < kinds.size(); i++) {
            mids.add(String.valueOf(i));
        }
        StringBuilder sdp = header(mids);
        for (int i = 0; i < kinds.size(); i++) {
            String kind = kinds.get(i);
            appendMediaSection(sdp, kind, mids.get(i), senderOf(kind) != null ? "sendrecv" : "recvonly", "actpass");
        }
        return sdp.toString();
    }

    /**
     * One section for each section of the offer: sending where a local track of that kind exists
     * and the offer receives, receiving where the offer sends.
     */
    private String buildAnswer(String offer) {
        List<Section> sections = Section.parse(offer);
        List<String> mids = new ArrayList<>();
        for (Section section : sections) {
            mids.add(section.mid);
        }
        StringBuilder sdp = header(mids);
        for (Section section : sections) {
            if (!section.isMedia()) {
                // A data channel (application) section is always refused with port 0 here, whereas
                // the library accepts it.
                sdp.append("m=").append(section.kind).append(" 0 UDP/TLS/RTP/SAVPF 0").append(CRLF)
                        .append("a=mid:").append(section.mid).append(CRLF)
                        .append("a=inactive").append(CRLF);
                continue;
            }
            boolean remoteSends = "sendrecv".equals(section.direction) || "sendonly".equals(section.direction);
            boolean remoteReceives = "sendrecv".equals(section.direction) || "recvonly".equals(section.direction);
            boolean send = remoteReceives && senderOf(section.kind) != null;
            String direction = send && remoteSends ? "sendrecv" : send ? "sendonly" : remoteSends ? "recvonly" : "inactive";
            appendMediaSection(sdp, section.kind, section.mid, direction, "active");
        }
        return sdp.toString();
    }

    private StringBuilder header(List<String> mids) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0").append(CRLF)
                .append("o=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1").append(CRLF)
                .append("s=-").append(CRLF)
                .append("t=0 0").append(CRLF)
                .append("a=group:BUNDLE ").append(String.join(" ", mids)).append(CRLF)
                .append("a=msid-semantic: WMS").append(CRLF);
        return sdp;
    }

    private void appendMediaSection(StringBuilder sdp, String kind, String mid, String direction, String setup) {
        String[][] codecs = MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind) ? AUDIO_CODECS : VIDEO_CODECS;
        StringBuilder payloadTypes = new StringBuilder();
        for (String[] codec : codecs) {
            payloadTypes.append(' ').append(codec[0]);
        }
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF").append(payloadTypes).append(CRLF)
                .append("c=IN IP4 0.0.0.0").append(CRLF)
                .append("a=rtcp:9 IN IP4 0.0.0.0").append(CRLF)
                .append("a=ice-ufrag:").append(iceUfrag).append(CRLF)
                .append("a=ice-pwd:").append(icePwd).append(CRLF)
                .append("a=setup:").append(setup).append(CRLF)
                .append("a=mid:").append(mid).append(CRLF)
                .append("a=").append(direction).append(CRLF);
        RtpSender sender = senderOf(kind);
        if (sender != null && direction.startsWith("send")) {
            String streamId = sender.streamIds().isEmpty() ? "-" : sender.streamIds().get(0);
            sdp.append("a=msid:").append(streamId).append(' ').append(sender.track().id()).append(CRLF);
        }
        sdp.append("a=rtcp-mux").append(CRLF);
        for (String[] codec : codecs) {
            sdp.append("a=rtpmap:").append(codec[0]).append(' ').append(codec[1]).append(CRLF);
        }
    }

    /**
     * Adds the gathered candidates at the end of each media section.
     */
    private String withLocalCandidatesText(SessionDescription description) {
        if (localCandidates.isEmpty()) {
            return description.description;
        }
        StringBuilder sdp = new StringBuilder();
        int section = -1;
        for (String line : description.description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                appendLocalCandidates(sdp, section);
                section++;
            }
            sdp.append(line).append(CRLF);
        }
        appendLocalCandidates(sdp, section);
        return sdp.toString();
    }

    private SessionDescription withLocalCandidates(SessionDescription description) {
        return new SessionDescription(description.type, withLocalCandidatesText(description));
    }

    private void appendLocalCandidates(StringBuilder sdp, int section) {
        if (section < 0 || section >= localCandidates.size()) {
            return;
        }
        for (String candidate : localCandidates.get(section)) {
            sdp.append("a=").append(candidate).append(CRLF);
        }
        sdp.append("a=end-of-candidates").append(CRLF);
    }

    private RtpSender senderOf(String kind) {
        for (RtpSender sender : senders) {
            if (sender.track() != null && kind.equals(sender.track().kind())) {
                return sender;
            }
        }
        return null;
    }

    private boolean hasTurnServer() {
        if (configuration.iceServers == null) {
            return false;
        }
        for (IceServer server : configuration.iceServers) {
            for (String url : server.urls) {
                if (url.startsWith("turn:") || url.startsWith("turns:")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A candidate's stats from its line, e.g. "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host ...". */
    private static RTCStats candidateStats(String type, String line) {
        String[] fields = line.split(" ");
        Map<String, Object> members = new HashMap<>();
        members.put("protocol", fields[2]);
        members.put("ip", fields[4]);
        members.put("port", Integer.parseInt(fields[5]));
        members.put("candidateType", fields[7]);
        if ("local-candidate".equals(type)) {
            members.put("networkType", "unknown");
        }
        return new RTCStats("RTC" + type + "_" + fields[4] + "_" + fields[5], type, members);
    }

    private static String randomToken(int length) {
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return token.toString();
    }

    /**
     * The parts of one "m=" section of an SDP text that the stand-in reads back.
     */
    private static final class Section {
        String kind;
        String mid;
        String direction = "sendrecv";
        String streamId;
        String trackId;

        boolean isMedia() {
            return MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind) || MediaStreamTrack.VIDEO_TRACK_KIND.equals(kind);
        }

        static List<Section> parse(String sdp) {
            List<Section> sections = new ArrayList<>();
            Section current = null;
            for (String line : sdp.split("\r?\n")) {
                if (line.startsWith("m=")) {
                    current = new Section();
                    int space = line.indexOf(' ');
                    current.kind = line.substring(2, space > 0 ? space : line.length());
                    current.mid = String.valueOf(sections.size());
                    sections.add(current);
                } else if (current == null) {
                    continue;
                } else if (line.startsWith("a=mid:")) {
                    current.mid = line.substring("a=mid:".length());
                } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                    current.direction = line.substring(2);
                } else if (line.startsWith("a=msid:")) {
                    String[] ids = line.substring("a=msid:".length()).split(" ");
                    current.streamId = ids[0];
                    current.trackId = ids.length > 1 ? ids[1] : null;
                }
            }
            return sections;
        }
    }
}
