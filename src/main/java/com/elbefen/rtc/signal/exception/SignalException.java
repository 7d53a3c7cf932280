/*
 * Carries a signalling error as a Code plus optional free-text detail, with two prebuilt shared
 * instances for the not-connected and internal cases.
 */
package com.elbefen.rtc.signal.exception;

public class SignalException extends Exception {

    /**
     * Created once when the class loads and reused, so they never carry detail.
     */
    public static final SignalException NOT_CONNECTED = new SignalException(Code.E_NOT_CONNECTED);
    public static final SignalException INTERNAL = new SignalException(Code.E_INTERNAL);

    public enum Code {
        E_NOT_CONNECTED,
        E_INTERNAL,
        E_INVALID_JSON,
        E_UNRECOGNIZED_OP,
        E_INVALID_PARAMETER_VALUE,
        E_INVALID_REQUEST,
        E_NOT_AUTHENTICATED,
        E_INVALID_CREDENTIALS,
        E_ALREADY_AUTHENTICATED,
        E_USER_UNAVAILABLE,
        E_CALL_ALREADY_EXISTS,
        E_CALL_NOT_FOUND,
        E_CALL_ALREADY_ACCEPTED,
        E_CALL_NOT_ACCEPTED,
        E_CALL_PENDING
    }

    private final Code code;
    private final String detail;

    /**
     * Detail stays null, which gives the short toString form.
     */
    public SignalException(Code code) {
        this(code, null);
    }

    public SignalException(Code code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public Code getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        // A null or empty detail gives the short form; for example code E_CALL_NOT_FOUND with
        // detail "" prints as "[SignalException | code: E_CALL_NOT_FOUND]".
        if (getDetail() != null && !getDetail().isEmpty()) {
            return "[SignalException | code: " + getCode() + ", detail: " + getDetail() + "]";
        } else {
            return "[SignalException | code: " + getCode() + "]";
        }
    }

}
