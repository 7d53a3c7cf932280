/*
 * Models one row of an upload detail list as a tagged record: the type field says which of the
 * other fields a row carries. createDefault builds the starting rows in a fixed order from an
 * UploadDetailData and its configuration. It can also write a default album back into that data.
 * The other static factories each build a single row of one type, filling only the field that type
 * needs and leaving the rest null.
 */
package ee.valmero.model.upload;

import android.content.Context;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.MediaFile;
import ee.valmero.model.Post;
import ee.valmero.model.User;
import ee.valmero.model.chat.Chat;
import ee.valmero.model.chat.UserGroup;
import ee.valmero.model.enums.PostSubType;
import ee.valmero.model.enums.PostType;
import ee.valmero.model.enums.UploadDetailItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Every factory here sets exactly one payload field (or none) plus the type, so code reading a row
 * should check its type before reading a field, because the others are null; selectedTab is 0
 * unless set.
 */
public class UploadDetailItem extends BaseEntity {

    private String caption;
    private Post album;
    private UserGroup group;
    private Chat chat;
    private User chatUser;
    private List<MediaFile> files;
    private UploadDetailItemType type;
    private int selectedTab;

    /**
     * Rows are added as FILES, CAPTION, then TABS only when neither albums nor groups are
     * disabled, then a DEFAULT_ALBUM row only when the data's selected tab is 0 and the
     * configuration names neither album nor chat. For example, with groups disabled, tab 0 and no
     * album or chat, the result is FILES, CAPTION, ALBUM.
     */
    public static List<UploadDetailItem> createDefault(Context context, UploadDetailData uploadDetailData) {
        List<UploadDetailItem> result = new ArrayList<>();
        UploadConfiguration uploadConfiguration = uploadDetailData.getConfiguration();
        UploadDetailItem uploadItem = new UploadDetailItem();
        // The files list reference from the data is stored as is, so later changes to that list
        // show through this row.
        uploadItem.setFiles(uploadDetailData.getFiles());
        uploadItem.setType(UploadDetailItemType.FILES);
        result.add(uploadItem);

        UploadDetailItem caption = new UploadDetailItem();
        caption.setCaption(null);
        caption.setType(UploadDetailItemType.CAPTION);
        result.add(caption);

        // Both flags must be off for the tabs row to appear; turning off either one hides it.
        if (!uploadConfiguration.isDisableAlbumsTab() && !uploadConfiguration.isDisableGroups()) {
            UploadDetailItem uploadTabs = new UploadDetailItem();
            uploadTabs.setSelectedTab(0);
            uploadTabs.setType(UploadDetailItemType.TABS);
            result.add(uploadTabs);
        }

        if (uploadDetailData.getSelectedTab() == 0) {
            if (uploadConfiguration.getAlbum() == null && uploadConfiguration.getChat() == null) {
                UploadDetailItem album = getSpecialAlbumItem(context, UploadDetailItemType.ALBUM, PostSubType.DEFAULT_ALBUM, false);
                result.add(album);
                // A selection already held by the data is kept, so rebuilding the list does not
                // overwrite the user's earlier album choice.
                if (uploadDetailData.getSelectedAlbum() == null)
                    uploadDetailData.setSelectedAlbum(album);

            }
        }

        return result;
    }

    /**
     * Builds a placeholder album as a fresh Post carrying only the ALBUM type name and the given
     * sub-type name, with no other Post fields set.
     */
    public static UploadDetailItem getSpecialAlbumItem(Context context, UploadDetailItemType itemType, PostSubType postSubType, boolean admin) {
        UploadDetailItem uploadItem = new UploadDetailItem();
        Post album = new Post();
        album.setType(PostType.ALBUM.name());
        album.setSubType(postSubType.name());
        uploadItem.setAlbum(album);
        uploadItem.setType(itemType);
        return uploadItem;
    }

    /**
     * The given post is stored by reference as the row's album; its own type is not checked.
     */
    public static UploadDetailItem getAlbumItemFromPost(Post post) {
        UploadDetailItem item = new UploadDetailItem();
        item.setAlbum(post);
        item.setType(UploadDetailItemType.ALBUM);
        return item;
    }

    /**
     * A NEW_ALBUM row carries no payload; the type alone marks it.
     */
    public static UploadDetailItem getNewAlbumItem() {
        UploadDetailItem item = new UploadDetailItem();
        item.setType(UploadDetailItemType.NEW_ALBUM);
        return item;
    }

    public static UploadDetailItem getGroupItem(UserGroup group) {
        UploadDetailItem item = new UploadDetailItem();
        item.setGroup(group);
        item.setType(UploadDetailItemType.GROUP);
        return item;
    }

    /**
     * Chat rows come in two forms, this one holding an existing Chat and the overload below
     * holding only a User; both use the CHAT type, so readers must check which of chat and
     * chatUser is non-null.
     */
    public static UploadDetailItem getChatItem(Chat chat) {
        UploadDetailItem item = new UploadDetailItem();
        item.setChat(chat);
        item.setType(UploadDetailItemType.CHAT);
        return item;
    }

    public static UploadDetailItem getChatItem(User user) {
        UploadDetailItem item = new UploadDetailItem();
        item.setChatUser(user);
        item.setType(UploadDetailItemType.CHAT);
        return item;
    }

    public UploadDetailItemType getType() {
        return type;
    }

    public void setType(UploadDetailItemType type) {
        this.type = type;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public List<MediaFile> getFiles() {
        return files;
    }

    public void setFiles(List<MediaFile> files) {
        this.files = files;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Post getAlbum() {
        return album;
    }

    public void setAlbum(Post album) {
        this.album = album;
    }

    public UserGroup getGroup() {
        return group;
    }

    public void setGroup(UserGroup group) {
        this.group = group;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public User getChatUser() {
        return chatUser;
    }

    public void setChatUser(User chatUser) {
        this.chatUser = chatUser;
    }
}
