/*
 * Immutable color-and-size item built with a self-typed builder. Each setter in Builder<T> returns
 * self(), so a subclass builder keeps its own type while chaining. builder() hands out a private
 * concrete subclass whose self() returns itself. Unset values stay 0 and 0f.
 */
package ee.valmero.ui.components.stepprogressbar;

public class BaseItem {

    private final int color;
    private final float size;

    protected BaseItem(Builder<?> builder) {
        color = builder.color;
        size = builder.size;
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

    /**
     * The recursive bound lets size(...) on a subclass builder return that subclass builder, so
     * its own setters can still follow in the chain.
     */
    public abstract static class Builder<T extends Builder<T>> {

        private int color;
        private float size;

        public T color(int color) {
            this.color = color;
            return self();
        }

        public T size(float size) {
            this.size = size;
            return self();
        }

        public BaseItem build() {
            return new BaseItem(this);
        }

        protected abstract T self();
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }
}
