package ee.valmero.prefs.qualifiers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifier annotation for accessing {@link Integer} store app version while performing fcm call
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface RegisteredAppVersion {
}
