/*
 * Stand-in for org.webrtc.CameraVideoCapturer of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * CameraEventsHandler is empty here; the library's declares onCameraError, onCameraOpening and
 * others.
 */
public interface CameraVideoCapturer extends VideoCapturer {

    /**
     * Camera events. The stand-in camera never fails or opens, so it reports none.
     */
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
