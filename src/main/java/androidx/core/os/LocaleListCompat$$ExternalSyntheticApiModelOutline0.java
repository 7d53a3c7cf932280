/*
 * Static helpers that each wrap one platform or library call: a cast to OutcomeReceiver, a cache
 * lookup, and two ways to start a ContentInfo.Builder.
 */
package androidx.core.os;

import android.content.ClipData;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

public final class LocaleListCompat$$ExternalSyntheticApiModelOutline0 {
    /**
     * Has an empty body, so calling it has no effect.
     */
    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ OutcomeReceiver m(Object obj) {
        // A null argument passes through as null; a non-null object that is not an OutcomeReceiver
        // throws ClassCastException.
        return (OutcomeReceiver) obj;
    }

    public static /* synthetic */ Object m(ClassValueCtorCache$cache$1 classValueCtorCache$cache$1, Class cls) {
        return classValueCtorCache$cache$1.get(cls);
    }

    public static /* synthetic */ ContentInfo.Builder m(ClipData clipData, int i) {
        // The int is passed as the builder's source value alongside the clip.
        return new ContentInfo.Builder(clipData, i);
    }

    public static /* synthetic */ ContentInfo.Builder m(ContentInfo contentInfo) {
        // Starts a builder from the values of an existing ContentInfo.
        return new ContentInfo.Builder(contentInfo);
    }
}
