/*
 * Stand-in for org.webrtc.Camera1Enumerator of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

import android.content.Context;

/**
 * Lists two pretend cameras, one facing back and one facing front, so the video path of a call
 * runs; their capturers open no camera and produce no frames.
 */
public class Camera1Enumerator implements CameraEnumerator {

    private static final String BACK_CAMERA = "Camera 0, Facing back, Orientation 90";
    private static final String FRONT_CAMERA = "Camera 1, Facing front, Orientation 270";

    public Camera1Enumerator() {
        this(true);
    }

    /**
     * captureToTexture is ignored, as there are no frames in either mode.
     */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        // The same two names on any device, whereas the library lists the cameras the device
        // reports.
        return new String[]{BACK_CAMERA, FRONT_CAMERA};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT_CAMERA.equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return BACK_CAMERA.equals(deviceName);
    }

    /**
     * Returns null for a name that is not in getDeviceNames().
     */
    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (!FRONT_CAMERA.equals(deviceName) && !BACK_CAMERA.equals(deviceName)) {
            return null;
        }
        return new Capturer(deviceName);
    }

    private static final class Capturer implements CameraVideoCapturer {

        private volatile String deviceName;
        private volatile boolean capturing;

        Capturer(String deviceName) {
            this.deviceName = deviceName;
        }

        /**
         * The arguments are dropped, so capturerObserver never gets a frame, unlike with the
         * library.
         */
        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            capturing = true;
        }

        @Override
        public void stopCapture() {
            capturing = false;
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public void dispose() {
            capturing = false;
        }

        /**
         * Swaps between the two pretend cameras; the handler hears the result on the signalling
         * thread, as from the library's camera thread.
         */
        @Override
        public void switchCamera(CameraSwitchHandler switchEventsHandler) {
            deviceName = FRONT_CAMERA.equals(deviceName) ? BACK_CAMERA : FRONT_CAMERA;
            if (switchEventsHandler != null) {
                boolean front = FRONT_CAMERA.equals(deviceName);
                PeerConnectionFactory.SIGNALING_THREAD.execute(() -> switchEventsHandler.onCameraSwitchDone(front));
            }
        }

        @Override
        public String toString() {
            return "Capturer(" + deviceName + (capturing ? ", capturing" : "") + ")";
        }
    }
}
