package ee.valmero.model.enums;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum CallClientPlatform {
	PHONE_ANDROID,
	PHONE_IOS,
	WEB,
	SENHUB;

	/**
	 * Returns the matching constant of this enum type; unknown or null input yields null instead
	 * of throwing.
	 */
	@JsonCreator
	public static CallClientPlatform forValue(String v) {
		if (v == null) {
			return null;
		}
		try {
			return CallClientPlatform.valueOf(v);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
