/*
 * Call client tied to CallService. It injects its preference and signal endpoint, checks runtime
 * permissions, builds a call user from the session, and initialises the base client with a region
 * derived from the endpoint. Base client callbacks update currentCallState, forward to one
 * optional listener, and switch the owning service in and out of the foreground. A handler-driven
 * timer counts seconds from stream start. When a call ends, that count becomes the duration of a
 * call data record, which is posted as an event on the main thread. A phone state receiver lets an
 * ongoing phone call reject incoming calls.
 */
package ee.valmero.call;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.elbefen.callclientcommon.receiver.PhoneStateReceiver;
import com.elbefen.callclientcommon.service.CallClient;
import com.elbefen.rtc.signal.type.CallResolution;
import com.elbefen.rtc.signal.type.CallUser;
import com.elbefen.rtc.signal.type.Region;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.model.CallDataRecord;
import ee.valmero.model.CallEndEvent;
import ee.valmero.model.User;
import ee.valmero.model.UserSession;
import ee.valmero.model.enums.CallClientPlatform;
import ee.valmero.model.enums.HangupCause;
import ee.valmero.model.push.IncomingCallPushMessage;
import ee.valmero.prefs.StringPreference;
import ee.valmero.prefs.qualifiers.CallLastEndReasonCode;
import ee.valmero.ui.callclient.CallClientActivity;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.NotificationUtil;

import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

public class DocAppCallClient extends CallClient implements PhoneStateReceiver.OnPhoneCallStateListener {

    protected static final String TAG = DocAppCallClient.class.getSimpleName();
    /**
     * Intent extra keys that CallService.onStartCommand reads to show the incoming caller in its
     * foreground notification.
     */
    public static final String CALLER_ENDPOINT = "callerEndpoint";
    public static final String CALLER_NAME = "callerName";

    /**
     * Values held in currentCallState. READY is both the starting value and the value restored
     * when a call ends.
     */
    public static final int CALL_STATE_READY = 1;
    public static final int CALL_STATE_CONNECTED = 5;
    public static final int CALL_STATE_STARTED = 4;
    public static final int CALL_STATE_RINGING = 2;
    public static final int CALL_STATE_RINGING_AT_RECIPIENT = 3;

    private PhoneStateReceiver phoneStateReceiver;

    @Inject @CallLastEndReasonCode
    protected StringPreference reasonCode;

    @Inject @Named("signal")
    protected String signalApiEndpoint;

    protected NotificationUtil notificationUtil;

    private DocAppCallClientListener listener;
    private CallClientTimerListener timerListener;
    /**
     * Seconds counted by the timer. The count is reset to zero when a call starts or rings, and
     * read when the call data record is built.
     */
    private int timeCounterInSec;
    private Service service;
    /**
     * Created on the constructing thread, so timer ticks run on that thread's looper, whereas
     * mainHandler always targets the main thread.
     */
    private Handler handler = new Handler();
    private int currentCallState = 1;

    public int getTimeCounterInSec() {
        return timeCounterInSec;
    }

    Handler mainHandler = new Handler(Looper.getMainLooper());

    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Reposting before incrementing keeps the tick running once a second until
            // stopCallTimer removes it. After three ticks the timer listener has seen 1, 2 and 3.
            handler.postDelayed(this, 1000);
            timeCounterInSec++;
            if (timerListener != null) {
                timerListener.onTimeChange(timeCounterInSec);
            }
        }
    };

    public DocAppCallClient(CallService service) {
        super(service.getApplication());

        // Injection tries the Application first and then the application context. If neither is
        // the app entry point, the injected fields stay null.
        if (service.getApplication() instanceof ApplicationEntryPoint) {
            ApplicationEntryPoint app = (ApplicationEntryPoint) service.getApplication();
            app.getAppComponent().inject(this);
        } else if (service.getApplicationContext() instanceof ApplicationEntryPoint) {
            ApplicationEntryPoint app = (ApplicationEntryPoint) service.getApplicationContext();
            app.getAppComponent().inject(this);
        }

        // Check permissions
        if (!AppUtil.checkIfPermissionsGranted(service, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                               Manifest.permission.READ_PHONE_STATE)) {
            Log.e(TAG, "Not going to start call client. Permissions not granted!");
            // Returning here leaves service null, so setServiceToForeground later does nothing for
            // this instance.
            service.stopSelf();
            return;
        }

        this.service = service;
        this.notificationUtil = new NotificationUtil(getApp(), "ValmeRoCalls");

        initCallClientWithUser();
    }

    private void initCallClientWithUser() {
        // initUser already stops the service for a missing session or user; this line also stops
        // it when the SIP password is missing or empty.
        if (!initUser(getApp().getUserSession())) {
            Log.e(TAG, "Couldn't load user for call client. Going to shut down call service");
            service.stopSelf();
        }
    }

    private ApplicationEntryPoint getApp() {
        return (ApplicationEntryPoint) service.getApplicationContext();
    }

    /**
     * Checks run in order, so an endpoint containing both "-test" and "signal-api" maps to test. A
     * null or unmatched endpoint maps to live.
     */
    public Region getRegion() {
        if (this.signalApiEndpoint != null) {
            if (this.signalApiEndpoint.contains("-test")) {
                return Region.test;
            } else if (this.signalApiEndpoint.contains("-stage")) {
                return Region.stage;
            } else if (this.signalApiEndpoint.contains("signal-api")) {
                return Region.live;
            } else {
                return Region.live;
            }
        }

        return Region.live;
    }

    /**
     * Loads user from session and inits call client with that user.
     * @return true if init was successful.
     */
    private boolean initUser(UserSession userSession) {

        if (userSession == null) {
            Log.w(TAG, "tried to init callclient without user.. gonna self destruct.. call service..");
            service.stopSelf();
            return false;
        }

        User user = userSession.getUser();

        if (user == null) {
            Log.w(TAG, "tried to init callclient without user.. gonna self destruct.. call service..");
            service.stopSelf();
            return false;
        }

        // A missing or empty SIP password returns false without stopping the service here;
        // initCallClientWithUser stops it instead.
        if (user.getSipPassword() == null || user.getSipPassword().isEmpty()) {
            return false;
        }

        CallUser callUser = convertUserToSipUser(user);

        // The platform is sent as the enum constant's name, PHONE_ANDROID.
        init(getRegion(), user.getOrigin(), CallClientPlatform.PHONE_ANDROID.name(), callUser);
        return true;
    }

    /**
     * Maps the app user into the call library's user, passing null as the fifth argument and the
     * SIP password last.
     */
    private CallUser convertUserToSipUser(User user) {
        return new CallUser(
                user.getId(),
                user.getFirstname(),
                user.getLastname(),
                user.getPhoneNumber(),
                null,
                user.getFileUrl(),
                user.getSipPassword());
    }

    @Override
    protected void startReceivers() {
        super.startReceivers();

        // Registered alongside the base receivers so that onCallRinging can ask whether a phone
        // call is active.
        this.phoneStateReceiver = new PhoneStateReceiver(getContext(), this);
        this.phoneStateReceiver.startReceiver();
    }

    @Override
    public void quit() {
        // Stops the phone receiver and leaves the foreground before the base client shuts down.
        if (this.phoneStateReceiver != null) {
            this.phoneStateReceiver.stopReceiver();
            this.phoneStateReceiver = null;
        }

        // Make sure to disable foreground service
        setServiceToForeground(false);

        super.quit();
    }

    @Override
    public void onPhoneCallAnswer() {
        Log.d(TAG, "onPhoneCallAnswer()");
    }

    @Override
    public void onPhoneCallEnd() {
        Log.d(TAG, "onPhoneCallEnd()");
    }

    @Override
    public void onCallConnected(boolean videoEnabled) {
        super.onCallConnected(videoEnabled);

        if (listener != null) {
            listener.onCallConnected(videoEnabled);
        }

        // State is set after the listener runs, so a listener that reads getCurrentCallState still
        // sees the previous state.
        currentCallState = CALL_STATE_CONNECTED;
    }

    @Override
    public void onStreamStarted() {
        super.onStreamStarted();
        // The duration timer starts when the media stream starts, not on connect. Repeated starts
        // are ignored by startCallTimer.
        startCallTimer();
    }

    @Override
    public void onCallStarted() {
        Log.d(TAG, "onCallStarted");
        super.onCallStarted();

        timeCounterInSec = 0;

        setServiceToForeground(true);

        if (listener != null) {
            listener.onCallStarted();
        }

        currentCallState = CALL_STATE_STARTED;
    }

    @Override
    public void onCallRinging(CallUser caller, boolean videoEnabled) {
        // Ringing resets the counter and goes foreground even when the call is then rejected
        // below.
        timeCounterInSec = 0;

        // Set service to foreground
        setServiceToForeground(true);

        Log.d(TAG, "onCallRinging: " + caller.getEndpoint());

        this.currentCallState = CALL_STATE_RINGING;

        // If phone call going on, then hang up incoming call from callclient
        if(!phoneStateReceiver.isPhoneIdle()) {
            Log.d(TAG, "onCallRinging: phone call going on. Lets hang up incoming call");
            // Neither the incoming call screen nor the listener is told about a call rejected this
            // way.
            hangUpCall();
        } else {
            CallClientActivity.startActivityWithIncomingCall(getContext(), caller.getEndpoint(), !videoEnabled);

            if(listener != null) {
                listener.onCallRinging(caller);
            }

            handleIncomingCall();
        }

    }

    @Override
    protected void onCallRingingAtRecipient() {
        currentCallState = CALL_STATE_RINGING_AT_RECIPIENT;

        if(listener != null) {
            listener.onCallRingingAtRecipient();
        }
    }

    @Override
    public void onCallEnded(CallResolution callResolution) {
        super.onCallEnded(callResolution);
        Log.d(TAG, "onCallEnded: listener=" +  (listener != null));

        // Save last disconnect reason code
        reasonCode.set(callResolution.getCode().name());

        // READY is restored before the listener runs. The call data record is built before the
        // timer stops, using the seconds counted so far.
        currentCallState = CALL_STATE_READY;

        if (listener != null) {
            listener.onCallEnded(callResolution.getCode().name(), callResolution.getDescription());
        }

        saveCallDataRecord(callResolution.getCode().name());

        // Stopping only removes pending ticks; the counter keeps its value until the next call
        // starts or rings.
        stopCallTimer();

        setServiceToForeground(false);
    }

    @Override
    public void onCallOnHold(boolean isOnHold) {
        if(listener != null) {
            listener.onCallHold(isOnHold);
        }

        // Any hold notice, whether going on or off hold, ends the call right after the listener
        // hears of it.
        hangUpCall();
    }

    public void setServiceToForeground(boolean httpOn) {
        Log.d(TAG, "setServiceToForeground: " + httpOn);
        if (service == null) {
            return;
        }

        // Going foreground first creates the notification channel, then posts the in-call
        // notification for the current caller.
        if (httpOn) {
            startServiceInForeground();
        } else {
            // Note that this method stops foreground but service is still running
            service.stopForeground(true);
        }
    }

    /**
     * Uses startForegroundService, which requires the started service to call startForeground.
     * CallService does so because this intent carries CALLER_ENDPOINT. A first name X and last
     * name Y give the caller name "X Y".
     */
    public static void startCallServiceFromNotification(Context context, IncomingCallPushMessage pushMessage) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(CALLER_ENDPOINT, pushMessage.getCallerEndpoint());
        intent.putExtra(CALLER_NAME, pushMessage.getCallerFirstName() + " " + pushMessage.getCallerLastName());
        ContextCompat.startForegroundService(context, intent);
    }

    public void startForeground(String channelId) {
        // The boolean argument is the negation of isOutgoingCall, so it is true for incoming
        // calls.
        service.startForeground(NotificationUtil.IN_CALL_NOTIFICATION_ID, notificationUtil.getInCallNotification(getCurrentCaller().getFullName(), getCurrentCaller().getEndpoint(), !isOutgoingCall(), channelId));
    }

    private void startServiceInForeground() {
        NotificationManager notificationManager = (NotificationManager) service.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationUtil.createNotificationChannel(notificationManager, service.getApplicationContext(), "ValmeRoCalls");
        startForeground("ValmeRoCalls");
    }

    public int getCurrentCallState() {
        return currentCallState;
    }

    private void saveCallDataRecord(String hungUpReason) {

        if (getCurrentCaller() != null) {

            Log.d(TAG, "saveCallDataRecord with reasoncode: " + hungUpReason);

            final Date endTime = new Date();
            CallDataRecord cdr = new CallDataRecord();

            // For an outgoing call, the call status user is the caller and the current caller is
            // the destination. An incoming call reverses the two.
            final String callerIdEndpoint =  (isOutgoingCall()) ? getCallStatus().getCallUser().getEndpoint() : getCurrentCaller().getEndpoint();
            final String destinationEndpoint =  (isOutgoingCall()) ? getCurrentCaller().getEndpoint() : getCallStatus().getCallUser().getEndpoint();

            cdr.setCallerIdNumber(callerIdEndpoint);
            cdr.setDestinationNumber(destinationEndpoint);
            // Start time is derived backwards from the counted seconds: 90 counted seconds put it
            // 90,000 ms before the end time.
            final Date startTime = new Date(endTime.getTime() - (getTimeCounterInSec()*1000));
            cdr.setStartTime(startTime);
            cdr.setEndTime(endTime);
            cdr.setBillsec(getTimeCounterInSec());
            // Only the HUNG_UP code maps to a hangup cause; every other end code leaves it null.
            cdr.setHangupCause((CallResolution.Code.HUNG_UP.name().equals(hungUpReason)) ? HangupCause.HUNG_UP : null);

            sendCallEndEvent(cdr);
        } else {
            Log.d(TAG, "Couldn't save cdr locally cause dbHelper or currentCaller was null!");
        }
    }

    private void sendCallEndEvent(final CallDataRecord cdr) {
        // The open chat screens reload on this event; the app's bus takes posts on the main thread only.
        mainHandler.post(() -> getApp().getEventBus().post(new CallEndEvent(cdr)));
    }

    /**
     * Statistics are dropped, and the listener's onStatsChanged is never called from this class.
     */
    @Override
    public void onStatsChanged(Map<String, Map<String, String>> stats) {
    }

    /**
     * Only one listener is kept. Setting another replaces it, and null stops call event
     * forwarding.
     */
    public void setListener(DocAppCallClientListener theListener) {
        Log.d(TAG, "setListener: " + (theListener != null));
        this.listener = theListener;
    }

    public void setTimerListener(CallClientTimerListener theListener) {
        Log.d(TAG, "setTimerListener: " + (theListener != null));
        this.timerListener = theListener;
    }

    public interface DocAppCallClientListener {

        public void onCallStarted();

        public void onCallEnded(String reason, String description);

        public void onCallConnected(boolean videoEnabled);

        public void onCallRinging(CallUser caller);

        public void onCallRingingAtRecipient();

        public void onCallHold(boolean isOnHold);

        public void onStatsChanged(Map<String, Map<String, String>> stats);

    }

    public interface CallClientTimerListener {

        public void onTimeChange(int seconds);
    }

    /**
     * Guards against posting the timer twice, which would count two seconds per real second.
     */
    private boolean isCallTimerRunning;

    private void startCallTimer() {
        if (isCallTimerRunning) {
            return;
        }
        // The first tick comes after one second, so a stream that lasts under a second counts
        // zero.
        handler.postDelayed(timer, 1000);
        isCallTimerRunning = true;
    }

    private void stopCallTimer() {
        handler.removeCallbacks(timer);
        isCallTimerRunning = false;
    }
}
