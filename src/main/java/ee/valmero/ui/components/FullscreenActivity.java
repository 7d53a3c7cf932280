/*
 * Base activity that builds a SystemUiHider in onCreate from isUiAutoHidden, then in onPostCreate
 * schedules a delayed hide after getFirstHideDelay when isHiddenAfterFirstShow is true.
 */
package ee.valmero.ui.components;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ee.valmero.utils.SystemUiHider;

public abstract class FullscreenActivity extends AppCompatActivity {
    protected SystemUiHider systemUiHider;

    protected abstract boolean isUiAutoHidden();

    /**
     * The delay is passed straight to delayedHide.
     */
    protected abstract int getFirstHideDelay();

    protected abstract boolean isHiddenAfterFirstShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        systemUiHider = new SystemUiHider(this, isUiAutoHidden());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has finished creating.
        if (isHiddenAfterFirstShow()) {
            systemUiHider.delayedHide(getFirstHideDelay());
        }
    }



}
