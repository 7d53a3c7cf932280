/*
 * Declares a county type with no members of its own, so all of its state comes from BaseNamedItem.
 */
package ee.valmero.model;

public class County extends BaseNamedItem {
}
