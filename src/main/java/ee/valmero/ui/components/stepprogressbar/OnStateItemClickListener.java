/*
 * Callback that receives the clicked item of a StateProgressBar, its state number and whether it
 * is the current state.
 */
package ee.valmero.ui.components.stepprogressbar;

public interface OnStateItemClickListener {

    void onStateItemClick(StateProgressBar stateProgressBar, StateItem stateItem, int stateNumber, boolean isCurrentState);
}
