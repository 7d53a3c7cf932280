/*
 * Immutable value for one progress-bar state, made through a self-typed builder chain, so setters
 * inherited from BaseItem.Builder and the ones declared here all return the concrete builder type.
 * builder() hands out the private Builder2. Subclasses can extend Builder with their own type
 * parameter and override build. Fields that were never set stay null or false.
 */
package ee.valmero.ui.components.stepprogressbar;

/**
 * One state of the progress bar as drawn: circle color and size from BaseItem, its number and
 * description labels, and whether it is the current state and whether it is shown as checked.
 */
public class StateItem extends BaseItem {

    private final StateItemNumber stateItemNumber;
    private final StateItemDescription stateItemDescription;
    private final boolean isCurrentState;
    private final boolean isStateChecked;

    /**
     * BaseItem's fields come in through super(builder), and these four are copied, so changing the
     * builder afterwards does not alter this item.
     */
    protected StateItem(Builder<?> builder) {
        super(builder);
        stateItemNumber = builder.stateItemNumber;
        stateItemDescription = builder.stateItemDescription;
        isCurrentState = builder.isCurrentState;
        isStateChecked = builder.isStateChecked;
    }

    public static Builder<?> builder() {
        return new Builder2();
    }

    /**
     * Closes the recursive generic with itself, so self() can return this without a cast.
     */
    private static class Builder2 extends Builder<Builder2> {
        @Override
        protected Builder2 self() {
            return this;
        }
    }

    public abstract static class Builder<T extends Builder<T>> extends BaseItem.Builder<T> {

        private StateItemNumber stateItemNumber;
        private StateItemDescription stateItemDescription;
        private boolean isCurrentState;
        private boolean isStateChecked;

        public T stateItemNumber(StateItemNumber stateItemNumber) {
            this.stateItemNumber = stateItemNumber;
            return self();
        }

        public T stateItemDescription(StateItemDescription stateItemDescription) {
            this.stateItemDescription = stateItemDescription;
            return self();
        }

        public T isCurrentState(boolean isCurrentState) {
            this.isCurrentState = isCurrentState;
            return self();
        }

        public T isStateChecked(boolean isStateChecked) {
            this.isStateChecked = isStateChecked;
            return self();
        }

        @Override
        public StateItem build() {
            // Each call makes a new item from the builder's current values, so one builder can
            // produce several items.
            return new StateItem(this);
        }
    }
}
