/*
 * Each constant carries its display symbol, fixed at construction.
 */
package ee.valmero.model.enums;

/**
 * Currencies a price can be given in, each with the symbol shown next to the amount.
 */
public enum Currency {
    /**
     * EUR is the only constant. A new currency needs its symbol passed to the constructor.
     */
    EUR("€");

    private final String symbol;

    Currency(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
