/*
 * Base for content items that add a title, an author name, an optional author family-member id and
 * a shared flag to ItemData's id and date. It writes these fields to an Android Parcel after the
 * superclass fields and reads them back in the same order. A null family-member id is stored as
 * the NO_ID sentinel and turned back into null when read. Subclasses must supply a thumbnail id
 * and URL.
 */
package ee.valmero.model;

import android.os.Parcel;

import java.util.Date;

public abstract class ContentItemData extends ItemData {

    protected String title;
    private String postedBy;
    private Long postedByFamilyMemberId;
    protected boolean shared;

    public ContentItemData() {
    }

    public ContentItemData(Long id, Date date, String title, String postedBy, Long postedByFamilyMemberId, boolean shared) {
        super(id, date);
        this.title = title;
        this.postedBy = postedBy;
        this.postedByFamilyMemberId = postedByFamilyMemberId;
        this.shared = shared;
    }

    /**
     * The read order must match writeToParcel exactly: superclass fields, then title, postedBy,
     * family-member id, shared flag.
     */
    public ContentItemData(Parcel src) {
        super(src);
        title = src.readString();
        postedBy = src.readString();
        long tmpPostedByFamilyMemberId = src.readLong();
        // -1 is reserved as the "absent" marker, so a real id of -1 would come back as null.
        if (tmpPostedByFamilyMemberId != NO_ID) {
            postedByFamilyMemberId = tmpPostedByFamilyMemberId;
        }
        // A Parcel has no boolean write here, so the flag travels as one byte, 1 for true and 0
        // for false.
        shared = src.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first so the Parcel constructor can call super(src) before reading
        // these fields.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(postedBy);
        // Unboxing a null id would throw, so null is replaced by NO_ID before writing.
        dest.writeLong(postedByFamilyMemberId != null ? postedByFamilyMemberId : NO_ID);
        dest.writeByte((byte)(shared ? 1 : 0));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public Long getPostedByFamilyMemberId() {
        return postedByFamilyMemberId;
    }

    public void setPostedByFamilyMemberId(Long postedByFamilyMemberId) {
        this.postedByFamilyMemberId = postedByFamilyMemberId;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public abstract Object getThumbnailId();

    public abstract String getThumbnailUrl();
}
