/*
 * Holds a mutable expanded flag and two integer heights behind plain getters and setters, and
 * Booking keeps one per instance in its animationStateHolder field.
 */
package ee.valmero.model;

public class AnimationStateHolder {
    /**
     * These are primitive fields, so a new holder reads false and 0 until a setter runs.
     */
    private boolean expanded;
    private int expandedHeight;
    private int initialHeight;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getInitialHeight() {
        return initialHeight;
    }

    public void setInitialHeight(int initialHeight) {
        this.initialHeight = initialHeight;
    }

    public int getExpandedHeight() {
        return expandedHeight;
    }

    public void setExpandedHeight(int expandedHeight) {
        this.expandedHeight = expandedHeight;
    }
}
