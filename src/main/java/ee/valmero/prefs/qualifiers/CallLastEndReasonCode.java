package ee.valmero.prefs.qualifiers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifier annotation for accessing {@link java.lang.String} reason code of last call state, to display to user
 * as call end reason
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface CallLastEndReasonCode {
}
