/*
 * Declares what a fragment reports about its menu group and menu resource; NO_RES_ID marks a
 * missing resource id.
 */
package ee.valmero.ui.components;

public interface BaseFragment {
    int getMenuGroupId();

    boolean isMenuGroupDisplayed();

    int getMenuResId();

    int NO_RES_ID = 0;
}
