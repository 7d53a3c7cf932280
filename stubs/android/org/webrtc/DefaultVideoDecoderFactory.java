/*
 * Stand-in for org.webrtc.DefaultVideoDecoderFactory of the WebRTC Android library (org.webrtc). No JVM build of that library is
 * served, so this plain class lets the call code compile and run on the JVM (Robolectric).
 * It does no media: no audio or video is captured, encoded, sent or rendered.
 */
package org.webrtc;

/**
 * Nothing is decoded; the factory only exists to be handed to PeerConnectionFactory.Builder.
 */
public class DefaultVideoDecoderFactory {

    /**
     * eglContext is dropped; the library's hardware decoders share it.
     */
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
