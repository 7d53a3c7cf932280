/*
 * Carries what a video player needs to start one video, passed between components through
 * Parcelable: either a server uuid with its extension or a direct file url, plus the rotation.
 * CREATOR rebuilds instances through the Parcel constructor, which must read fields in the same
 * order that writeToParcel writes them, with the ContentItemData part first in both. The
 * ProfileVideoPost constructor fills only id, uuid and extension and leaves fileUrl null.
 */
package ee.valmero.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable video item handed to the video player activities: the stream uuid and extension, or
 * a direct file url, plus the rotation in degrees.
 */
public class VideoItemData extends ContentItemData {

    /**
     * Android requires a public static field with exactly this name on Parcelable classes; without
     * it, unparcelling fails at runtime.
     */
    public static final Parcelable.Creator<VideoItemData> CREATOR = new Parcelable.Creator<VideoItemData>() {
        @Override
        public VideoItemData createFromParcel(Parcel source) {return new VideoItemData(source);}

        @Override
        public VideoItemData[] newArray(int size) {return new VideoItemData[size];}
    };

    private String uuid;
    private String fileExtension;
    private String fileUrl;
    private int rotation;

    public VideoItemData() {
    }

    /**
     * Takes id, uuid and extension of the profile video: a profile video always needs transcoding
     * (ProfileVideoPost.isTranscodingRequired), so it is streamed from the server by uuid, not
     * from the uploaded file's url. The rotation stays 0.
     */
    public VideoItemData(ProfileVideoPost post) {
        super(post.getId(), null, null, null, null, false);
        this.uuid = post.getUuid();
        this.fileExtension = post.getFileExtension();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the ContentItemData part.
     */
    public VideoItemData(Parcel src) {
        // Superclass fields come first because writeToParcel writes them first. Reordering either
        // side shifts every following read.
        super(src);
        uuid = src.readString();
        fileExtension = src.readString();
        fileUrl = src.readString();
        rotation = src.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(uuid);
        dest.writeString(fileExtension);
        dest.writeString(fileUrl);
        // A new field must be appended here and read at the same position in the Parcel
        // constructor.
        dest.writeInt(rotation);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The uuid serves as the thumbnail key, so it is null for items built with the no-argument
     * constructor until setUuid runs.
     */
    @Override
    public Object getThumbnailId() {
        return uuid;
    }

    /**
     * Profile videos carry no thumbnail url.
     */
    @Override
    public String getThumbnailUrl() {
        return null;
    }
}
