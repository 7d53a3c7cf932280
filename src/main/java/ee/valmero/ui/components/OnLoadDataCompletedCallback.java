/*
 * Abstract callback that reports that loading has finished and supplies the Context a caller may
 * need.
 */
package ee.valmero.ui.components;

import android.content.Context;

public abstract class OnLoadDataCompletedCallback{

    public abstract void onComplete();

    public abstract Context getContext();
}
