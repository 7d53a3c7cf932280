/*
 * Covers both the requests this client sends and the events it receives; renaming a constant
 * changes the wire text.
 */
package com.elbefen.rtc.signal.type;

/**
 * Operation names of the signalling protocol. The constant names are the "op" strings on the wire.
 */
public enum Op {
    authenticate,
    ping,
    requestCall,
    acceptCall,
    declineCall,
    hangUpCall,
    rtcOffer,
    rtcAnswer,
    rtcIceCandidate,
    rtcCustom,
    contactUpdate,
    callAccepted,
    callEnded
}
