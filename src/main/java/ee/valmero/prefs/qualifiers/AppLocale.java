package ee.valmero.prefs.qualifiers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifier annotation for accessing {@link String} app last set language code
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface AppLocale {
}
