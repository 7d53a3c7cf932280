package ee.valmero.prefs.qualifiers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifier annotation for accessing {@link String} representation of session json saved in shared preferences
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface RawSession {
}
