/*
 * Runtime-retained qualifier marking a binding apart from others of equal type.
 */
package ee.valmero.prefs.qualifiers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface RawViewState {
}
