/*
 * Maps how a call ended to what each side is shown and to whether the call ever connected. The end
 * is given as one text key that joins a result code and a reason. Each constant builds its key
 * once in the constructor. isNoCallEstablished and getDisplayCode scan every constant for an
 * exact, case-sensitive match on that key. An unknown or null key gives false and null
 * respectively.
 */
package ee.valmero.model.enums;

import com.elbefen.rtc.signal.type.CallResolution;

public enum CallEndCode {
	HUNG_UP_NORMAL_CLEARING(CallResolution.Code.HUNG_UP.name(), "NORMAL_CLEARING",
			CallUserDisplayedCode.CALL_ENDED, CallUserDisplayedCode.CALL_ENDED, false),
	HUNG_UP_PROGRESS_TIMEOUT(CallResolution.Code.HUNG_UP.name(), "PROGRESS_TIMEOUT",
			CallUserDisplayedCode.CALL_ENDED, CallUserDisplayedCode.CALL_ENDED, false),
	HUNG_UP_CONNECTION_LOST(CallResolution.Code.HUNG_UP.name(), "CONNECTION_LOST",
			CallUserDisplayedCode.CALL_ENDED, CallUserDisplayedCode.CALL_ENDED, false),
	HUNG_UP_ORIGINATOR_CANCEL(CallResolution.Code.HUNG_UP.name(), "ORIGINATOR_CANCEL",
			CallUserDisplayedCode.NO_ANSWER, CallUserDisplayedCode.MISSED_CALL, true),
	DECLINED_NORMAL_CLEARING(CallResolution.Code.DECLINED.name(), "NORMAL_CLEARING", CallUserDisplayedCode.BUSY,
			CallUserDisplayedCode.CALL_ENDED, true),
	DECLINED_PROGRESS_TIMEOUT(CallResolution.Code.DECLINED.name(), "PROGRESS_TIMEOUT",
			CallUserDisplayedCode.CALL_ENDED, CallUserDisplayedCode.CALL_ENDED, true),
	NO_ANSWER_UNAVAILABLE(CallResolution.Code.NO_ANSWER.name(), "UNAVAILABLE", CallUserDisplayedCode.NO_ANSWER,
			CallUserDisplayedCode.MISSED_CALL, true),
	/**
	 * The reason is the literal text null, giving the key NO_ANSWER-null; String.format also
	 * writes a null reason as null, so a key built the same way from a null reason matches this
	 * constant.
	 */
	NO_ANSWER_null(CallResolution.Code.NO_ANSWER.name(), "null", CallUserDisplayedCode.NO_ANSWER,
			CallUserDisplayedCode.MISSED_CALL, true);

	private static final String FULL_CODE_FORMAT = "%s-%s";

	private final CallUserDisplayedCode incomingDisplayCode;
	private final CallUserDisplayedCode outgoingDisplayCode;
	private final String fullCode;

	/**
	 * With this code we have no talking to the other party.
	 */
	private final boolean isNoCallEstablishedCode;

	CallEndCode(String code, String reason, CallUserDisplayedCode incomingDisplayCode,
				CallUserDisplayedCode outgoingDisplayCode, boolean isNoCallEstablishedCode) {
		this.incomingDisplayCode = incomingDisplayCode;
		this.outgoingDisplayCode = outgoingDisplayCode;
		// Joins code and reason with a hyphen; for example, HUNG_UP_NORMAL_CLEARING gets the key
		// HUNG_UP-NORMAL_CLEARING.
		this.fullCode = String.format(FULL_CODE_FORMAT, code, reason);
		this.isNoCallEstablishedCode = isNoCallEstablishedCode;
	}

	public static boolean isNoCallEstablished(String fullCode) {
		for (CallEndCode code : values()) {
			if (code.fullCode.equals(fullCode)) {
				return code.isNoCallEstablishedCode;
			}
		}
		return false;
	}

	/**
	 * The two sides can differ: for DECLINED-NORMAL_CLEARING the incoming side gets BUSY and the
	 * outgoing side gets CALL_ENDED.
	 */
	public static CallUserDisplayedCode getDisplayCode(String fullCode, boolean isOutgoing) {
		for (CallEndCode code : values()) {
			if (code.fullCode.equals(fullCode)) {
				if (isOutgoing) {
					return code.outgoingDisplayCode;
				} else {
					return code.incomingDisplayCode;
				}
			}
		}
		return null;
	}
}
