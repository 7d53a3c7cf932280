/*
 * Stand-in for org.webrtc.EglBase of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * No EGL context is made; the context object only links the renderers and codec factories that
 * callers pass it to.
 */
public class EglBase {

    /**
     * Declares no methods, unlike the library's Context with getNativeEglContext.
     */
    public interface Context {
    }

    private final Context context = new Context() { };

    public static EglBase create() {
        return new EglBase();
    }

    private EglBase() {
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
