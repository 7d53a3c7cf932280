/*
 * Adds a number to the color-and-size item, with a builder that follows the same self-typed
 * chaining as its base. build() returns this subtype, and a number that is never set stays 0.
 */
package ee.valmero.ui.components.stepprogressbar;

public class StateItemNumber extends BaseItem {

    private int number;

    protected StateItemNumber(Builder<?> builder) {
        super(builder);
        number = builder.number;
    }

    public static Builder<?> builder() {
        return new Builder2();
    }

    private static class Builder2 extends Builder<Builder2> {
        @Override
        protected Builder2 self() {
            return this;
        }
    }


    public abstract static class Builder<T extends Builder<T>> extends BaseItem.Builder<T> {

        private int number;

        public T number(int number) {
            this.number = number;
            return self();
        }

        @Override
        public StateItemNumber build() {
            return new StateItemNumber(this);
        }
    }

    public int getNumber() {
        return number;
    }
}
