/*
 * Hosts the call screen: it inflates a full or compact call layout as its only child, binds the
 * callee info, status text and call buttons, and forwards button taps to a CallClientViewListener.
 * The owner drives it through the setState methods, which set button visibility and status text;
 * an ongoing video call swaps in the compact layout through loadCompactView, which rebinds every
 * view field and click listener. The speaker and mic icons are TransitionDrawables whose second
 * layer is shown for speakerphone on and mic muted. The callee picture is built as a pending
 * Picasso request and bound to the image view only once onMeasure has given that view a height.
 */
package ee.valmero.ui.callclient;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbefen.callclientcommon.util.SoundUtil;
import com.elbefen.rtc.signal.type.CallResolution;
import com.squareup.picasso.RequestCreator;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.api.EndpointPicasso;
import ee.valmero.model.SimpleUser;
import ee.valmero.ui.animations.OnAnimationEndListener;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.StringUtil;

public class CallClientView extends LinearLayout {

    private static final String TAG = "CallClientActivity";
    /**
     * Duration in milliseconds of the speaker and mic icon cross-fades; the camera icon flip uses
     * its own 1000 ms.
     */
    private static final int ANIMATION_DURATION = 250;

    /**
     * Kept, together with attrs, so loadCompactView can inflate a new layout after construction;
     * loadCompactView only attaches the new layout when both are non-null.
     */
    private Context context;
    private AttributeSet attrs;
    /**
     * The inflated layout currently attached, replaced on each swap between the compact and full
     * layouts.
     */
    private View view;
    private CallClientViewListener listener;
    /**
     * Built once from the XML attributes and reused for every inflated layout, because inflating
     * with a null root gives the layout no params of its own.
     */
    private ViewGroup.LayoutParams viewParams;
    protected EndpointPicasso picasso;
    /**
     * Picasso request waiting for a known image size; loadPicture sets it and binding clears it,
     * so each request is bound at most once.
     */
    private RequestCreator request;

    /**
     * Measured height of ivCallee, 0 until the first onMeasure; the picture is resized to a square
     * with this side.
     */
    private int calleeViewHeight;
    /**
     * Starts true and flips on each toggle tap that is not blocked by a running animation; it
     * picks the rotation direction of the camera icon.
     */
    private boolean isFrontCameraSelected = true;
    /**
     * Set while the flip animation runs, so taps during it don't start a second rotation.
     */
    private boolean isToggleCameraAnimationRunning;
    /**
     * Starts false, which matches the full layout inflated by the constructor.
     */
    private boolean isCompactView;
    /**
     * Last callee passed to populateCallee, kept so the name and picture can be reapplied after a
     * layout swap.
     */
    private SimpleUser callee;

    /**
     * Receives button taps; the two toggle methods return a boolean that picks the direction of
     * the icon transition.
     */
    public interface CallClientViewListener {
        boolean onToggleSpeakerButtonPressed();
        boolean onToggleMicButtonPressed();
        void onToggleCameraPressed();
        void onAnswerButtonPressed();
        void onHangUpButtonPressed();
        void onSendMsgButtonPressed();
    }

    // id views
    protected LinearLayout btnToggleCamera;
    protected LinearLayout btnSpeaker;
    protected LinearLayout btnMuteMic;
    protected LinearLayout btnSettings;
    protected LinearLayout llHangUp;
    protected LinearLayout llAnswer;
    protected LinearLayout llSendMsg;
    protected LinearLayout llCalleeInfo;
    protected TextView tvCallee;
    protected TextView tvStatus;
    protected ImageView ivSpeaker;
    protected ImageView ivMic;
    protected ImageView ivCallee;
    protected ImageView ivCamera;

    /**
     * Inflates the full layout, attaches it as the only child, and binds the view fields and click
     * listeners, so the fields are set before any setState call.
     */
    public CallClientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;

        picasso = getApplicationContext(context).endpointPicasso;
        this.view = inflate(context, R.layout.callclient_view, null);
        viewParams = new ViewGroup.LayoutParams(context, attrs);
        view.setLayoutParams(viewParams);
        addView(view);
        bindViews(view);
        bindButtonListeners();
    }

    /**
     * Throws ClassCastException when the application object is not an ApplicationEntryPoint.
     */
    private ApplicationEntryPoint getApplicationContext(final Context context) {
        return (ApplicationEntryPoint) context.getApplicationContext();
    }

    /**
     * Must be set before any button is tapped, because the click handlers call the listener
     * without a null check and a tap with no listener throws NullPointerException.
     */
    public void setListener(CallClientViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Selecting the name view lets a marquee ellipsize scroll a long name, if the layout
        // enables one.
        tvCallee.setSelected(true);

        // A duration of 0 jumps the mic icon straight to its second layer, so an already muted
        // microphone shows correctly from the start.
        if (SoundUtil.isMicrophoneMute(context)) {
            ((TransitionDrawable) ivMic.getDrawable()).startTransition(0);
        }
    }

    /**
     * Called for every inflated layout, so the fields always refer to the views currently
     * attached.
     */
    private void bindViews(View view) {
        llCalleeInfo = view.findViewById(R.id.llCalleeInfo);
        ivCallee = view.findViewById(R.id.ivCallee);
        tvCallee = view.findViewById(R.id.tvCallee);
        tvStatus = view.findViewById(R.id.tvStatus);
        llSendMsg = view.findViewById(R.id.llSendMsg);
        btnSettings = view.findViewById(R.id.btnSettings);
        btnToggleCamera = view.findViewById(R.id.btnToggleCamera);
        btnSpeaker = view.findViewById(R.id.btnSpeaker);
        btnMuteMic = view.findViewById(R.id.btnMuteMic);
        ivSpeaker = view.findViewById(R.id.ivSpeaker);
        ivMic = view.findViewById(R.id.ivMic);
        ivCamera = view.findViewById(R.id.ivCamera);

        llAnswer = view.findViewById(R.id.llAnswer);
        llHangUp = view.findViewById(R.id.llHangUp);
    }

    /**
     * Listeners attach only to the current views, so each newly inflated layout needs this call
     * again.
     */
    private void bindButtonListeners() {
        llSendMsg.setOnClickListener(v -> onSendMsg());
        btnToggleCamera.setOnClickListener(v -> onToggleCamera());
        llAnswer.setOnClickListener(v -> onAnswer());
        llHangUp.setOnClickListener(v -> {
            Log.d(TAG, "Hang up call!");
            onHangUp();
        });
        btnSpeaker.setOnClickListener(v -> onToggleSpeaker());
        btnMuteMic.setOnClickListener(v -> onMuteMic());
    }

    // region call control methods

    protected void onSendMsg() {
        listener.onSendMsgButtonPressed();
    }

    protected void onToggleCamera() {
        // The listener hears about every tap, including one that arrives mid-animation; only the
        // icon flip is skipped in that case.
        listener.onToggleCameraPressed();

        if (isToggleCameraAnimationRunning) {
            return;
        }

        isFrontCameraSelected = !isFrontCameraSelected;

        isToggleCameraAnimationRunning = true;
        // Switching to the back camera turns the icon around Y from 0 to 180 degrees, and
        // switching back turns it from 180 to 0, over one second.
        float[] values = isFrontCameraSelected ? new float[]{180f, 0f} : new float[]{0f, 180f};
        Animator anim = ObjectAnimator.ofFloat(ivCamera, "rotationY", values);
        anim.setDuration(1000);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Clears the guard when the animation ends, so the next tap can flip the icon again.
        anim.addListener(new OnAnimationEndListener(() -> isToggleCameraAnimationRunning = false));
        anim.start();
    }

    protected void onAnswer() {
        listener.onAnswerButtonPressed();
    }

    protected void onHangUp() {
        listener.onHangUpButtonPressed();
    }

    protected void onToggleSpeaker() {
        // A true result moves the speaker icon to its second layer and false plays it back;
        // reverseTransition runs from whatever layer is showing.
        if (listener.onToggleSpeakerButtonPressed()) {
            ((TransitionDrawable) ivSpeaker.getDrawable()).startTransition(ANIMATION_DURATION);
        } else {
            ((TransitionDrawable) ivSpeaker.getDrawable()).reverseTransition(ANIMATION_DURATION);
        }
    }

    protected void onMuteMic() {
        // The sense is opposite to the speaker: a false result moves the mic icon to its second
        // layer, the layer shown when the system mic is muted, and true plays it back.
        if (!listener.onToggleMicButtonPressed()) {
            ((TransitionDrawable) ivMic.getDrawable()).startTransition(ANIMATION_DURATION);
        } else {
            ((TransitionDrawable) ivMic.getDrawable()).reverseTransition(ANIMATION_DURATION);
        }
    }

    // endregion

    // region set states

    public void setStateIncomingCall(boolean isVideoCall) {
        // Hides the camera, speaker and mic buttons; the status string receives "video" or "audio"
        // as its format argument.
        setMuteButtonsVisible();
        String type = isVideoCall ? "video" : "audio";
        tvStatus.setText(context.getString(R.string.call_title_incoming_call, type));
    }

    public void setStateOutgoingCall() {
        setMuteButtonsVisible();
        llAnswer.setVisibility(GONE);
        llSendMsg.setVisibility(GONE);
        tvStatus.setText(getString(R.string.call_title_outgoing_call));
    }

    /**
     * Hides every call control and makes the settings button the only action: it opens the app
     * settings and then finishes the given activity.
     */
    public void setStateNoPermissions(Activity activity) {
        tvStatus.setText(getString(R.string.permissions_required));
        llHangUp.setVisibility(GONE);
        llSendMsg.setVisibility(GONE);
        llAnswer.setVisibility(GONE);
        btnSpeaker.setVisibility(GONE);
        btnMuteMic.setVisibility(GONE);
        btnToggleCamera.setVisibility(GONE);
        btnSettings.setOnClickListener(v -> {
            AppUtil.openAppSettings(getContext());
            activity.finish();
        });
        btnSettings.setVisibility(VISIBLE);
    }

    /**
     * A video call switches to the compact layout and hides the callee block with INVISIBLE, which
     * keeps its space; an audio call keeps the current layout.
     */
    public void setStateOngoingCall(boolean isVideoCall, boolean isCallOnHold, String callDurationString) {

        if (isVideoCall) {
            loadCompactView(true);
            llCalleeInfo.setVisibility(View.INVISIBLE);
        }

        // Shows the speaker icon's second layer at once when speakerphone is already on; otherwise
        // the icon is left as it is.
        if (SoundUtil.isSpeakerPhoneOn(context)) {
            ((TransitionDrawable) ivSpeaker.getDrawable()).startTransition(0);
        }
        // While the call is on hold, the on-hold text replaces the duration string.
        tvStatus.setText(isCallOnHold
                ? getString(R.string.call_status_on_hold)
                : callDurationString);
        llSendMsg.setVisibility(GONE);
        // Shows the speaker and mic buttons, and the camera toggle only for a video call.
        setMuteButtonsVisible(true, isVideoCall);
        llAnswer.setVisibility(GONE);
    }

    public void setStateEndCall(String statusCode, String durationText) {
        // Returns to the full layout; because the swap rebinds the views, the fields below refer
        // to the full layout's views.
        loadCompactView(false);

        String title = getString(R.string.call_title_end_call);

        if (CallResolution.Code.USER_UNAVAILABLE.name().equals(statusCode)) {
            title = getString(R.string.call_title_user_unavailable);
        }

        // The duration goes on a new line only for status "200" or HUNG_UP: HUNG_UP with "01:23"
        // passes "\n01:23" as the second argument, while USER_UNAVAILABLE passes an empty string
        // next to its own title.
        tvStatus.setText(getContext().getString(R.string.call_end_reason, title,
                "200".equals(statusCode) || CallResolution.Code.HUNG_UP.name().equals(statusCode)
                        ? "\n" + durationText
                        : ""));
        llCalleeInfo.setVisibility(VISIBLE);
        setMuteButtonsVisible();
        llSendMsg.setVisibility(GONE);
        llAnswer.setVisibility(GONE);

        enableCallButtons();
    }

    private void enableCallButtons() {
        // Disables the hang-up and answer containers and the first child of each, so neither can
        // be pressed after the call has ended.
        llHangUp.setEnabled(false);
        llHangUp.getChildAt(0).setEnabled(false);
        llAnswer.setEnabled(false);
        llAnswer.getChildAt(0).setEnabled(false);
    }

    // endregion

    // region helpers

    private void setMuteButtonsVisible() {
        // With isOngoing false, all three buttons become GONE whatever the second flag is.
        setMuteButtonsVisible(false, true);
    }

    private void setMuteButtonsVisible(boolean isOngoing, boolean isVideoCall) {
        // For example, (true, false) shows the speaker and mic buttons and hides the camera
        // toggle, while (true, true) shows all three.
        int visibility = isOngoing ? VISIBLE : GONE;
        btnToggleCamera.setVisibility(isVideoCall ? visibility : GONE);
        btnSpeaker.setVisibility(visibility);
        btnMuteMic.setVisibility(visibility);
    }

    /**
     * Reapplies the stored callee after a layout swap and does nothing when no callee is stored.
     */
    private void populateCallee() {
        if (null != callee) {
            tvCallee.setText(callee.getFullName());
            loadPicture(callee);
        }
    }

    public void populateCallee(final SimpleUser contact, final boolean isClosed) {

        // Stored even when null; a later layout swap then leaves the new layout's name and picture
        // untouched.
        callee = contact;
    	
        String fullName;
    	// Without a contact, the name is empty when isClosed is true and the anonymous text
    	// otherwise.
    	if (null != contact) {
    		fullName = contact.getFullName();
    	} else {
    		fullName = isClosed ? "" : getString(R.string.notification_anonymous_relative);
    	}
    	
        tvCallee.setText(fullName);

        if (null != contact) {
            loadPicture(contact);
        }
    }

    private void loadPicture(final SimpleUser contact) {
        String pictureUrl = contact.getFileUrl();

        // A file URL comes first; otherwise a picture UUID builds the URL as the user controller's
        // base URL + "/rest/image/USER/" + uuid. With neither, no new request is made.
        if (StringUtil.isNotNull(pictureUrl)) {
            EndpointPicasso.PicturePath picturePath = new EndpointPicasso.PicturePath(pictureUrl, true);
            request = picasso.load(picturePath);
        } else {
            if (null != contact.getPictureUuid()) {
                ApplicationEntryPoint app = getApplicationContext(getContext());
                if (null != app) {
                    pictureUrl = app.getUserController().getBaseUrl() + "/rest/image/USER/" + contact.getPictureUuid();
                    EndpointPicasso.PicturePath picturePath = new EndpointPicasso.PicturePath(pictureUrl, false);
                    request = picasso.load(picturePath);
                }
            }
        }
        // Before the first measure the request is kept, and onMeasure binds it.
        if (calleeViewHeight > 0) {
            bindPictureRequestToViewIfOngoing();
        }
    }

    private void bindPictureRequestToViewIfOngoing() {
        if (null != request) {
            // Resizes to a square of the measured height and centre-crops it, showing the
            // placeholder while loading and on error; a height of 240 px fetches the image at
            // 240×240.
            request.resize(calleeViewHeight, calleeViewHeight)
                    .centerCrop()
                    .placeholder(R.drawable.profile_placeholder)
                    .error(R.drawable.profile_placeholder)
                    .into(ivCallee);
            // Cleared so later measure passes don't bind the same request again.
            request = null;
        }
    }

    private void loadCompactView(final boolean compact) {

        // Does nothing when the requested layout is already showing, so repeated ongoing-call
        // updates don't inflate it again.
        if (isCompactView == compact) {
            return;
        }

        isCompactView = compact;

        // The old layout is removed before the new one is inflated.
        removeView(view);
        view = inflate(context, compact ? R.layout.callclient_view_compact : R.layout.callclient_view, null);
        if (view == null || context == null || attrs == null) {
            Log.e(TAG, "Couldn't replace view cause received view was null");
        } else {
            view.setLayoutParams(viewParams);
            addView(view);
            bindViews(view);
            bindButtonListeners();
            // The new layout's mic icon starts on its first layer, so the muted state has to be
            // applied again.
            if (SoundUtil.isMicrophoneMute(context)) {
                ((TransitionDrawable) ivMic.getDrawable()).startTransition(0);
            }
        }

        // Builds a new request for the new ivCallee, which binds at once if a height has already
        // been measured.
        populateCallee(); // to relocate picasso request
    }

    // endregion

    // region lifecycle

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure pass records the image height and binds any pending picture request.
        calleeViewHeight = ivCallee.getMeasuredHeight();
        bindPictureRequestToViewIfOngoing();
    }

    // endregion

    // region getters/setters

    private String getString(int id) {
        return context.getString(id);
    }

    public void setStatusText(String text) {
        tvStatus.setText(text);
    }

    // endregion

}
