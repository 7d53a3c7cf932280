/*
 * Builds and owns the call's video views: a ConstraintLayout with a full-size remote renderer, a
 * signal icon and name at its top start, and a small local preview at its top end with its own
 * signal icon. Both renderers draw from one shared EGL context. Construction builds the tree and
 * attaches it to the given container; setContainer moves it between containers, showVideoView
 * reveals it, and clear releases the renderers. Two flags make the listener's onEglContextReady
 * fire once the views are built and showVideoView has been called, in either order.
 */
package com.elbefen.callclientcommon.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.elbefen.avtest.OutlineTextView;
import com.elbefen.callclientcommon.R;
import com.elbefen.callclientcommon.rtc.RtcSettings;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

public class CallVideoView {
    private static final String TAG = CallVideoView.class.getSimpleName();
    private final Context ctx;
    /**
     * Becomes true in showVideoView and false again when setContainer reattaches the layout.
     */
    private boolean isEglVisible;
    private boolean isEglContextReady;
    /**
     * Marks an onEglContextReady request that showVideoView made before the renderers were ready,
     * so initVideoView can deliver it.
     */
    private boolean loadEglContext;
    private VideoViewListener listener;
    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private ImageView remoteSignal;
    private ImageView localSignal;
    private OutlineTextView remoteName;
    private ConstraintLayout renderLayout;
    private ViewGroup videoView;
    /**
     * Both renderers are initialised from this base's context.
     */
    private final EglBase eglBase;

    public void onPause() {
    }

    public interface VideoViewListener {
        void onEglContextReady();
    }

    /**
     * videoView must be non-null here, because initVideoView adds the layout to it.
     */
    public CallVideoView(Context ctx, ViewGroup videoView, EglBase eglBase) {
        this.isEglVisible = false;
        this.isEglContextReady = false;
        this.loadEglContext = false;
        this.ctx = ctx;
        this.videoView = videoView;
        this.eglBase = eglBase;
        initVideoView();
    }

    public void setListener(VideoViewListener listener) {
        this.listener = listener;
    }

    public void setContainer(ViewGroup container, boolean reset) {
        // A null container detaches: the old container is emptied and dropped, while the renderers
        // stay alive for a later container.
        if (container == null && videoView != null) {
            videoView.removeAllViews();
            videoView = null;
            return;
        }
        videoView = container;

        if (videoView == null) {
            return;
        }

        // The renderers stay hidden until showVideoView runs again.
        localRender.setVisibility(View.INVISIBLE);
        remoteRender.setVisibility(View.INVISIBLE);
        isEglVisible = false;

        videoView.removeAllViews();
        // A view can have only one parent, so the layout is removed from its old container first;
        // otherwise addView would throw.
        if (renderLayout != null && renderLayout.getParent() != null) {
            ((ViewGroup) renderLayout.getParent()).removeView(renderLayout);
        }
        videoView.addView(renderLayout);
    }

    private void updateVideoView() {
        Log.d(TAG, "updateVideoView()");

        remoteRender.setScalingType(RtcSettings.REMOTE_SCALING_TYPE);
        remoteRender.setMirror(false);

        localRender.setScalingType(RtcSettings.LOCAL_SCALING_TYPE);
        // The remote video is drawn as received, while the local preview is mirrored.
        localRender.setMirror(true);

        localRender.requestLayout();
        remoteRender.requestLayout();
    }

    public void initVideoView() {

        Log.d(TAG, "initVideoView");

        /*** RenderLayout ****/
        renderLayout = new ConstraintLayout(ctx.getApplicationContext());
        renderLayout.setId(View.generateViewId());
        renderLayout.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));

        /*** Remote Surface ***/
        remoteRender = new CallSurfaceViewRenderer(ctx.getApplicationContext(), false);
        remoteRender.setId(View.generateViewId());

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // The remote renderer fills the whole layout and is added first, before the overlays.
        renderLayout.addView(remoteRender, params);

        /*** RemoteSignal ***/
        remoteSignal = new ImageView(ctx.getApplicationContext());
        remoteSignal.setId(View.generateViewId());
        remoteSignal.setImageResource(R.drawable.signal_0);
        params = new ConstraintLayout.LayoutParams(dp2px(24), dp2px(24));
        params.setMargins(dp2px(10), dp2px(5), 0, 0);
        renderLayout.addView(remoteSignal, params);

        ConstraintSet set = new ConstraintSet();
        // Each ConstraintSet clones the layout after the new child has been added, links that
        // child and applies the result.
        set.clone(renderLayout);
        set.connect(remoteSignal.getId(), ConstraintSet.START, renderLayout.getId(), ConstraintSet.START);
        set.connect(remoteSignal.getId(), ConstraintSet.TOP, renderLayout.getId(), ConstraintSet.TOP);
        set.applyTo(renderLayout);

        /*** RemoteName: ***/
        remoteName = new OutlineTextView(ctx.getApplicationContext());
        remoteName.setId(View.generateViewId());
        remoteName.setPadding(dp2px(5), 0, 0, 0);
        remoteName.setTextColor(Color.WHITE);
        remoteName.setShadowLayer(3, 0, 0, Color.BLACK);

        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        renderLayout.addView(remoteName, params);

        set = new ConstraintSet();
        set.clone(renderLayout);
        // Places the name at the end of the remote signal icon; linking both top and bottom
        // centres it vertically on the icon.
        set.connect(remoteName.getId(), ConstraintSet.START, remoteSignal.getId(), ConstraintSet.END);
        set.connect(remoteName.getId(), ConstraintSet.TOP, remoteSignal.getId(), ConstraintSet.TOP);
        set.connect(remoteName.getId(), ConstraintSet.BOTTOM, remoteSignal.getId(), ConstraintSet.BOTTOM);
        set.applyTo(renderLayout);

        /*** LocalSurface ***/
        localRender = new CallSurfaceViewRenderer(ctx.getApplicationContext(), true);
        localRender.setId(View.generateViewId());

        // Zero width and height mean match constraints, so the preview takes 20 percent of the
        // layout each way: on a 1080 by 1920 layout that is 216 by 384 pixels, with margins kept
        // apart.
        params = new ConstraintLayout.LayoutParams(0, 0);
        params.setMargins(dp2px(10), dp2px(10), dp2px(10), dp2px(10));
        params.matchConstraintPercentWidth = 0.2f;
        params.matchConstraintPercentHeight = 0.2f;
        renderLayout.addView(localRender, params);

        set = new ConstraintSet();
        set.clone(renderLayout);
        set.connect(localRender.getId(), ConstraintSet.END, renderLayout.getId(), ConstraintSet.END);
        set.connect(localRender.getId(), ConstraintSet.TOP, renderLayout.getId(), ConstraintSet.TOP);
        set.applyTo(renderLayout);

        /*** LocalSignal ***/
        localSignal = new ImageView(ctx.getApplicationContext());
        localSignal.setId(View.generateViewId());
        localSignal.setImageResource(R.drawable.signal_0);
        params = new ConstraintLayout.LayoutParams(dp2px(12), dp2px(12));
        params.setMargins(dp2px(2), dp2px(2), 0, 0);
        renderLayout.addView(localSignal, params);

        set = new ConstraintSet();
        set.clone(renderLayout);
        set.connect(localSignal.getId(), ConstraintSet.START, localRender.getId(), ConstraintSet.START);
        // Pins the small signal icon to the top start corner of the local preview.
        set.connect(localSignal.getId(), ConstraintSet.TOP, localRender.getId(), ConstraintSet.TOP);
        set.applyTo(renderLayout);

        /***Init RtcSurface and add it to videoView***/
        remoteRender.init(eglBase.getEglBaseContext(), null);
        localRender.init(eglBase.getEglBaseContext(), null);

        remoteRender.setEnableHardwareScaler(true);
        localRender.setEnableHardwareScaler(true);

        // Puts the local preview's surface above the remote surface, which would otherwise be able
        // to cover it.
        localRender.setZOrderMediaOverlay(true);

        videoView.addView(renderLayout);

        updateVideoView();

        // Readiness is set only once the layout is attached. Because the constructor calls this
        // method before any listener can be set, the pending branch below fires only on a later
        // call.
        isEglContextReady = true;
        Log.d(TAG, "isEglContextReady = true (onEglContextReady)");

        if (loadEglContext && listener != null) {
            listener.onEglContextReady();
        }
    }

    private int dp2px(int dp) {
        // At density 2.0, dp2px(24) gives 48; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, ctx.getResources().getDisplayMetrics());
    }

    public void updateSignalIcons(final long kbpsSent, final long kbpsReceived) {
        // Posted to the main looper because views may only be changed on the UI thread, and the
        // rates may arrive from another thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            Log.d(TAG, "kbpsSent: " + kbpsSent + ", kbpsReceived: " + kbpsReceived);
            // Below 300 kbps shows signal_1, 300 to 499 shows signal_2, and 500 or more shows
            // signal_3; for example, 450 kbps received gives signal_2.
            remoteSignal.setImageResource(kbpsReceived < 300 ? R.drawable.signal_1 : kbpsReceived < 500 ? R.drawable.signal_2 : R.drawable.signal_3);
            localSignal.setImageResource(kbpsSent < 300 ? R.drawable.signal_1 : kbpsSent < 500 ? R.drawable.signal_2 : R.drawable.signal_3);
        });
    }

    public void showVideoView(String remoteUserName) {
        localRender.setVisibility(View.VISIBLE);
        localRender.clearImage();
        remoteRender.setVisibility(View.VISIBLE);
        remoteRender.clearImage();

        remoteName.setText(remoteUserName);

        isEglVisible = true;
        // If the renderers are ready, the listener fires now and any pending request is cleared;
        // otherwise the request waits for initVideoView.
        if (isEglContextReady && listener != null) {
            listener.onEglContextReady();
            loadEglContext = false;
        } else {
            loadEglContext = true;
        }
    }

    public void clear() {
        Log.d(TAG, "VideoView: clear");

        if (localRender != null) {
            // Each renderer is released and nulled, so the renderer getters return null
            // afterwards; renderLayout itself is kept.
            localRender.release();
            localRender = null;
        }
        if (remoteRender != null) {
            remoteRender.release();
            remoteRender = null;
        }
        if (videoView != null) {
            videoView.removeAllViews();
        }

        videoView = null;
    }

    public void setInvisible(boolean invisible) {
        Log.d(TAG, "setInvisible: " + invisible);
        // Needs an attached container, since clear and setContainer(null) leave videoView null.
        videoView.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public Context getContext() {
        return ctx;
    }

    public boolean isEglVisible() {
        return isEglVisible;
    }

    protected VideoViewListener getListener() {
        return listener;
    }

    public SurfaceViewRenderer getLocalRenderer() {
        return localRender;
    }

    public SurfaceViewRenderer getRemoteRenderer() {
        return remoteRender;
    }
}
