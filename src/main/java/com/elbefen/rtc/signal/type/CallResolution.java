/*
 * An immutable pair of an end code and a description, handed to CallStatusListener.onCallEnd.
 */
package com.elbefen.rtc.signal.type;

/**
 * How a call ended: a code, read from the callEnded event by name, and a free text description.
 */
public class CallResolution {

    /**
     * Reading uses the constant names, so renaming one changes which wire text it matches.
     */
    public enum Code {
        HUNG_UP,
        DECLINED,
        NO_ANSWER,
        USER_UNAVAILABLE
    }

    private final Code code;
    private final String description;

    public CallResolution(Code code, String description) {
        this.code = code;
        this.description = description;
    }

    public Code getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
