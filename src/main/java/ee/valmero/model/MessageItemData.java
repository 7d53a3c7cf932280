/*
 * Holds one row of a message list: a text, file or call entry with its direction, file link, text,
 * duration, type code, error and seen flags, or a placeholder row flagged as loading. It moves
 * between Android components as a Parcelable. CREATOR rebuilds it through the Parcel constructor,
 * which must read fields in exactly the order writeToParcel writes them, after the ItemData part.
 * The loading, user picture and seen-by-other flags are not written, so a rebuilt copy has them
 * false.
 */
package ee.valmero.model;

import android.os.Parcel;
import android.os.Parcelable;

import ee.valmero.utils.StringUtil;

import java.util.Date;

public class MessageItemData extends ItemData {

    /**
     * These are plain mutable statics, not constants.
     */
    public static int TYPE_MESSAGE = 0;
    public static int TYPE_DOCUMENT = 1;
    public static int TYPE_CALL = 2;

    public static final Parcelable.Creator<MessageItemData> CREATOR = new Parcelable.Creator<MessageItemData>() {
        @Override
        public MessageItemData createFromParcel(Parcel source) {return new MessageItemData(source);}

        @Override
        public MessageItemData[] newArray(int size) {return new MessageItemData[size];}
    };
    private Boolean isIncoming;
    private String fileUrl;
    private String content;
    private int durationInSec;
    /**
     * Compared against the TYPE_ codes. A loading placeholder keeps 0, the value TYPE_MESSAGE
     * starts with.
     */
    private int type;
    private boolean isDisplayUserPic;

    private boolean messageSeenByOther;
    private String timeWithMoreInfo;
    private boolean isLoadingItem;
    private String uuid;
    private Boolean error;

    /**
     * Builds a placeholder row. The id is forced to 0, and every field of this class other than
     * the loading flag keeps its Java default.
     */
    public MessageItemData(boolean isLoadingItem) {
        id = 0L;
        this.isLoadingItem = isLoadingItem;
    }

    public MessageItemData(Long id, Date createdDate, Boolean isIncoming, String uuid, String fileUrl, String content,
            int durationInSec, int type, Boolean error, boolean messageSeenByOther, String timeWithMoreInfo) {
        super(id, createdDate);
        this.isIncoming = isIncoming;
        this.uuid = uuid;
        this.fileUrl = fileUrl;
        this.content = content;
        this.durationInSec = durationInSec;
        this.type = type;
        this.error = error;
        this.messageSeenByOther = messageSeenByOther;
        this.timeWithMoreInfo = timeWithMoreInfo;
    }


    /**
     * Reads fields in the same order writeToParcel writes them. A change to either side must be
     * mirrored, or later fields pick up the wrong bytes. A byte of 0 becomes false, so isIncoming
     * and error are never null after a round trip.
     */
    public MessageItemData(Parcel in) {
        super(in);
        isIncoming = in.readByte() != 0;
        uuid = in.readString();
        fileUrl = in.readString();
        content = in.readString();
        durationInSec = in.readInt();
        type = in.readInt();
        timeWithMoreInfo = in.readString();
        error = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null isIncoming is written as false. The same applies to error below.
        dest.writeByte((byte) (Boolean.TRUE.equals(isIncoming) ? 1 : 0));
        dest.writeString(uuid);
        dest.writeString(fileUrl);
        dest.writeString(content);
        dest.writeInt(durationInSec);
        dest.writeInt(type);
        dest.writeString(timeWithMoreInfo);
        dest.writeByte((byte) (Boolean.TRUE.equals(error) ? 1 : 0));
    }

    /**
     * Same effect as setLoadingItem; both write the one field.
     */
    public void setIsLoadingItem(boolean isLoadingItem) {
        this.isLoadingItem = isLoadingItem;
    }

    /**
     * Decided by StringUtil.isNotBlank on content alone; type is not consulted, so a document or
     * call row with content also counts.
     */
    public boolean isTextMessage() {
        return StringUtil.isNotBlank(this.content);
    }

    public Boolean getIncoming() {
        return isIncoming;
    }

    public void setIncoming(Boolean incoming) {
        isIncoming = incoming;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDurationInSec() {
        return durationInSec;
    }

    public void setDurationInSec(int durationInSec) {
        this.durationInSec = durationInSec;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public boolean isLoadingItem() {
        return isLoadingItem;
    }

    public void setLoadingItem(boolean loadingItem) {
        isLoadingItem = loadingItem;
    }

    public boolean isDisplayUserPic() {
        return isDisplayUserPic;
    }

    public void setDisplayUserPic(boolean displayUserPic) {
        isDisplayUserPic = displayUserPic;
    }

    public boolean isMessageSeenByOther() {
        return messageSeenByOther;
    }

    public void setMessageSeenByOther(boolean messageSeenByOther) {
        this.messageSeenByOther = messageSeenByOther;
    }

    /**
     * There is no setter; the value comes only from the full constructor or the Parcel
     * constructor.
     */
    public String getTimeWithMoreInfo() {
        return timeWithMoreInfo;
    }
}
