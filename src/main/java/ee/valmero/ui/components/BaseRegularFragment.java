/*
 * Base fragment that inflates the layout chosen by a subclass, turns on its options menu and
 * tracks whether it is visible and focused. Visibility is set true in onResume and false in
 * onPause. Both flags are saved to the instance state and restored in onActivityCreated before the
 * superclass call runs. isInstanceRetained returns true, so every instance asks to be retained
 * across configuration changes.
 */
package ee.valmero.ui.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.valmero.ui.AbstractBaseFragment;

public abstract class BaseRegularFragment extends AbstractBaseFragment {
    private static final String EXTRA_IS_FRAGMENT_FOCUSED = "EXTRA_IS_FRAGMENT_FOCUSED";
    private static final String EXTRA_IS_FRAGMENT_VISIBLE = "EXTRA_IS_FRAGMENT_VISIBLE";

    private boolean isFragmentVisible = false;
    /**
     * Starts true and changes here only when saved state is restored.
     */
    private boolean isFragmentFocused = true;
    protected View rootView;

    public BaseRegularFragment() {
        // isInstanceRetained is private, so subclasses cannot override it to change this setting.
        setRetainInstance(isInstanceRetained());
    }

    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    protected boolean isFragmentFocused() {
        return isFragmentFocused;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(EXTRA_IS_FRAGMENT_FOCUSED, isFragmentFocused);
        outState.putBoolean(EXTRA_IS_FRAGMENT_VISIBLE, isFragmentVisible);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);

        super.onActivityCreated(savedInstanceState);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Each key is read only if present, so a bundle without it keeps the current value.
            if (savedInstanceState.containsKey(EXTRA_IS_FRAGMENT_FOCUSED)) {
                isFragmentFocused = savedInstanceState.getBoolean(EXTRA_IS_FRAGMENT_FOCUSED);
            }

            if (savedInstanceState.containsKey(EXTRA_IS_FRAGMENT_VISIBLE)) {
                isFragmentVisible = savedInstanceState.getBoolean(EXTRA_IS_FRAGMENT_VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attach leaves it to the fragment framework to add the returned view to
        // the container.
        rootView = inflater.inflate(getContentViewResId(), container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isFragmentVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentVisible = false;
    }

    private boolean isInstanceRetained() {
        return true;
    }

    protected abstract int getContentViewResId();
}
