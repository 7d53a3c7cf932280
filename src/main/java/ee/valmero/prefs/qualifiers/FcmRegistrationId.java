package ee.valmero.prefs.qualifiers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifier annotation for accessing {@link String} fcm registration id
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface FcmRegistrationId {
}
