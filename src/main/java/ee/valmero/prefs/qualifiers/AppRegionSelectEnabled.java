/*
 * Runtime-retained injection qualifier that tells apart bindings sharing the same type.
 */
package ee.valmero.prefs.qualifiers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface AppRegionSelectEnabled {
}
