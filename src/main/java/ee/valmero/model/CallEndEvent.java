/*
 * Wraps one CallDataRecord as a call-end event; the record passed in can later be swapped through
 * the setter.
 */
package ee.valmero.model;

public class CallEndEvent {

    private CallDataRecord cdr;

    public CallEndEvent(CallDataRecord cdr) {
        this.cdr = cdr;
    }

    public CallDataRecord getCdr() {
        return cdr;
    }

    public void setCdr(CallDataRecord cdr) {
        this.cdr = cdr;
    }

}
