/*
 * Adds a text label to the color-and-size item. It reuses the self-typed builder, so text() chains
 * with color() and size() in any order. build() is overridden to return this subtype. A label that
 * is never set stays null.
 */
package ee.valmero.ui.components.stepprogressbar;

public class StateItemDescription extends BaseItem {

    private final String text;

    protected StateItemDescription(Builder<?> builder) {
        super(builder);
        text = builder.text;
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

        private String text;

        public T text(String text) {
            this.text = text;
            return self();
        }

        @Override
        public StateItemDescription build() {
            return new StateItemDescription(this);
        }
    }

    public String getText() {
        return text;
    }
}
