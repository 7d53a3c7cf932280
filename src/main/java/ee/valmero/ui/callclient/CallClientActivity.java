/*
 * Drives the call screen for one outgoing or incoming call. Static starters build an intent with
 * an action and callee extras, the activity binds to CallService in onStart and registers itself
 * as client and timer listener, and about 400 ms after binding completeServiceSetup reads the
 * service's call state and picks the outgoing, incoming, ongoing or ended screen state. Client
 * callbacks are posted to the activity's handler before touching views. The intent's action and
 * video extra are shared state read throughout, and once a call ends a delayed runnable opens
 * feedback or chat, or finishes.
 */
package ee.valmero.ui.callclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elbefen.callclientcommon.util.SoundUtil;
import com.elbefen.rtc.signal.type.CallResolution;
import com.elbefen.rtc.signal.type.CallUser;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.call.CallService;
import ee.valmero.call.DocAppCallClient;
import ee.valmero.call.ProximitySensorManager;
import ee.valmero.model.SimpleUser;
import ee.valmero.model.User;
import ee.valmero.prefs.StringPreference;
import ee.valmero.prefs.qualifiers.CallLastEndReasonCode;
import ee.valmero.ui.MainActivity;
import ee.valmero.ui.feedback.FeedbackActivity;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.DateUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.NotificationUtil;

import java.util.Map;

import javax.inject.Inject;

/**
 * Acts as listener for the view's buttons, for call events and timer ticks from the client, and as
 * the permissions requester handed to AppUtil.
 */
public class CallClientActivity extends AppCompatActivity implements
        CallClientView.CallClientViewListener, DocAppCallClient.DocAppCallClientListener,
        DocAppCallClient.CallClientTimerListener, AppUtil.PermissionsRequester
{
    private static final String TAG = CallClientActivity.class.getSimpleName();

    /**
     * MAKE_CALL places a new outgoing call once the service is bound and INCOMING_CALL shows the
     * ringing state, while ANSWER_CALL and END_CALL are acted on in loadStateFromIntent, including
     * from onNewIntent.
     */
    public static final String ACTION_MAKE_CALL = "ACTION_MAKE_CALL";
    public static final String ACTION_ANSWER_CALL = "ACTION_ANSWER_CALL";
    public static final String ACTION_END_CALL = "ACTION_END_CALL";
    public static final String ACTION_INCOMING_CALL = "ACTION_INCOMING_CALL";

    /**
     * Extras are read back from getIntent(); EXTRA_IS_VIDEO_CALL holds the negation of
     * isAudioOnlyCall, and its default when absent differs between readers (true during setup,
     * false in enableProximitySensorIfAudioCall).
     */
    public static final String EXTRA_IS_VIDEO_CALL = "EXTRA_IS_VIDEO_CALL";
    public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
    public static final String EXTRA_FULL_NAME = "EXTRA_FULL_NAME";
    public static final String EXTRA_PROFILE_PIC_URL = "EXTRA_PROFILE_PIC_URL";

    /**
     * True only between onServiceConnected and onStop or onServiceDisconnected; guards listener
     * clearing and unbinding.
     */
    private boolean callServiceBound = false;
    /**
     * Keeps makeCall from being issued a second time if completeServiceSetup runs again for this
     * same activity instance.
     */
    private boolean isCallStarted = false;
    private CallService callservice;
    private final Handler handler = new Handler();
    /**
     * Last known elapsed seconds, fed by onTimeChange and by the client's counter; shown on the
     * end screen and compared with 300 to decide on feedback.
     */
    private int callDurationInSec;
    /**
     * While true, timer ticks still update the stored duration but not the status text, so the
     * on-hold label stays visible.
     */
    private boolean isCallOnHold;
    /**
     * Ensures the finish runnable is scheduled at most once even if the end state is entered
     * repeatedly.
     */
    private boolean isFinishing;
    private CallClientView callClientView;
    /**
     * True while the phone-number lookup is running; passed to the view so it can show a loading
     * callee.
     */
    private boolean isLoadingCallee;
    /**
     * Cached callee; once non-null, loadSelectedUser skips the lookup, and it is cleared before
     * leaving the screen.
     */
    private SimpleUser callee;
    private ViewGroup cvvVideoView;
    @Inject protected ProximitySensorManager psm;
    /**
     * Stored reason for the last call end, used as the end-screen reason when the service reports
     * an ended call.
     */
    @CallLastEndReasonCode @Inject protected StringPreference reasonCode;
    protected NotificationUtil notificationUtil;


    public static void startActivity(Context ctx, String calleePhoneNumber,
                                     String calleeFullName, String calleePhotoUrl,
                                     boolean isAudioOnlyCall)
    {
        Intent intent = new Intent(ctx, CallClientActivity.class);
        // SINGLE_TOP routes a repeat start to onNewIntent on an existing instance, and NO_HISTORY
        // keeps the screen off the back stack once it is left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setAction(ACTION_MAKE_CALL);
        intent.putExtra(EXTRA_PHONE_NUMBER, calleePhoneNumber);
        intent.putExtra(EXTRA_FULL_NAME, calleeFullName);
        intent.putExtra(EXTRA_PROFILE_PIC_URL, calleePhotoUrl);
        intent.putExtra(EXTRA_IS_VIDEO_CALL, !isAudioOnlyCall);
        ctx.startActivity(intent);
    }

    public static void startActivityWithIncomingCall(Context ctx,
                                                     String callerPhoneNumber,
                                                     boolean isAudioOnlyCall)
    {
        Intent intent = new Intent(ctx, CallClientActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Sets no name or photo extra; the callee is resolved from the phone number by
        // loadSelectedUser instead.
        intent.setAction(ACTION_INCOMING_CALL);
        intent.putExtra(EXTRA_PHONE_NUMBER, callerPhoneNumber);
        intent.putExtra(EXTRA_IS_VIDEO_CALL, !isAudioOnlyCall);
        ctx.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before any state method runs, since they show and dismiss the
        // in-call notification.
        notificationUtil = new NotificationUtil(
                ((ApplicationEntryPoint) getApplication()),
                "ValmeRoCalls");

        setContentView(R.layout.activity_callclient);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        // Lets the call screen appear over the lock screen, turn the display on and keep it on for
        // the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        callClientView = findViewById(R.id.llCallclientContainer);
        callClientView.setListener(this);
        cvvVideoView = findViewById(R.id.cvvVideoView);
    }


    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, CallService.class);
        // Binding is asynchronous; all setup that needs the service waits for onServiceConnected.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Listeners are cleared before unbinding so the service no longer calls back into a
        // stopped activity.
        if (callServiceBound) {
            callservice.setClientListener(null);
            callservice.setTimerListener(null);
            unbindService(connection);
            callServiceBound = false;
        }

        // The sensor is turned off whenever the screen stops and is turned on again by the state
        // methods on the next setup.
        if (psm != null) {
            psm.disableProximitySensor();
        }
    }


    @Override
    protected void onPause() {
        try {
            // Only a connected video call that is no longer ringing is hung up when the screen
            // leaves the foreground; audio calls and ringing calls keep going. Exceptions are
            // logged so super.onPause is still reached.
            if (callservice != null
                    && callservice.getClient() != null
                    && callservice.getClient().getCallStatus() != null
                    && callservice.getClient().isVideoEnabled()
                    && callservice.getClient().getCallStatus().isInCall()
                    && !callservice.getClient().getCallStatus().isCallRinging())
            {
                callservice.hangUpCall();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed hanging up call!", e);
        }

        super.onPause();
    }


    @Override
    public void onSendMsgButtonPressed() {

    }

    @Override
    public void onToggleCameraPressed() {
        if (callservice != null
                && callservice.getClient() != null
                && callservice.getClient().getRtcClient() != null)
        {
            callservice.getClient().getRtcClient().toggleCamera();
        }
    }

    @Override
    public void onAnswerButtonPressed() {
        // Requires a bound service, as callservice is assigned only in onServiceConnected.
        callservice.answerCall();
        setStateOngoingCall();
    }

    @Override
    public void onHangUpButtonPressed() {
        callservice.hangUpCall();
    }

    @Override
    public boolean onToggleSpeakerButtonPressed() {
        // Returns the new speakerphone state for the view's toggle.
        return SoundUtil.toggleSpeakerphone(this);
    }

    @Override
    public boolean onToggleMicButtonPressed() {
        if (callservice != null
                && callservice.getClient() != null)
        {
            // Returns the client's new mic state, or false when there is no client.
            return callservice.getClient().toggleMic();
        } else {
            return false;
        }
    }

    // Defines callbacks for service binding, passed to bindService()
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CallService.CallServiceBinder binder = (CallService.CallServiceBinder) service;
            callservice = binder.getService();
            callservice.setClientListener(CallClientActivity.this);
            callservice.setTimerListener(CallClientActivity.this);
            callServiceBound = true;
            Log.d(TAG, "onServiceConnected");

            // Setup runs 400 ms later through a new Handler created on the thread delivering this
            // callback.
            new Handler().postDelayed(CallClientActivity.this::completeServiceSetup, 400);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            callservice.setClientListener(null);
            callServiceBound = false;
            Log.d(TAG, "onServiceDisconnected");
        }
    };


    /**
     * Finishes the setup shortly after the CallService has been bound.
     */
    private void completeServiceSetup() {
        // Resumes from the client's counter so a reopened screen shows the elapsed time rather
        // than zero.
        if (callservice.getClient() != null) {
            callDurationInSec = callservice.getClient().getTimeCounterInSec();
        } else {
            callDurationInSec = 0;
        }

        // The video surface is attached before any state is shown; with the extra absent the call
        // counts as video.
        if (getIntent().getBooleanExtra(EXTRA_IS_VIDEO_CALL, true)) {
            if (callservice != null
                    && callservice.getClient() != null
                    && callservice.getClient().getRtcClient() != null)
            {
                callservice.getClient().getRtcClient().setViewForVideo(cvvVideoView);
            } else {
                Toast.makeText(this,
                        "App restart required! Call client not initialized properly!",
                        Toast.LENGTH_SHORT)
                        .show();
                Log.d(TAG, "onServiceConnected(), service not initialized properly!");
            }
        }
        Log.d(TAG, "onServiceConnected(); found cvvVideoView which wasn't null: " + (cvvVideoView != null));

        // 1: call ended
        if (callservice.getCurrentCallState() == 1) {
            // On state 1 with a make-call action not yet handled, a new outgoing call is placed
            // and the action is cleared so later setups and loadStateFromIntent do not repeat it.
            // Otherwise the ended screen shows the stored reason, or NO_ANSWER when no preference
            // was injected.
            if (!isCallStarted && ACTION_MAKE_CALL.equals(getIntent().getAction())) {
                callDurationInSec = 0;
                setStateOutgoingCall();
                callservice.makeCall(getIntent().getStringExtra(EXTRA_PHONE_NUMBER),
                        getIntent().getStringExtra(EXTRA_FULL_NAME),
                        getIntent().getBooleanExtra(EXTRA_IS_VIDEO_CALL, true));
                getIntent().setAction("");
                isCallStarted = true;
            } else {
                onTimeChange(callDurationInSec);
                setStateEndCall(reasonCode != null ? reasonCode.get() : CallResolution.Code.NO_ANSWER.name());
            }
        } else {
            // 5: ongoing call
            if (callservice.getCurrentCallState() == 5) {
                // For an ongoing call the hold label is restored before loadCallState redraws the
                // ongoing state.
                enableProximitySensorIfAudioCall();
                if (callservice.getClient() != null
                        && callservice.getClient().getCallStatus() != null)
                {
                    setOnHoldStatusText(callservice.getClient().getCallStatus().isOnHold());
                }
            }
            loadCallState(callservice.getCurrentCallState());
        }

        // Runs last so an answer or end action from the notification acts on the state just
        // loaded.
        loadStateFromIntent(getIntent());
    }


    @Override
    public void onCallStarted() {

    }


    @Override
    public void onCallRinging(CallUser caller) {
    }

    @Override
    public void onCallRingingAtRecipient() {

    }

    @Override
    public void onCallConnected(boolean isVideoEnabled) {
        // For a video call the orientation is switched to user-controlled first;
        // setScreenOrientation returns false in both branches, so processing continues to the
        // ongoing state.
        if (getIntent().getBooleanExtra(EXTRA_IS_VIDEO_CALL, true)
                && setScreenOrientation(true))
        {
            return;
        }

        enableProximitySensorIfAudioCall();
        // The view update is posted to the activity's handler rather than run inside the callback.
        handler.post(this::setStateOngoingCall);
    }


    @Override
    public void onCallHold(final boolean isOnHold) {
        handler.post(() -> setOnHoldStatusText(isOnHold));
    }


    @Override
    public void onCallEnded(final String reasonCode, String reasonText) {
        Log.d(TAG, "onCallEnded");
        handler.post(() -> setStateEndCall(reasonCode));
    }


    private void setOnHoldStatusText(boolean isOnHold) {
        // Leaving hold redraws the last known duration at once instead of waiting for the next
        // tick.
        isCallOnHold = isOnHold;
        if (isCallOnHold) {
            callClientView.setStatusText(getString(R.string.call_status_on_hold));
        } else {
            onTimeChange(callDurationInSec);
        }
    }


    @Override
    public void onTimeChange(int duration) {
        callDurationInSec = duration;
        if (!isCallOnHold) {
            callClientView.setStatusText(DateUtil.formatToHMS(duration));
        }
    }


    private void setStateIncomingCall() {
        Log.d(TAG, "setStateIncomingCall");
        loadSelectedUser();
        // Without call permissions the view shows a no-permissions state instead of the ringing
        // controls; with them, the notification is marked incoming and video defaults to true
        // while the service is unbound.
        if (!AppUtil.checkOrRequestCallPermissions(this, true)) {
            callClientView.setStateNoPermissions(this);
        } else {
            showInCallNotification(true);
            boolean isVideoCall = isVideoCall(true);
            callClientView.setStateIncomingCall(isVideoCall);
        }
    }


    private void setStateOutgoingCall() {
        Log.d(TAG, "setStateOutgoingCall");

        // Hardware volume keys control the voice-call stream for the rest of the call.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        enableProximitySensorIfAudioCall();
        loadSelectedUser();
        showInCallNotification(false);
        callClientView.setStateOutgoingCall();
    }


    private void setStateOngoingCall() {
        Log.d(TAG, "setStateOngoingCall");

        loadSelectedUser();
        if (!AppUtil.checkOrRequestCallPermissions(this, true)) {
            callClientView.setStateNoPermissions(this);
        } else {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            enableProximitySensorIfAudioCall();
            boolean isVideoCall = isVideoCall(false);
            // Speakerphone is on only for video calls without a wired headset; a video call with a
            // headset plugged in keeps it off, as does any audio call.
            SoundUtil.setSpeakerphone(this, isVideoCall && !SoundUtil.isWiredHeadsetOn(this));

            showInCallNotification(false);
            // The status starts as the connecting label until the first timer tick replaces it.
            callClientView.setStateOngoingCall(isVideoCall, isCallOnHold, getString(R.string.call_status_connecting));
        }
    }


    private void setStateEndCall(String reasonCode) {
        Log.d(TAG, "setStateEndCall");
        // Portrait is requested for the end screen; since setScreenOrientation returns false, the
        // method carries on.
        if (setScreenOrientation(false)) {
            return;
        }

        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        loadSelectedUser();

        cvvVideoView.setVisibility(View.INVISIBLE);
        SoundUtil.setSpeakerphone(this, false);
        dismissInCallNotification();
        // This path applies only to calls that were incoming and not ended on purpose.
        if (callservice.getClient() != null
                && !callservice.getClient().isEndedIntentionally()
                && !callservice.getClient().isOutgoingCall())
        {
            showMissedCallNotification();
        }
        callClientView.setStateEndCall(reasonCode, DateUtil.formatToHMS(callDurationInSec));

        // The end screen stays visible for one second before finishActivityRunnable runs.
        if (!isFinishing) {
            handler.postDelayed(finishActivityRunnable, 1000);
            isFinishing = true;
        }
    }


    /**
     * Starts from the intent extra with the given default and, once bound, replaces it with the
     * client's video flag; an unbound service keeps the extra's value, while a bound service with
     * no client yields false.
     */
    private boolean isVideoCall(boolean defaultValue) {
        boolean isVideoCall = getIntent().getBooleanExtra(EXTRA_IS_VIDEO_CALL, defaultValue);
        try {
            if (callServiceBound) {
                isVideoCall = callservice.getClient() != null
                        && callservice.getClient().isVideoEnabled();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed checking call type.", e);
        }
        return isVideoCall;
    }


    private final Runnable finishActivityRunnable = new Runnable() {
        @Override
        public void run() {
            SimpleUser callee = getCallee();
            // Feedback is offered when a known callee talked over 300 seconds and had no feedback
            // stored within a day. For example, 301 s with the last feedback 25 h ago opens
            // FeedbackActivity; otherwise a known callee goes to chat and an unknown one finishes.
            // The field is cleared on both known-callee paths.
            if (callee != null && callDurationInSec > 300 /* 5 min */
                    && shouldShowFeedback(getContext(), callee)) {
                CallClientActivity.this.callee = null;
                storeFeedbackTimestamp(CallClientActivity.this.getContext(), callee);
                FeedbackActivity.startActivity(CallClientActivity.this.getContext(), callee);
            } else {

                CallClientActivity.this.callee = null;
                if (callee != null) {
                    startChat(callee);
                } else {
                    finish();
                }
            }
        }
    };


    /**
     * Reads the per-user timestamp under key feedback_ plus the user id; a missing key reads as 0,
     * so a user never asked before qualifies, and exactly 24 hours since the last one also
     * qualifies because the test is >=.
     */
    public static boolean shouldShowFeedback(Context context, SimpleUser callee) {
        boolean show = false;
        SharedPreferences prefs = context.getSharedPreferences("feedback_prefs", Context.MODE_PRIVATE);
        long lastFeedback = prefs.getLong("feedback_" + callee.getId(), 0);

        long now = System.currentTimeMillis();
        long oneDayInMillis = 24 * 60 * 60 * 1000; // 24 hours

        show = now - lastFeedback >= oneDayInMillis;

        Log.d(TAG, "Feedback check result: " + show);

        return show;
    }


    public static void storeFeedbackTimestamp(Context context, SimpleUser callee) {
        SharedPreferences prefs = context.getSharedPreferences("feedback_prefs", Context.MODE_PRIVATE);
        // apply() writes asynchronously; the stored time is what shouldShowFeedback compares
        // against.
        prefs.edit().putLong("feedback_" + callee.getId(), System.currentTimeMillis()).apply();
    }


    private void showMissedCallNotification() {
    }


    private void enableProximitySensorIfAudioCall() {
        // The extra defaults to false here, so a missing extra counts as an audio call and the
        // sensor is turned on.
        if (!getIntent().getBooleanExtra(EXTRA_IS_VIDEO_CALL, false)
                && psm != null) {
            psm.enableProximitySensor();
        }
    }


    /**
     * Requests USER orientation for video and PORTRAIT otherwise, only when it differs from the
     * current request; the result is false in both branches.
     */
    public boolean setScreenOrientation(boolean isVideoCall) {
        Log.d(TAG, "getRequestedOrientation(): " + getRequestedOrientation());
        int orientation = isVideoCall
                ? ActivityInfo.SCREEN_ORIENTATION_USER
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        if (getRequestedOrientation() != orientation) {
            setRequestedOrientation(orientation);
            return false;
        }

        return false; // continue processing
    }


    private void loadCallState(int callState) {
        // Maps service call states: 3 and 4 show the outgoing screen, 2 the incoming screen, 5
        // ongoing and 1 ended; other values leave the screen unchanged.
        switch (callState) {
        case 3:
            // fall through
        case 4:
            setStateOutgoingCall();
            break;
        case 2:
            setStateIncomingCall();
            break;
        case 5:
            setStateOngoingCall();
            break;
        case 1:
            setStateEndCall(reasonCode.get());
            break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    private void loadSelectedUser() {
        // Looks the callee up only while none is cached; with no phone number extra the view is
        // populated with a null callee.
        if (callee == null) {
            String phoneNumber = getIntent().hasExtra(EXTRA_PHONE_NUMBER)
                    ? getIntent().getStringExtra(EXTRA_PHONE_NUMBER)
                    : null;

            if (phoneNumber != null) {
                loadUserByPhoneNumber(phoneNumber);
            }

            populateCallee();
        }
    }


    private void loadUserByPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) return;

        // Set before subscribing so the populateCallee call that follows in loadSelectedUser shows
        // a loading state while the lookup runs.
        isLoadingCallee = true;

        ((ApplicationEntryPoint) getApplication()).userController.getUserByPhoneNumber(phoneNumber)
                .subscribeWith(new DisposeOnCompleteObserver<User>() {
                    @Override
                    public void onNext(User user) {

                        // A null user leaves callee null, so the next loadSelectedUser call looks
                        // the number up again.
                        isLoadingCallee = false;

                        if (user != null) {
                            callee = new SimpleUser(user);
                        }
                        onCalleeLoaded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }


    private void onCalleeLoaded() {
        populateCallee();

        // A missing service or client is treated as an ended call.
        int callState = callservice != null && callservice.getClient() != null
                ? callservice.getClient().getCurrentCallState()
                : 1;

        // 1: call ended, 5: ongoing call
        if (callservice != null
                && callState != 1)
        {
            // An incoming notification is shown for any live state other than 5 on a call that is
            // not outgoing, for example state 2 on a received call.
            boolean isCallIncoming =
                    callState != 5
                    && !callservice.getClient().isOutgoingCall();
            showInCallNotification(isCallIncoming);
        }
    }


    private void populateCallee() {
        callClientView.populateCallee(callee, isLoadingCallee);
    }


    private void showInCallNotification(boolean isCallIncoming) {
        // Prefers the loaded callee's full name and falls back to the name extra, which
        // incoming-call intents do not set.
        notificationUtil.showInCallNotification(
                callee != null
                        ? callee.getFullName()
                        : getIntent().getStringExtra(EXTRA_FULL_NAME),
                getIntent().getStringExtra(EXTRA_PHONE_NUMBER),
                isCallIncoming,
                "ValmeRoCalls");
    }


    private void dismissInCallNotification() {
        notificationUtil.dismissInCallNotification();
    }


    private void loadStateFromIntent(Intent intent) {
        if (ACTION_ANSWER_CALL.equals(intent.getAction())) {
            // The video extra is overwritten from the client so later isVideoCall and sensor
            // checks match the answered call; the action is then set to incoming so the same
            // intent does not answer twice.
            getIntent().putExtra(EXTRA_IS_VIDEO_CALL, callservice.getClient() != null
                    && callservice.getClient().isVideoEnabled());
            callservice.answerCall();
            setStateOngoingCall();
            intent.setAction(ACTION_INCOMING_CALL);
        } else if (ACTION_END_CALL.equals(intent.getAction())) {
            callservice.hangUpCall();
            // After hanging up from the notification, chat opens only if the callee has already
            // been loaded.
            if (getCallee() != null) {
                startChat(getCallee());
            }
        }
    }


    private void startChat(SimpleUser callee) {
        ((ApplicationEntryPoint) getApplication()).setChatUser(callee.getUser());
        MainActivity.startActivityWithChatDetailedView(getContext());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents arrive here because of SINGLE_TOP; only the new intent's action is checked,
        // while extras are still read and written on the original getIntent().
        loadStateFromIntent(intent);
    }


    public SimpleUser getCallee() {
        return callee;
    }


    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public void onStatsChanged(Map<String, Map<String, String>> stats) {

    }
}
