/*
 * Runs one audio or video call at a time by combining a signalling client, which carries call
 * requests, session descriptions and ICE candidates, with a WebRTC peer connection that carries
 * the media. The constructor connects to the signalling server, and a CONNECTED state triggers
 * authentication. An outgoing call goes placeCall → requestCall; an incoming one arrives in
 * onCallRequest. Accepting either kind leads through showVideoViewInMainThread and
 * onEglContextReady to createPeerConnection, after which the SDP observer callbacks and the
 * signalling callbacks trade the offer, the answer and the candidates. Shared state lives in
 * callStatus and a set of flags; UI work is posted to handler, while blocking teardown runs on
 * threadPool. The latches initLatch and quitLatch order setup, hang-up, teardown and quit against
 * one another.
 */
package com.elbefen.callclientcommon.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elbefen.callclientcommon.model.CallStatus;
import com.elbefen.callclientcommon.model.CameraName;
import com.elbefen.callclientcommon.rtc.RtcSettings;
import com.elbefen.callclientcommon.view.CallVideoView;
import com.elbefen.rtc.signal.SignalClient;
import com.elbefen.rtc.signal.event.CallRequestListener;
import com.elbefen.rtc.signal.event.CallStatusListener;
import com.elbefen.rtc.signal.event.ConnectionStateListener;
import com.elbefen.rtc.signal.event.ContactUpdateListener;
import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.event.RtcEventListener;
import com.elbefen.rtc.signal.exception.SignalException;
import com.elbefen.rtc.signal.net.ConnectionManager;
import com.elbefen.rtc.signal.type.CallResolution;
import com.elbefen.rtc.signal.type.CallUser;
import com.elbefen.rtc.signal.type.ConnectionState;
import com.elbefen.rtc.signal.type.Region;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import static com.elbefen.callclientcommon.service.RtcClient.HangupDetail.ICE_CONNECTION_LOST;
import static com.elbefen.callclientcommon.service.RtcClient.HangupDetail.NORMAL_CLEARING;
import static com.elbefen.callclientcommon.service.RtcClient.HangupDetail.ORIGINATOR_CANCEL;
import static com.elbefen.callclientcommon.service.RtcClient.HangupDetail.PROGRESS_TIMEOUT;
import static com.elbefen.rtc.signal.exception.SignalException.Code.E_USER_UNAVAILABLE;
import static com.elbefen.rtc.signal.type.CallResolution.Code.HUNG_UP;
import static com.elbefen.rtc.signal.type.CallResolution.Code.USER_UNAVAILABLE;

public class RtcClient implements
		ConnectionStateListener,
		CallRequestListener,
		CallStatusListener,
		ContactUpdateListener,
		CallVideoView.VideoViewListener,
		RtcEventListener,
		SdpObserver,
		PeerConnection.Observer {

	/**
	 * Value in seconds; initCallEnder multiplies by 1000L, so 70 becomes a 70000 ms limit for an
	 * unanswered outgoing or ringing incoming call.
	 */
	private final static int TIMEOUT = 70;
	/**
	 * Seconds allowed to reach media after answering, or to recover after an ICE DISCONNECTED
	 * state, before the call is hung up.
	 */
	private static final int RECONNECT_TIMEOUT = 20;
	/**
	 * Only the initial state; placeCall and onCallRequest overwrite it for each call.
	 */
	private static final boolean IS_VIDEO_ENABLED_BY_DEFAULT = true;

	protected static final String TAG = "RtcClient";

	private final CallStatus callStatus;
	private final RtcClientListener listener;
	private ContactUpdateListener contactUpdateListener;
	private final Context ctx;
	private final String platform;
	private final Handler handler;

	private SignalClient signalClient;
	private HangupDetail hangupDetail;

	private PeerConnection peerConnection;
	private PeerConnectionFactory peerConnectionFactory;

	private boolean rtcEstablished = false;
	private boolean isIceConnected = false;
	/**
	 * Lets only one teardown task be queued at a time; createLocalAudioTrack also checks it so no
	 * new source is made while disposal runs. It is cleared in cleanUpRtc's finally block.
	 */
	private final AtomicBoolean isCleanUpRtcInProgress = new AtomicBoolean();
	/**
	 * Set once ICE connects or remote video arrives; after that, showVideoViewInMainThread no
	 * longer arms the reconnect timeout.
	 */
	private final AtomicBoolean isProgressTimeoutDisabled = new AtomicBoolean();
	private boolean hdVideoEnabled;
	/**
	 * Starts with count zero, so await returns at once until createPeerConnection replaces it with
	 * a count of one. That count drops only after local tracks are added, so hang-up, teardown and
	 * incoming SDP wait rather than touch a half-built connection.
	 */
	private CountDownLatch initLatch = new CountDownLatch(0);
	/**
	 * hangUpCall installs a fresh latch of one and callEnded counts it down; quit waits on it. The
	 * zero-count start keeps quit from blocking when no hang-up happened.
	 */
	private CountDownLatch quitLatch = new CountDownLatch(0);
	private CallVideoView videoView;
	private EglBase rootEglBase;
	/**
	 * Local candidates wait here until completedHandshake, then go to the server; the inbound
	 * queue holds remote candidates until they can be added to peerConnection.
	 */
	private final ConcurrentLinkedQueue<IceCandidate> queuedOutboundIceCandidates = new ConcurrentLinkedQueue<>();
	private final ConcurrentLinkedQueue<IceCandidate> queuedInboundIceCandidates = new ConcurrentLinkedQueue<>();
	/**
	 * True on the caller once both local and remote descriptions are set, and on the callee once
	 * its answer is delivered; callEnded resets it.
	 */
	private boolean completedHandshake;

	/**
	 * Keyed by "bweforvideo" or by mediaType plus the last five characters of an ssrc report id,
	 * so an audio report whose id ends in "_send" is stored as "audio_send", the key
	 * updateSignalIcons reads.
	 */
	private final Map<String, Map<String, String>> stats = new HashMap<>();
	/**
	 * Cumulative byte totals from the previous stats tick; the difference to the new totals gives
	 * the rate for that second.
	 */
	private long prevBytesSent = 0;
	private long prevBytesReceived = 0;

	private AudioTrack localAudioTrack;
	private VideoSource localVideoSource;
	private AudioSource localAudioSource;
	private VideoCapturer videoCapturer;
	private SurfaceTextureHelper surfaceTextureHelper;
	private RtpSender videoSender;
	private RtpSender audioSender;

	private CustomDataListener customDataListener;
	/**
	 * Records that the video view must be shown as soon as setViewForVideo creates it, for the
	 * case where the call connects before a view exists.
	 */
	private boolean showVideoAfterSetView;
	private Timer timer;
	/**
	 * Kept so that quit and a fresh authenticate can cancel a pending 30 s retry.
	 */
	private Runnable authenticateRunnable;
	/**
	 * Runs hang-up, teardown and quit off the handler thread, because they block on latches and
	 * sleeps.
	 */
	private ExecutorService threadPool;

	public RtcClient(Context ctx, Region region, String origin, String platform, CallUser callUser, Handler handler, RtcClientListener listener) {
		this(ctx, region, origin, platform, callUser, handler, listener, null);
	}

	public RtcClient(
			Context ctx,
			Region region,
			String origin,
			String platform,
			CallUser callUser,
			Handler handler,
			RtcClientListener listener,
			ContactUpdateListener contactUpdateListener) {

		this.callStatus = new CallStatus(callUser);
		this.callStatus.setRegion(region);
		this.callStatus.setOrigin(origin);
		this.ctx = ctx;
		this.platform = platform;
		this.handler = handler;
		this.listener = listener;
		this.contactUpdateListener = contactUpdateListener;

		this.callStatus.setVideoEnabled(IS_VIDEO_ENABLED_BY_DEFAULT);
		// Two worker threads when the device has at least two cores, otherwise one.
		int numberOfThreads = Runtime.getRuntime().availableProcessors() >= 2 ? 2 : 1;
		threadPool = Executors.newFixedThreadPool(numberOfThreads);
		// Connects at once with this instance as listener; the connection state callbacks then
		// drive authentication and reconnects.
		signalClient = SignalClient.getInstance(this).connect(ctx, region, origin);
	}

	public CallStatus getCallStatus() {
		return callStatus;
	}

	public void setCustomDataListener(CustomDataListener customDataListener) {
		this.customDataListener = customDataListener;
	}

	/**
	 * callEnded switches to the long interval and answering switches to the short one; this method
	 * just forwards the value.
	 */
	public void setPingInterval(int milliseconds) {
		signalClient.setPingInterval(milliseconds);
	}

	@SuppressWarnings("SameParameterValue")
	void enableHdVideo(boolean hdVideoEnabled) {
		this.hdVideoEnabled = hdVideoEnabled;
	}

	public void placeCall(String destination, boolean video) {
		placeCall(destination, null, video, null);
	}

	/**
	 * A start within the last 2000 ms is silently dropped: with a last start at 10000 ms, a call
	 * at 11500 sees 10000 > 9500 and returns, while one at 12500 proceeds. onCallRequest also
	 * stamps the start time, so an incoming call blocks dialling for two seconds too.
	 */
	public void placeCall(String destination, CallUser callee, boolean video, String callData) {
		long lastCallStartTime = callStatus.getLastCallStartTime();

		boolean callStarted = lastCallStartTime > System.currentTimeMillis() - 2000;

		if (callStarted) {
			return;
		}

		callStatus.setLastCallStartTime(System.currentTimeMillis());
		callStatus.setEndedIntentionally(false);
		callStatus.setCallInitiator(true);
		callStatus.setInCall(true);
		callStatus.setVideoEnabled(video);

		Log.d(TAG, "placeCall(" + destination + ")");

		// A leftover caller is hung up and dialling waits 5 s, giving the hang-up and teardown
		// time to run first.
		if (callStatus.getCurrentCaller() != null) {
			Log.w(TAG, "Call is going on already! shouldn't happen but just in case lets hangup this one to make room for new one.");

			hangUpCall(null);
			callStatus.setCurrentCaller(null);

			handler.postDelayed(() -> {
				Log.d(TAG, "Dialling " + destination);
				requestCall(destination, video, callData);
			}, 5000);
		} else {
			requestCall(destination, video, callData);
		}

		// getCurrentCaller() is dereferenced right away, so setCurrentCallerOrUnknown must leave a
		// caller in place even when callee is null, as it is from the two-argument overload.
		callStatus.setCurrentCallerOrUnknown(callee);
		callStatus.getCurrentCaller().setEndpoint(destination);
		listener.onCallStarted();
	}

	private void requestCall(String destination, boolean video, String callData) {

		Log.d(TAG, "Dialling " + destination);

		// The second argument is an audio-only flag, hence !video. Success only means the request
		// went out; the 70 s PROGRESS_TIMEOUT then ends the call if nobody answers.
		// User-unavailable failures end it with USER_UNAVAILABLE and every other failure with
		// HUNG_UP.
		signalClient.requestCall(destination, !video, callData, new ResponseListener() {
			@Override
			public void onSuccess(Object o) {
				Log.d(TAG, "Calling " + destination + "...");
				initCallEnder(TIMEOUT, HangupDetail.PROGRESS_TIMEOUT);
			}

			@Override
			public void onFailure(SignalException e) {

				if (e.getCode() == E_USER_UNAVAILABLE) {
					callEnded(new CallResolution(USER_UNAVAILABLE, "User unavailable"));
				} else {
					Log.d(TAG, "requestCall.onFailure({})", e);
					callEnded(new CallResolution(HUNG_UP, "Call ended"));
				}
			}
		});
	}

	public void hangUpCall(HangupDetail hangupDetail){

		// Set on the calling thread, before the task is queued, so a quit that follows waits for
		// this hang-up to reach callEnded.
		quitLatch = new CountDownLatch(1);
		callStatus.setEndedIntentionally(true);

		threadPool.execute(() -> {

			Log.d(TAG, "Hanging up");

			ResponseListener listener = getHangUpResponseListener();

			// A still-ringing incoming call is declined rather than hung up, and no setup wait is
			// needed because no peer connection exists yet.
			if (callStatus.isCallRinging()) {
				signalClient.declineCall(listener);
				callStatus.setCallRinging(false);
				Log.d(TAG, "call declined");
			} else {
				try {
					Log.d(TAG, "hangUpCall() - initLatch size: " + initLatch.getCount());
					initLatch.await();
					HangupDetail hangupDetailFinal;
					// Without an explicit detail, the reason depends on whether
					// createPeerConnection ran: NORMAL_CLEARING if it did, ORIGINATOR_CANCEL if
					// the call was cancelled before media setup. name() is what the server
					// receives.
					if (null == hangupDetail) {
						if (rtcEstablished) {
							hangupDetailFinal = NORMAL_CLEARING;
						} else {
							hangupDetailFinal = ORIGINATOR_CANCEL;
						}
					} else {
						hangupDetailFinal = hangupDetail;
					}

					signalClient.hangUpCall(hangupDetailFinal.name(), listener);
					Log.d(TAG, "call hangUp");

				} catch (InterruptedException e) {
					Log.e(TAG, "hangUpCall(): " + e);
				}
			}

			// Local teardown is posted to the handler whatever the server replies, so the call
			// ends here even when the signalling request fails.
			handler.post(() -> callEnded(new CallResolution(HUNG_UP, "Call ended")));
		});
	}

	private ResponseListener getHangUpResponseListener() {
		return new ResponseListener() {
			@Override
			public void onSuccess(Object response) {
				//intentionally ignored
			}

			@Override
			public void onFailure(SignalException e) {
				Log.e(TAG, "hangUpCall.onFailure({})", e);
				// When the server says the call was already accepted, a plain hangUpCall is sent
				// instead; other failures are only logged.
				if(SignalException.Code.E_CALL_ALREADY_ACCEPTED.equals(e.getCode())){
					signalClient.hangUpCall();
				}
			}
		};
	}

	/**
	 * Common end path for every resolution: resets the per-call flags, cancels the timeout, starts
	 * teardown, detaches the view, notifies the listener, restores the long ping, clears the
	 * caller and finally releases quitLatch.
	 */
	private void callEnded(CallResolution callResolution) {
		Log.i(TAG, "callEnded(): " + callResolution.getCode() + ", " + callResolution.getDescription());

		// While setup is still in progress, a pool task waits for it and then runs this method
		// once more, so teardown also covers what setup creates.
		if (initLatch.getCount() > 0) {
			Log.i(TAG, "callEnded(): initLatch count was bigger than 0");
			threadPool.execute(() -> {
				try {
					initLatch.await();
					callEnded(callResolution);
				} catch (InterruptedException ignore) { }
			});
		}

		callStatus.setInCall(false);
		callStatus.setOnHold(false);
		rtcEstablished = false;
		completedHandshake = false;
		showVideoAfterSetView = false;
		removeCallEnder();

		// Returns at once; disposal runs on the pool.
		cleanUpRtc();

		if (videoView != null) {
			Log.d(TAG, "videoView.hideVideoView()");
			videoView.onPause();
			// The null container makes the posted task clear and drop the view, so the next call
			// builds a fresh view.
			setViewForVideo(null);
			Log.d(TAG, "videoview disposed!");
		}
		listener.onCallEnded(callResolution);
		setPingInterval(ConnectionManager.LONG_PING_INTERVAL);
		callStatus.setCurrentCaller(null);
		quitLatch.countDown();
	}

	/**
	 * User-side acceptance of a ringing call; onCallAccept is the server-side counterpart for
	 * outgoing calls.
	 */
	public void answerCall() {
		listener.onCallConnected(callStatus.isVideoEnabled());
		setPingInterval(ConnectionManager.SHORT_PING_INTERVAL);
		showVideoViewInMainThread();
	}

	private void showVideoViewInMainThread() {
		// Removes the pending ring or dial timeout and, unless media was already reached once,
		// arms the 20 s RECONNECT_TIMEOUT as the limit for getting media flowing.
		callStatus.setEndedIntentionally(true);
		removeCallEnder();

		if (!isProgressTimeoutDisabled.get()) {
			initCallEnder(RECONNECT_TIMEOUT, HangupDetail.PROGRESS_TIMEOUT);
		}

		// With video, media setup waits for the view: it is shown now, or flagged for
		// setViewForVideo if no view exists. Audio-only calls skip the view and build the peer
		// connection right away through onEglContextReady.
		if (callStatus.isVideoEnabled()) {
			Log.d(TAG, "isVideoEnabled: true");
			if (videoView != null) {
				videoView.showVideoView(callStatus.getCurrentCaller().getFullName());
				showVideoAfterSetView = false;
			} else {
				showVideoAfterSetView = true;
			}
		} else {
			Log.d(TAG, "isVideoEnabled: false");
			onEglContextReady();
		}
	}

	public void setViewForVideo(ViewGroup parentLayout) {
		Log.d(TAG, "setViewForVideo()");
		// All view changes run on the handler thread; a null container detaches the view, an
		// existing view is moved to the new container, and otherwise a new view is built.
		handler.post(() -> {

			if (parentLayout == null) {
				Log.w(TAG, "setViewForVideo(): view was null");
				if (videoView != null) {
					videoView.clear();
					videoView = null;
				}
			} else if (videoView != null) {
				videoView.setContainer(parentLayout, isIceConnected);
			} else {
				// The new EglBase becomes rootEglBase, which createPeerConnection reuses so the
				// codecs and the renderers share one EGL context.
				rootEglBase = EglBase.create();
				videoView = new CallVideoView(ctx, parentLayout, rootEglBase);
				videoView.setListener(this);

				if (showVideoAfterSetView) {
					String callerName = "";
					if (callStatus != null && callStatus.getCurrentCaller() != null) {
						callerName = callStatus.getCurrentCaller().getFullName();
					}
					videoView.showVideoView(callerName);
				}
			}
		});
	}

	public void quit() {
		Log.d(TAG, "quiting rtcClient");

		// Done on the pool because it blocks on quitLatch. An active call is hung up first and the
		// wait lasts until callEnded has run; only then does the client leave the signalling
		// server. After this the instance cannot place calls, since signalClient and threadPool
		// are null.
		threadPool.execute(() -> {
			if (authenticateRunnable != null) {
				handler.removeCallbacks(authenticateRunnable);
			}

			if (callStatus.isInCall() && signalClient != null) {
				hangUpCall(null);
			} else {
				cleanUpRtc();
			}

			try {
				quitLatch.await();
			} catch (InterruptedException ignore) { }

			if (signalClient != null) {
				signalClient.removeListener(this);
				signalClient.disconnect();
				signalClient = null;
			}

			if (threadPool != null && !threadPool.isShutdown()) {
				// shutdown lets tasks already queued, such as teardown, finish before the threads
				// stop.
				threadPool.shutdown();
				threadPool = null;
			}

			customDataListener = null;

			Log.d(TAG, "quitted rtcClient");
			contactUpdateListener = null;
		});
	}

	@Override
	public void onEglContextReady() {
		Log.d(TAG, "onEglContextReady()");
		// Runs only once per call, because teardown nulls peerConnection. The caller creates an
		// offer, which returns in onCreateSuccess. The callee tells the server it accepts and then
		// waits for the remote offer in onRtcOffer.
		if (peerConnection == null) {
			createPeerConnection();
			if (callStatus.isCallInitiator()) {
				if (peerConnection != null) {
					peerConnection.createOffer(this, RtcSettings.SDP_CONSTRAINTS);
				}
			} else {
				signalClient.acceptCall(new ResponseListener() {
					@Override
					public void onSuccess(Object response) {
						Log.d(TAG, "signalClient acceptCall success");
					}

					@Override
					public void onFailure(SignalException e) {
						Log.e(TAG, "acceptCall().onFailure({})", e);

						callEnded(new CallResolution(HUNG_UP, "Call ended"));
					}
				});
			}
		}
	}

	private void createPeerConnection() {
		Log.d(TAG, "createPeerConnection()");

		// Raised before anything is built, so hangUpCall, cleanUpRtc and the SDP callbacks wait
		// until initLatch.countDown below; rtcEstablished then selects NORMAL_CLEARING as the
		// hang-up reason.
		initLatch = new CountDownLatch(1);
		callStatus.setCallRinging(false);
		rtcEstablished = true;
		PeerConnectionFactory.InitializationOptions options = PeerConnectionFactory.InitializationOptions
				.builder(ctx).setFieldTrials("").createInitializationOptions();

		PeerConnectionFactory.initialize(options);

		if (rootEglBase == null) {
			rootEglBase = EglBase.create();
		}

		// In WebRTC's DefaultVideoEncoderFactory, the two false flags turn off the Intel VP8
		// encoder and the H.264 High profile.
		DefaultVideoEncoderFactory defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(
				rootEglBase.getEglBaseContext(), false, false);

		DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(
				rootEglBase.getEglBaseContext());

		peerConnectionFactory = PeerConnectionFactory.builder()
				.setVideoEncoderFactory(defaultVideoEncoderFactory)
				.setVideoDecoderFactory(defaultVideoDecoderFactory)
				.createPeerConnectionFactory();

		Log.d(TAG, "createPeerConnection() PeerConnectionFactory created");

		// This instance becomes the connection's observer, so ICE, track and candidate events come
		// back to the methods below.
		peerConnection = peerConnectionFactory.createPeerConnection(RtcSettings.ICE_SERVERS,
				RtcSettings.PEER_CONSTRAINTS, RtcClient.this);

		initLocalStreams();

		initLatch.countDown();

		// Bound to the looper of the thread running setup; the Timer thread posts each stats
		// request there every 1000 ms, starting at once.
		final Handler statsHandler = new Handler();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				statsHandler.post(() -> peerConnection.getStats(reports -> {
					stats.clear();
					for (StatsReport report : reports) {
						// Only the bandwidth estimate report and the per-ssrc reports are kept;
						// mediaType is pulled out to build the key, not stored as a value.
						if ("bweforvideo".equals(report.id) || report.id.startsWith("ssrc_")) {

							Map<String, String> stat = new HashMap<>();
							String id = report.id;
							String mediaType = "unknown";

							for (StatsReport.Value value : report.values) {
								if (value.name.equals("mediaType")) {
									mediaType = value.value;
								} else {
									stat.put(value.name, value.value);
								}
							}

							if (id.startsWith("ssrc_")) {
								id = mediaType + id.substring(id.length() - 5);
							}

							Map<String, String> map = new HashMap<>();
							for (String key : stat.keySet()) {
								// The bandwidth report keeps every value, while ssrc entries keep
								// only the names listed in RtcSettings.STATS_KEYS for their key.
								if ("bweforvideo".equals(report.id) || RtcSettings.STATS_KEYS.get(id).contains(key)) {
									map.put(key, stat.get(key));
								}
							}

							stats.put(id, map);
						}
					}
					listener.onStatsChanged(stats);
					updateSignalIcons();
				}, null));
			}
		}, 0, 1000);

		Log.d(TAG, "createPeerConnection() done");
	}

	private void initLocalStreams() {

		VideoTrack videoTrack = null;
		AudioTrack audioTrack = null;

		// Video is captured only when the call uses video and a view exists, because the local
		// preview sink comes from that view. Audio follows the stored mute state. Both tracks join
		// one stream id.
		if (callStatus.isVideoEnabled() && videoView != null) {
			videoTrack = createLocalVideoTrack();
		}

		if (callStatus.isLocalAudioEnabled()) {
			audioTrack = createLocalAudioTrack();
		}

		if (videoTrack != null) {
			videoSender = peerConnection.addTrack(videoTrack, Collections.singletonList("LOCAL_STREAM"));
		}

		if (audioTrack != null) {
			audioSender = peerConnection.addTrack(audioTrack, Collections.singletonList("LOCAL_STREAM"));
		}
	}

	private AudioTrack createLocalAudioTrack(){
		// Returns null while teardown is running or once the factory is gone, so no source is
		// created against a disposed factory.
		if(!isCleanUpRtcInProgress.get() && peerConnectionFactory!=null) {
			localAudioSource = peerConnectionFactory.createAudioSource(RtcSettings.AUDIO_CONSTRAINTS);
			localAudioTrack = peerConnectionFactory.createAudioTrack(UUID.randomUUID().toString(), localAudioSource);

			return localAudioTrack;
		}
		return null;
	}

	public VideoTrack createLocalVideoTrack() {

		// Returns null outside a call, when no camera matches, or when capturer creation or
		// capture start throws; each failure is logged and a toast is posted to the handler
		// thread.
		if(!callStatus.isInCall()){
			return null;
		}

		String cameraName = getCameraName();

		if (cameraName != null) {
			try {
				videoCapturer = new Camera1Enumerator().createCapturer(cameraName, null);
			} catch (Exception e) {
				Log.e(TAG, "Camera creation failure", e);
				videoCapturer = null;
			}

			if (videoCapturer != null) {
				// rootEglBase must be non-null here; setViewForVideo or createPeerConnection
				// create it.
				surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());

				localVideoSource = peerConnectionFactory.createVideoSource(videoCapturer.isScreencast());

				videoCapturer.initialize(surfaceTextureHelper, ctx, localVideoSource.getCapturerObserver());

				// HD gives 1280x720, otherwise 1024x576, both at 30 fps; adaptOutputFormat makes
				// the source deliver frames of the same size the camera is started with.
				int width = hdVideoEnabled ? 1280 : 1024;
				int height = hdVideoEnabled ? 720 : 576;

				localVideoSource.adaptOutputFormat(width, height, 30);

				try {
					videoCapturer.startCapture(width, height, 30);
					VideoTrack videoTrack = peerConnectionFactory.createVideoTrack(UUID.randomUUID().toString(), localVideoSource);
					// The local track feeds the view's preview renderer in addition to being sent.
					videoTrack.addSink(videoView.getLocalRenderer());

					Log.d(TAG, "Local camera stream added to media");
					return videoTrack;
				} catch (Exception e) {
					Log.e(TAG, "Camera creation failure at start capture", e);
					videoCapturer = null;
					handler.post(() -> Toast.makeText(ctx, "Camera Error", Toast.LENGTH_SHORT).show());
				}
			} else {
				Log.e(TAG, "Camera error - null VideoCaptureAndroid was returned");
				handler.post(() -> Toast.makeText(ctx, "Camera Error", Toast.LENGTH_SHORT).show());
			}
		} else {
			Log.w(TAG, "No camera found");
			handler.post(() -> Toast.makeText(ctx, "No Camera Found", Toast.LENGTH_SHORT).show());
		}

		return null;
	}

	private void updateSignalIcons() {
		// Needs all four entries; until audio and video have both send and receive reports,
		// nothing is updated.
		Map<String, String> audioSend = stats.get("audio_send");
		Map<String, String> audioRecv = stats.get("audio_recv");
		Map<String, String> videoSend = stats.get("video_send");
		Map<String, String> videoRecv = stats.get("video_recv");

		if (audioSend == null || audioRecv == null || videoSend == null || videoRecv == null) {
			return;
		}

		long bytesSend = (audioSend.get("bytesSent") != null ? Long.parseLong(audioSend.get("bytesSent")) : 0) +
				(videoSend.get("bytesSent") != null ? Long.parseLong(videoSend.get("bytesSent")) : 0);

		long bytesRecv = (audioRecv.get("bytesReceived") != null ? Long.parseLong(audioRecv.get("bytesReceived")) : 0) +
				(videoRecv.get("bytesReceived") != null ? Long.parseLong(videoRecv.get("bytesReceived")) : 0);

		// Each tick is one second apart, so the byte delta over that second gives kbit/s: 200000
		// total against 72000 before is 128000 × 8 / 1024 = 1000. On the first tick the previous
		// value is zero, so the whole total counts.
		long kBitSend = (bytesSend - prevBytesSent) * 8 / 1024;
		long kBitRecv = (bytesRecv - prevBytesReceived) * 8 / 1024;

		videoView.updateSignalIcons(kBitSend, kBitRecv);

		prevBytesSent = bytesSend;
		prevBytesReceived = bytesRecv;
	}

	private String getCameraName() {
		if (callStatus == null) {
			return null;
		}

		// Takes the first device whose facing matches the preferred camera. If none matches and
		// the preference allows fallback, it takes the first device; it returns null when there
		// are no devices.
		CameraName currentCameraName = callStatus.getDefaultCameraName();
		CameraEnumerator cameraEnumerator = new Camera1Enumerator();
		String[] deviceNames = cameraEnumerator.getDeviceNames();

		if (deviceNames == null || deviceNames.length == 0) {
			return null;
		}

		for (String deviceName : deviceNames) {
			if ((currentCameraName == CameraName.FRONT && cameraEnumerator.isFrontFacing(deviceName))
					|| (currentCameraName == CameraName.BACK && cameraEnumerator.isBackFacing(deviceName))) {
				return deviceName;
			}
		}

		if (currentCameraName.allowFallback()) {
			return deviceNames[0];
		}

		return null;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean isCameraPresent() {
		return getCameraName() != null;
	}

	public boolean toggleCamera() {
		// Only a camera capturer can switch; an audio-only call, or one whose capture failed,
		// returns false. The switch is requested without a result handler.
		if (videoCapturer != null && videoCapturer instanceof CameraVideoCapturer) {
			CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) videoCapturer;
			Log.d(TAG, "toggleCamera()");
			cameraVideoCapturer.switchCamera(null);
			return true;
		} else {
			return false;
		}
	}

	public void muteMic(boolean mute) {
		// Stored in callStatus as well as applied to the track, so a call set up later starts with
		// the same mute state through initLocalStreams.
		callStatus.setLocalAudioEnabled(!mute);
		if (localAudioTrack != null) {
			localAudioTrack.setEnabled(!mute);
		}
	}

	public void setOnHold(boolean onHold) {
		// Repeated calls with the same value are ignored; this only records the state and tells
		// the listener, and media tracks are not touched here.
		if (callStatus.isOnHold() == onHold) {
			return;
		}

		Log.d(TAG, "set on hold: " + onHold);

		callStatus.setOnHold(onHold);
		listener.onCallOnHold(onHold);
	}

	public void cleanUpRtc() {

		// getAndSet makes a second request return while a teardown is queued or running.
		if (isCleanUpRtcInProgress.getAndSet(true)) {
			return;
		}

		threadPool.execute(() -> {
			Log.d(TAG, "cleanUpRtc()");
			try {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				// A peer connection still being built is waited for, and then given a further 2 s
				// before its parts are disposed.
				if (initLatch.getCount() > 0) {
					Log.d(TAG, "cleanUpRtc() - initLatch size: " + initLatch.getCount());
					initLatch.await();
					Thread.sleep(2000);
				}

				// Disposal goes from the capture side to the connection, the factory and finally
				// the EGL context. Every field is nulled so later calls see nothing to dispose,
				// and any exception is logged without stopping the pool thread.
				if (videoCapturer != null) {
					videoCapturer.dispose();
					videoCapturer = null;
					Log.d(TAG, "cleanUpRtc() - video capturer cleaned");
				}

				if (localAudioSource != null) {
					localAudioSource.dispose();
					localAudioSource = null;
					Log.d(TAG, "cleanUpRtc() - local audio source cleaned");
				}

				if (localVideoSource != null) {
					localVideoSource.dispose();
					localVideoSource = null;
					Log.d(TAG, "cleanUpRtc() - local video source cleaned");
				}

				if (surfaceTextureHelper != null) {
					surfaceTextureHelper.dispose();
					surfaceTextureHelper = null;
				}

				if (peerConnection != null) {
					peerConnection.dispose();
					peerConnection = null;
					Log.d(TAG, "cleanUpRtc() - peerConnection cleaned");
				}

				if (peerConnectionFactory != null) {
					peerConnectionFactory.dispose();
					peerConnectionFactory = null;
					Log.d(TAG, "cleanUpRtc() - peerConnectionFactory cleaned");
				}

				if (rootEglBase != null) {
					rootEglBase.release();
					rootEglBase = null;
				}
			} catch (Exception e) {
				Log.e(TAG, "cleanUpRtc()", e);
			} finally {
				isCleanUpRtcInProgress.set(false);
			}
		});
	}

	/**
	 * One shared instance, so removeCallbacks cancels every pending timeout. It reads hangupDetail
	 * when it runs, so the detail from the latest initCallEnder wins, and it does nothing once the
	 * call has already ended.
	 */
	private final Runnable endCall = new Runnable() {
		@Override
		public void run() {
			if (callStatus.isInCall()) {
				Log.d(TAG, "delayedEndCall() runnable executed!");
				hangUpCall(hangupDetail);
			}
		}
	};

	private void initCallEnder(int validTimeInSeconds, HangupDetail hangupDetail) {
		Log.d(TAG, "initCallEnder(" + validTimeInSeconds + ")");
		this.hangupDetail = hangupDetail;
		// Posting again does not cancel an earlier post; callers that need one deadline call
		// removeCallEnder first.
		handler.postDelayed(endCall, validTimeInSeconds * 1000L);
	}

	private void removeCallEnder() {
		Log.d(TAG, "removeCallEnder()");
		handler.removeCallbacks(endCall);
	}

	private void authenticate() {
		// Drops any pending retry so that only one authentication attempt is active.
		if (authenticateRunnable != null) {
			handler.removeCallbacks(authenticateRunnable);
			authenticateRunnable = null;
		}

		if (signalClient == null) {
			Log.w(TAG, "authenticate(): this instance of RtcClient has been quited already, init new one to authenticate");
			return;
		}

		CallUser loggedCaller = signalClient.getCallUser();

		// When the signalling client already has a logged-in user, only a log line is written.
		// Otherwise the stored credentials are sent, and each failure schedules another attempt 30
		// s later.
		if (loggedCaller == null) {

			String userId = String.valueOf(callStatus.getCallUser().getUserId());
			String password = callStatus.getCallUser().getPassword();

			Log.d(TAG, "Trying to authenticate with user id: " + userId + ". " + callStatus.getRegion().name());

			signalClient.authenticate(
					platform,
					callStatus.getRegion(),
					userId,
					password,
					new ResponseListener() {
						@Override
						public void onSuccess(Object o) {

							CallUser callUser = (CallUser) o;

							listener.onOnline();
							Log.d(TAG, "Logged in as " + callUser.getFirstName() + " " +
									callUser.getLastName() + " (" + callUser.getEndpoint() + ").");
						}

						@Override
						public void onFailure(SignalException e) {
							Log.w(TAG, "authenticate.onFailure({})", e);
							Log.d(TAG, "trying to authenticate again after 30 secs");
							authenticateRunnable = () -> authenticate();
							handler.postDelayed(authenticateRunnable, 30000);
						}
					});

		} else {
			Log.d(TAG, "Logged in as " + loggedCaller.getFirstName() + " " +
					loggedCaller.getLastName() + " (" + loggedCaller.getEndpoint() + "). " + callStatus.getRegion().name());
		}
	}

	public void sendRtcCustomData(String key, Object value) {
		signalClient.sendRtcCustom(key, value);  // TODO: add responseListener
	}

	public void sendPing() {
		if (signalClient != null) {
			signalClient.sendPing();
		}
	}

	/**
	 * Before the handshake is complete, candidates stay queued; afterwards the queue is emptied
	 * and each candidate is added while a peer connection exists.
	 */
	private void drainInboundIceQueue() {
		if (!completedHandshake) {
			return;
		}

		while (!queuedInboundIceCandidates.isEmpty()) {
			IceCandidate candidate = queuedInboundIceCandidates.poll();
			if (candidate != null && peerConnection != null) {
				peerConnection.addIceCandidate(candidate);
			}
		}
	}

	/**
	 * Sends the queued local candidates once the handshake is complete; onIceCandidate adds new
	 * ones to this queue when an immediate send throws.
	 */
	private void drainOutboundIceQueue() {
		if (!completedHandshake) {
			return;
		}

		while (!queuedOutboundIceCandidates.isEmpty()) {
			IceCandidate iceCandidate = queuedOutboundIceCandidates.poll();
			if (iceCandidate != null) {
				signalClient.sendRtcIceCandidate(iceCandidate);
			}
		}
	}

	//*** SIGNAL EVENT LISTENERS ***

	@Override
	public void onCallAccept() {
		// The remote side accepted an outgoing call. It follows the same path as answerCall, then
		// marks the call active and no longer ringing, and cancels any pending timeout.
		listener.onCallConnected(callStatus.isVideoEnabled());
		setPingInterval(ConnectionManager.SHORT_PING_INTERVAL);
		showVideoViewInMainThread();
		callStatus.setInCall(true);
		callStatus.setCallRinging(false);
		removeCallEnder();
	}

	@Override
	public synchronized void onMediaStateChange(String media, boolean state) {
		// Media names match in any case. AUDIO changes nothing, VIDEO false hides the remote
		// video, and ONHOLD true hides it.
		switch (media.toUpperCase()){
			case "AUDIO":
				break;
			case "VIDEO":
				if (videoView != null) {
					videoView.setInvisible(!state);
				}
				break;
			case "ONHOLD":
				if (videoView != null) {
					videoView.setInvisible(state);
				}
		}

	}

	@Override
	public void onCallEnd(CallResolution callResolution) {
		Log.i(TAG, "onCallEnd() - call ended from server side");
		callEnded(callResolution);
	}

	@Override
	public void onRtcOffer(SessionDescription description) {
		Log.i(TAG, "onRtcOffer() peerConnection status: " + (peerConnection == null));

		if (peerConnection == null) {
			return;
		}

		try {
			initLatch.await();
			peerConnection.setRemoteDescription(RtcClient.this, description);
		} catch (InterruptedException e) {
			Log.w(TAG, e);
		}
	}

	@Override
	public void onRtcAnswer(SessionDescription description) {
		Log.i(TAG, "onRtcAnswer()");

		// Applies the callee's answer on the caller; in onSetSuccess the presence of a remote
		// description then completes the handshake.
		if (peerConnection == null) {
			return;
		}
		try {
			initLatch.await();
			peerConnection.setRemoteDescription(RtcClient.this, description);
		} catch (InterruptedException e) {
			Log.w(TAG, e);
		}

	}

	@Override
	public void onRtcIceCandidate(IceCandidate candidate) {
		// Every candidate is queued first, so arrival order is kept whether the handshake is done
		// or not.
		queuedInboundIceCandidates.add(candidate);
		drainInboundIceQueue();
	}

	@Override
	public void onRtcCustom(JSONObject data) {
		if (customDataListener != null) {
			try {
				Iterator<String> keys = data.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					customDataListener.onCustomDataReceived(key, data.get(key));
				}
			} catch (JSONException e) {
				Log.e(TAG, "onRtcCustom()", e);
			}
		}
	}

	//*** RTC SDP OBSERVER ***

	@Override
	public void onCreateSuccess(final SessionDescription origSdp) {
		Log.d(TAG, "onCreateSuccess()");
		Log.d(TAG, "setLocalDescription IN: " + origSdp.description);

		// Used for both offers and answers. After every m=video line a b=AS:1000 line is added,
		// capping video at 1000 kbit/s, so "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n" is followed by
		// "b=AS:1000\r\n". VP8 is then preferred for video and ISAC for audio.
		String sdp = origSdp.description.replaceAll("(m=video.*\\r\\n)", "$1b=AS:1000\r\n");
		sdp = preferCodec(sdp, "VP8", false);
		sdp = preferCodec(sdp, "ISAC", true);

		Log.d(TAG, "setLocalDescription OUT: " + sdp);
		SessionDescription sessionDescription = new SessionDescription(origSdp.type, sdp);
		peerConnection.setLocalDescription(RtcClient.this, sessionDescription);
	}

	// Moves the given codec's payload type to the front of its m= line
	private String preferCodec(String sdpDescription, final String codec, final boolean isAudio) {

		// Captures the payload number of the codec's rtpmap line, so "a=rtpmap:96 VP8/90000"
		// yields "96".
		final String patternExpression = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
		Pattern pattern = Pattern.compile(patternExpression);
		String[] lines = sdpDescription.split("\r\n");
		final String mLineRegex = isAudio ? "m=audio " : "m=video ";
		int mLineIndex = -1;
		String codecRtpMap = null;

		// The scan stops once both the first m= line of the wanted kind and the first matching
		// rtpmap line anywhere in the SDP are found.
		for (int i = 0; (i < lines.length) && (mLineIndex == -1 || codecRtpMap == null); i++) {

			if (lines[i].startsWith(mLineRegex)) {
				mLineIndex = i;
				continue;
			}

			Matcher matcher = pattern.matcher(lines[i]);
			if (matcher.matches()) {
				codecRtpMap = matcher.group(1);
			}
		}

		if (mLineIndex == -1) {
			Log.w(TAG, "No " + mLineRegex + " line, so can't prefer " + codec);
			return sdpDescription;
		}

		if (codecRtpMap == null) {
			Log.w(TAG, "No rtpmap for " + codec);
			return sdpDescription;
		}

		Log.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + ", prefer at " + lines[mLineIndex]);
		String[] origLineParts = lines[mLineIndex].split(" ");
		// An m= line needs media, port and protocol before its formats. With codec 96, "m=video 9
		// UDP/TLS/RTP/SAVPF 100 96 97" becomes "m=video 9 UDP/TLS/RTP/SAVPF 96 100 97".
		if (origLineParts.length > 3) {

			StringBuilder newMLine = new StringBuilder();
			int origPartIndex = 0;

			newMLine.append(origLineParts[origPartIndex++]).append(" ");
			newMLine.append(origLineParts[origPartIndex++]).append(" ");
			newMLine.append(origLineParts[origPartIndex++]).append(" ");
			newMLine.append(codecRtpMap);

			for (; origPartIndex < origLineParts.length; origPartIndex++) {
				if (!origLineParts[origPartIndex].equals(codecRtpMap)) {
					newMLine.append(" ").append(origLineParts[origPartIndex]);
				}
			}
			lines[mLineIndex] = newMLine.toString();
			Log.d(TAG, "Change media description: " + lines[mLineIndex]);

		} else {
			Log.e(TAG, "Wrong SDP media description format: " + lines[mLineIndex]);
		}

		// Every line, the last one included, gets a trailing CRLF.
		StringBuilder newSdpDescription = new StringBuilder();

		for (String line : lines) {
			newSdpDescription.append(line).append("\r\n");
		}

		return newSdpDescription.toString();
	}

	@Override
	public void onSetSuccess() {
		Log.d(TAG, "onSetSuccess()");

		SessionDescription localDescription = peerConnection.getLocalDescription();
		SessionDescription remoteDescription = peerConnection.getRemoteDescription();

		if (callStatus.isCallInitiator()) {
			Log.d(TAG, "onSetSuccess() - iceConnectionState: " + peerConnection.iceConnectionState().name());
			Log.d(TAG, "onSetSuccess() - iceGatheringState: " + peerConnection.iceGatheringState().name());
			Log.d(TAG, "onSetSuccess() - signalingState: " + peerConnection.signalingState());

			if (PeerConnection.IceGatheringState.COMPLETE == peerConnection.iceGatheringState() &&
					PeerConnection.SignalingState.HAVE_LOCAL_OFFER == peerConnection.signalingState()) {
				signalClient.sendRtcOffer(localDescription, new ResponseListener() {
					@Override
					public void onSuccess(Object o) {
						//intentionally ignored
					}

					@Override
					public void onFailure(SignalException e) {
						Log.e(TAG, e.getCode().toString());
						callEnded(new CallResolution(HUNG_UP, "Call ended"));
					}
				});
			}

			if (remoteDescription != null) {
				Log.d(TAG, "onSetSuccess() - remoteDescription is not null, completing handshake.");
				// We've set our local offer and received & set the remote answer, so drain candidates.
				completedHandshake = true;
				drainOutboundIceQueue();
				drainInboundIceQueue();

			} else {
				Log.d(TAG, "onSetSuccess() - remoteDescription is null");
			}

		} else {
			if (localDescription == null) {
				Log.d(TAG, "onSetSuccess() createAnswer");
				peerConnection.createAnswer(RtcClient.this, RtcSettings.SDP_CONSTRAINTS);
			}
		}
	}

	@Override
	public void onCreateFailure(String error) {
		// Any SDP failure ends the call on the handler thread.
		Log.e(TAG, "sdp: onCreateFailure({}) - " + error);

		handler.post(() -> callEnded(new CallResolution(HUNG_UP, "Call ended")));
	}

	@Override
	public void onSetFailure(String error) {
		Log.e(TAG, "sdp: onSetFailure({}) - " + error);
		handler.post(() -> callEnded(new CallResolution(HUNG_UP, "Call ended")));
	}

	//*** RTC OBSERVER ***

	@Override
	public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
		Log.d(TAG, "onIceConnectionChange(): " + iceConnectionState.name());

		// States are handled on the handler thread. CONNECTED cancels the timeouts and reports the
		// stream. DISCONNECTED gives 20 s to recover before hanging up with ICE_CONNECTION_LOST,
		// and FAILED hangs up at once.
		handler.post(() -> {
			switch (iceConnectionState) {

				case CONNECTED:
					handler.removeCallbacks(reconnect_ice);
					isProgressTimeoutDisabled.set(true);
					removeCallEnder();
					Log.d(TAG, "onIceConnectionChange(): Call Connected");
					listener.onStreamStarted();
					break;

				case COMPLETED:
					isIceConnected = true;
					break;

				case FAILED:
					isIceConnected = false;
					Log.d(TAG, "onIceConnectionChange(): Call Failed");
					hangUpCall(ICE_CONNECTION_LOST);
					break;

				case DISCONNECTED:
					isIceConnected = false;
					Log.d(TAG, "onIceConnectionChange(): Call Disconnected");
					initCallEnder(RECONNECT_TIMEOUT, ICE_CONNECTION_LOST);
					break;

				case CLOSED:
					// CLOSED also follows our own teardown; callEnded clears inCall before
					// cleanUpRtc, so that case does not cause a second hang-up.
					if (callStatus.isInCall()) {
						hangUpCall(ICE_CONNECTION_LOST);
					}
					break;

			}
		});
	}

	/**
	 * On the caller only, if ICE is still disconnected, it creates a new offer with the restart
	 * constraints.
	 */
	Runnable reconnect_ice = new Runnable() {
		@Override
		public void run() {
			if (callStatus.isCallInitiator()
					&& peerConnection.iceConnectionState() == PeerConnection.IceConnectionState.DISCONNECTED) {
				Log.d(TAG, "onIceConnectionChange(): createOffer");
				peerConnection.createOffer(RtcClient.this, RtcSettings.SDP_RESTART_CONSTRAINTS);
			}
		}
	};

	@Override
	public void onIceConnectionReceivingChange(boolean b) {
		Log.d(TAG, "onIceConnectionReceivingChange()");
	}

	@Override
	public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

		// The complete local description, now carrying the gathered candidates, goes out only once
		// gathering finishes: as an offer on the caller, or as an answer on the callee. The callee
		// completes its handshake only when the server confirms the answer, and any send failure
		// ends the call.
		if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {

			SessionDescription localDescription = peerConnection.getLocalDescription();

			Log.d(TAG, "onIceGatheringChange() - localDescription is null: " + (localDescription == null));

			if (callStatus.isInCall() && localDescription != null) {
				if (callStatus.isCallInitiator()) {
					signalClient.sendRtcOffer(localDescription, new ResponseListener() {
						@Override
						public void onSuccess(Object o) {
							//intentionally ignored
						}

						@Override
						public void onFailure(SignalException e) {
							Log.e(TAG, e.getCode().toString());
							callEnded(new CallResolution(CallResolution.Code.HUNG_UP, "Call ended"));
						}
					});

				} else {
					signalClient.sendRtcAnswer(localDescription, new ResponseListener() {
						@Override
						public void onSuccess(Object o) {
							// The local answer has been delivered, so drain candidates.
							completedHandshake = true;
							drainOutboundIceQueue();
							drainInboundIceQueue();

						}

						@Override
						public void onFailure(SignalException e) {
							Log.e(TAG, e.getCode().toString());
							callEnded(new CallResolution(CallResolution.Code.HUNG_UP, "Call ended"));
						}
					});
				}
			}
		}
	}

	@Override
	public void onIceCandidate(IceCandidate iceCandidate) {
		// A null candidate is ignored. After the handshake each candidate is sent at once, and one
		// whose send throws is queued for the next drain.
		if (iceCandidate == null) {
			Log.d(TAG, "onIceCandidate() - candidate is null");
			return;
		}

		if (completedHandshake) {
			Log.d(TAG, "onIceCandidate() - sending candidate immediately: " + iceCandidate.sdp);
			try {
				signalClient.sendRtcIceCandidate(iceCandidate);
			} catch (Exception e) {
				Log.e(TAG, "Failed to send ICE candidate immediately", e);
				queuedOutboundIceCandidates.add(iceCandidate);
			}
		} else {
			Log.d(TAG, "onIceCandidate() - queuing candidate until handshake completes: " + iceCandidate.sdp);
			queuedOutboundIceCandidates.add(iceCandidate);
		}
	}

	@Override
	public void onConnectionChange(PeerConnection.PeerConnectionState newState) {

	}

	@Override
	public void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {

	}

	@Override
	public void onAddStream(MediaStream mediaStream) {
		Log.d(TAG, "onAddStream() is deprecated; use onTrack() instead." );
	}

	@Override
	public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
		Log.d(TAG, "onAddTrack() is deprecated; use onTrack() instead.");
	}

	@Override
	public void onTrack(RtpTransceiver transceiver) {

		// Only video tracks are handled here. Their arrival counts as media being reached: the
		// timeout is removed and the progress timeout is turned off. The track is shown only if a
		// view exists at that moment.
		if (transceiver == null || transceiver.getReceiver() == null) {
			Log.d(TAG, "onTrack() - received a null rtpTransceiver or receiver.");
			return;
		}

		final MediaStreamTrack mediaStreamTrack = transceiver.getReceiver().track();

		if (mediaStreamTrack == null) {
			Log.d(TAG, "onTrack() - track is null.");
			return;
		}

		final String kind = mediaStreamTrack.kind();
		Log.d(TAG, "onTrack() - kind: " + kind);

		handler.post(() -> {
			if ("video".equals(kind)) {
				removeCallEnder();
				isProgressTimeoutDisabled.set(true);
				VideoTrack videoTrack = (VideoTrack) mediaStreamTrack;

				if (videoView != null) {
					videoTrack.addSink(videoView.getRemoteRenderer());
					listener.onStreamStarted();
				}
			}
		});
	}

	@Override
	public void onRemoveStream(MediaStream mediaStream) {
		Log.d(TAG, "onRemoveStream() is deprecated");
	}

	@Override
	public void onDataChannel(DataChannel dataChannel) {
		Log.d(TAG, "onDataChannel({})" + dataChannel.label());
	}

	@Override
	public void onRenegotiationNeeded() {
		Log.d(TAG, "onRenegotiationNeeded()");
	}

	@Override
	public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) {

	}

	@Override
	public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
		Log.d(TAG, "onIceCandidatesRemoved()");
	}

	//*** CONNECTION EVENT LISTENERS ***

	@Override
	public void onConnectionStateChange(ConnectionState connectionState) {
		// TRYING_TO_CONNECT and DISCONNECTED both report offline and end any active call locally,
		// while CONNECTED starts authentication.
		switch (connectionState) {
			case TRYING_TO_CONNECT:
				Log.d(TAG, "Trying to connect... inCall = " + callStatus.isInCall());
				listener.onOffline();
				connectionInterrupted();
				break;

			case CONNECTED:
				authenticate();
				break;

			case DISCONNECTED:
				Log.d(TAG, "No connection to server. inCall = " + callStatus.isInCall());
				listener.onOffline();
				connectionInterrupted();
				// After a disconnect the client reconnects after 5 seconds; this is skipped if
				// quit() has already cleared signalClient.
				handler.postDelayed(() -> {
					if (signalClient != null) {
						signalClient.connect(ctx, callStatus.getRegion(), callStatus.getOrigin());
					}
				}, 5000);
				break;

			default:
				break;
		}
	}

	private void connectionInterrupted() {
		// Ends the call locally only; no decline or hang-up is sent over the broken signalling
		// link.
		if (callStatus.isInCall()) {
			callEnded(new CallResolution(CallResolution.Code.HUNG_UP, "Call ended"));
		}
	}

	//*** CONVERSATION EVENT LISTENERS ***

	@Override
	public void onCallRequest(CallUser callUser, boolean audioOnly) {
		// The call is marked active before the busy check, so a second incoming call still updates
		// these fields. Only the first caller rings and gets the 70 s timeout, and the ringing
		// flag makes hangUpCall decline rather than hang up.
		Log.d(TAG, "Call from " + callUser.getFirstName() + " " + callUser.getLastName() + " (" + callUser.getEndpoint() + ")... (audioOnly: " + audioOnly + ")");
		callStatus.setLastCallStartTime(System.currentTimeMillis());
		callStatus.setVideoEnabled(!audioOnly);
		callStatus.setCallInitiator(false);
		callStatus.setInCall(true);

		if (callStatus.getCurrentCaller() != null) {
			Log.w(TAG, "Second caller!?!? What the heck!! Do something with him!?!? or lets hope he fades away?");
		} else {
			callStatus.setCurrentCaller(callUser);
			callStatus.setEndedIntentionally(false);

			listener.onCallRinging(callUser, !audioOnly);

			callStatus.setCallRinging(true);
			initCallEnder(TIMEOUT, PROGRESS_TIMEOUT);
		}
	}

	@Override
	public void onContactUpdates(List<CallUser> callUsers, boolean isFullUpdate) {
		// Contact updates are logged and then forwarded to the optional listener given in the
		// constructor, or dropped if none was given.
		Log.d(TAG, "onContactUpdates(): got update for " + callUsers.size() + "; fullUpdate=" + isFullUpdate);
		for (CallUser callUser : callUsers) {
			Log.d(TAG, callUser.toString());
		}

		if (contactUpdateListener != null) {
			contactUpdateListener.onContactUpdates(callUsers, isFullUpdate);
		}
	}

	@Override
	public void onSignalingChange(PeerConnection.SignalingState signalingState) {

	}

	/**
	 * The name() of the chosen constant is sent to the server as the hang-up reason.
	 */
	public enum HangupDetail {
		CONNECTION_LOST,
		NORMAL_CLEARING,
		SIGNAL_CLIENT_CONNECTION_LOST,
		ICE_CONNECTION_LOST,
		ORIGINATOR_CANCEL,
		PROGRESS_TIMEOUT,
		USER_BUSY,
		UNAVAILABLE
	}

	/**
	 * Callbacks come from whichever thread raises the event: the handler, the pool or the
	 * signalling client's callbacks.
	 */
	public interface RtcClientListener {
		void onOffline();

		void onOnline();

		void onCallStarted();

		void onCallRinging(CallUser callUser, boolean video);

		void onCallConnected(boolean video);

		void onStreamStarted();

		void onCallEnded(CallResolution callResolution);

		void onCallOnHold(boolean onHold);

		void onStatsChanged(Map<String, Map<String, String>> stats);
	}

	/**
	 * Receives one call per top-level key of a custom data message from the remote side.
	 */
	public interface CustomDataListener {
		void onCustomDataReceived(String key, Object value);
	}
}
