package ee.valmero.prefs.qualifiers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifier annotation for accessing enable app secret services for developers and QA tests on production environment.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ServicesEasterEggEnabled {
}
