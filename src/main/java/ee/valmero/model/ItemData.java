/*
 * Base for Parcelable list items holding an optional id and date. Both are written to a Parcel as
 * longs, with NO_ID (-1) standing for null, and the Parcel constructor reverses this. Subclasses
 * call super first in both directions so these two values always come first in the Parcel.
 */
package ee.valmero.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public abstract class ItemData implements Parcelable {

    /**
     * Package-private sentinel that both this class and ContentItemData use for absent longs.
     */
    static final long NO_ID = -1;

    protected Long id;
    protected Date date;

    ItemData() {
    }

    ItemData(Parcel src) {
        readId(src);
        long tmpDateInMillis = src.readLong();
        // A date exactly -1 ms from the epoch would read back as null, because that value is the
        // sentinel.
        if (tmpDateInMillis != NO_ID) {
            date = new Date(tmpDateInMillis);
        }
    }

    ItemData(Long id, Date date) {
        this.id = id;
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Id first, then date; the Parcel constructor reads in this order.
        writeId(dest);
        dest.writeLong(date != null ? date.getTime() : NO_ID);
    }

    /**
     * The parcelled long is boxed into id and then turned into null if it equals the sentinel.
     */
    private void readId(Parcel src) {
        id = src.readLong();
        if (id == NO_ID) {
            id = null;
        }
    }

    /**
     * A null id is replaced in the field itself, so after writeToParcel getId returns -1 instead
     * of null.
     */
    private void writeId(Parcel dest) {
        if (id == null) {
            id = NO_ID;
        }
        dest.writeLong(id);
    }
}
