/*
 * A WebRTC surface renderer that clears its image whenever its surface is created or changes size,
 * so an old frame is not shown. The local flag only chooses the log text.
 */
package com.elbefen.callclientcommon.view;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import org.webrtc.SurfaceViewRenderer;

class CallSurfaceViewRenderer extends SurfaceViewRenderer {
    private static final String TAG = CallSurfaceViewRenderer.class.getSimpleName();

    private final boolean local;

    public CallSurfaceViewRenderer(Context context, boolean local) {
        super(context);
        this.local = local;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The superclass handles the new surface first, and the clear follows.
        super.surfaceCreated(surfaceHolder);
        Log.d(TAG, local ? "Local surface created. Clear image." : "Remote surface created. Clear image.");
        clearImage();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        super.surfaceChanged(surfaceHolder, format, width, height);
        Log.d(TAG, local ? "Local surface changed. Clear image." : "Remote surface changed. Clear image.");
        clearImage();
    }
}
