/*
 * Carries the options for the media upload screen and moves them through an Android Intent.
 * Callers build an instance with create() or one of the preset factories and chain the fluent
 * methods, each of which sets one field and returns the same object. putExtras then writes each
 * option that is set under its EXTRA_ key, and fromExtras rebuilds a new instance on the receiving
 * side from whichever keys are present. Only the flags, title, targets and callback events go
 * through the Intent; the selected and backup media lists stay on the object.
 */
package ee.valmero.model.upload;

import android.content.Intent;

import ee.valmero.R;
import ee.valmero.model.MediaFile;
import ee.valmero.model.Post;
import ee.valmero.model.User;
import ee.valmero.model.chat.Chat;
import ee.valmero.model.chat.UserGroup;
import ee.valmero.model.enums.PostSubType;
import ee.valmero.model.enums.PostType;
import ee.valmero.model.enums.UserGroupType;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Upload configuration
 */
public class UploadConfiguration implements Serializable {

	/**
	 * Intent extra keys used by both putExtras and fromExtras. Boolean options are signalled by
	 * the key's presence alone, so the stored value is never read back.
	 */
	public static final String EXTRA_EXCLUDE_VIDEOS = "EXTRA_EXCLUDE_VIDEOS";
	public static final String EXTRA_EXCLUDE_PICTURES = "EXTRA_EXCLUDE_PICTURES";
	public static final String EXTRA_DISABLE_ALBUMS = "EXTRA_DISABLE_ALBUMS";
	public static final String EXTRA_DISABLE_GROUPS = "EXTRA_DISABLE_GROUPS";
	public static final String EXTRA_DISABLE_CAPTURE = "EXTRA_DISABLE_CAPTURE";
	public static final String EXTRA_DISABLE_SKIP = "EXTRA_DISABLE_SKIP";
	public static final String EXTRA_UPLOAD_TITLE = "EXTRA_UPLOAD_TITLE";
	public static final String EXTRA_SELECTED_ALBUM = "EXTRA_SELECTED_ALBUM";
	public static final String EXTRA_SELECTED_GROUP = "EXTRA_SELECTED_GROUP";
	public static final String EXTRA_SINGLE_SELECTION = "EXTRA_SINGLE_SELECTION";
	public static final String EXTRA_SUCCESS_CALLBACK_EVENT = "EXTRA_SUCCESS_CALLBACK_EVENT";
	public static final String EXTRA_ERROR_CALLBACK_EVENT = "EXTRA_ERROR_CALLBACK_EVENT";
	public static final String EXTRA_DISABLE_CLEAR = "EXTRA_DISABLE_CLEAR";
	public static final String EXTRA_START_WITH_DETAILS_VIEW = "EXTRA_START_WITH_DETAILS_VIEW";
	public static final String EXTRA_SELECTED_CHAT = "EXTRA_SELECTED_CHAT";
	public static final String EXTRA_SELECTED_CHAT_USER = "EXTRA_SELECTED_CHAT_USER";

	/**
	 * All flags start false, and the fluent methods can only turn them on; the setters further
	 * down are the only way to switch one off again.
	 */
	private boolean excludeVideos;
	private boolean excludePictures;
	private boolean disableCapture;
	private boolean disableSkip;
	private boolean disableAlbumsTab;
	private boolean disableGroups;
	private boolean disableClear;
	private boolean singleSelection;
	private boolean startWithDetailsView;

	/**
	 * Lombok generates getters for both event names; putExtras writes them to the Intent only when
	 * they are non-null and non-empty.
	 */
	@Getter
	private String successEvent, failureEvent;

	private Post album;
	private UserGroup userGroup;
	private Chat chat;
	private User chatUser;
	/**
	 * Zero means no title, because putExtras writes the title only when it is greater than zero.
	 */
	private int titleResourceId;
	/**
	 * The selected media are held on this object only; putExtras does not write them.
	 */
	@Setter
	private List<MediaFile> selected;
	/**
	 * Lombok provides both accessors. Like selected, this list is not carried in the Intent, so
	 * fromExtras always leaves it null.
	 */
	@Getter @Setter
	private List<MediaFile> backup;

	/**
	 * Starting point for the fluent chain: every option is off and every reference is null.
	 */
	public static UploadConfiguration create() {
		return new UploadConfiguration();
	}

	public UploadConfiguration excludeVideos() {
		excludeVideos = true;
		return this;
	}

	public UploadConfiguration excludePictures() {
		excludePictures = true;
		return this;
	}

	public UploadConfiguration disableCapture() {
		disableCapture = true;
		return this;
	}

	public UploadConfiguration disableAlbumsTab() {
		disableAlbumsTab = true;
		return this;
	}

	public UploadConfiguration disableGroups() {
		disableGroups = true;
		return this;
	}

	public UploadConfiguration disableSkip() {
		disableSkip = true;
		return this;
	}

	public UploadConfiguration disableClear() {
		disableClear = true;
		return this;
	}

	/**
	 * Unlike the flag methods, these reference methods accept null, which clears the target and
	 * keeps it out of the Intent.
	 */
	public UploadConfiguration forAlbumPost(Post album) {
		this.album = album;
		return this;
	}

	public UploadConfiguration forGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
		return this;
	}

	public UploadConfiguration forChat(Chat chat) {
		this.chat = chat;
		return this;
	}

	public UploadConfiguration withChatUser(User user) {
		this.chatUser = user;
		return this;
	}

	public UploadConfiguration singleSelection() {
		singleSelection = true;
		return this;
	}

	public UploadConfiguration successEvent(String event) {
		this.successEvent = event;
		return this;
	}

	public UploadConfiguration failureEvent(String event) {
		this.failureEvent = event;
		return this;
	}

	public UploadConfiguration withTitle(int titleRid) {
		this.titleResourceId = titleRid;
		return this;
	}

	// start with details view?
	public UploadConfiguration startWithDetailsView() {
		this.startWithDetailsView = true;
		return this;
	}

	/**
	 * Preset for picking a profile picture. A freshly constructed Post, typed ALBUM with subtype
	 * PROFILE_ALBUM by enum name, becomes the target. Videos are excluded, and the user picks
	 * exactly one file with no skip, no clear, no groups and no albums tab.
	 */
	public static UploadConfiguration forProfile() {
		Post post = new Post();
		post.setType(PostType.ALBUM.name());
		post.setSubType(PostSubType.PROFILE_ALBUM.name());
		return UploadConfiguration.create()
				.excludeVideos()
				.disableSkip()
				.disableClear()
				.disableGroups()
				.disableAlbumsTab()
				.singleSelection()
				.withTitle(R.string.upload_title)
				.forAlbumPost(post);
	}

	/**
	 * forChatGroup and forChatUser set the same flags and title. They differ only in whether a
	 * Chat or a User becomes the target, and both open on the details view with a single file and
	 * capture still allowed.
	 */
	public static UploadConfiguration forChatGroup(Chat chat) {
		return UploadConfiguration.create()
				.disableAlbumsTab()
				.singleSelection()
				.disableSkip()
				.startWithDetailsView()
				.withTitle(R.string.upload_title)
				.forChat(chat);
	}

	public static UploadConfiguration forChatUser(User chatUser) {
		return UploadConfiguration.create()
				.disableAlbumsTab()
				.singleSelection()
				.disableSkip()
				.startWithDetailsView()
				.withTitle(R.string.upload_title)
				.withChatUser(chatUser);
	}

	private static boolean isEventUserGroup(UserGroup ug) {
		return ug.getType() != null && ug.getType() == UserGroupType.EVENT;
	}

	/**
	 * Minimal preset: media types, capture, groups and albums all stay enabled, and only the
	 * details-view start is set.
	 */
	public static UploadConfiguration defaultConfiguration() {
		return UploadConfiguration.create().startWithDetailsView();
	}

	/**
	 * Writes only options that differ from the defaults, so a plain create() adds no extras.
	 * Example: forProfile() writes EXCLUDE_VIDEOS, DISABLE_ALBUMS, DISABLE_GROUPS, DISABLE_SKIP,
	 * DISABLE_CLEAR, UPLOAD_TITLE, SINGLE_SELECTION and SELECTED_ALBUM, which is eight extras in
	 * all.
	 */
	public void putExtras(Intent intent) {
		if (excludeVideos) {
			intent.putExtra(EXTRA_EXCLUDE_VIDEOS, true);
		}
		if (excludePictures) {
			intent.putExtra(EXTRA_EXCLUDE_PICTURES, true);
		}
		if (disableAlbumsTab) {
			intent.putExtra(EXTRA_DISABLE_ALBUMS, true);
		}
		if (disableGroups) {
			intent.putExtra(EXTRA_DISABLE_GROUPS, true);
		}
		if (disableCapture) {
			intent.putExtra(EXTRA_DISABLE_CAPTURE, true);
		}
		if (disableSkip) {
			intent.putExtra(EXTRA_DISABLE_SKIP, true);
		}
		if (disableClear) {
			intent.putExtra(EXTRA_DISABLE_CLEAR, true);
		}
		// Android resource ids are positive, so this skips only the unset zero value.
		if (titleResourceId > 0) {
			intent.putExtra(EXTRA_UPLOAD_TITLE, titleResourceId);
		}
		if (singleSelection) {
			intent.putExtra(EXTRA_SINGLE_SELECTION, true);
		}
		if (album != null) {
			intent.putExtra(EXTRA_SELECTED_ALBUM, album);
		}
		if (userGroup != null) {
			intent.putExtra(EXTRA_SELECTED_GROUP, userGroup);
		}
		if (chat != null) {
			intent.putExtra(EXTRA_SELECTED_CHAT, chat);
		}
		if (chatUser != null) {
			intent.putExtra(EXTRA_SELECTED_CHAT_USER, chatUser);
		}
		// Empty event names are dropped, so an empty string set here comes back from fromExtras as
		// null.
		if (successEvent != null && !successEvent.isEmpty()) {
			intent.putExtra(EXTRA_SUCCESS_CALLBACK_EVENT, successEvent);
		}
		if (failureEvent != null && !failureEvent.isEmpty()) {
			intent.putExtra(EXTRA_ERROR_CALLBACK_EVENT, failureEvent);
		}
		if (startWithDetailsView) {
			intent.putExtra(EXTRA_START_WITH_DETAILS_VIEW, true);
		}
	}

	/**
	 * Reverses putExtras: each option is turned on when its key is present, whatever boolean the
	 * key holds, and reference extras are cast back to their types. Each fluent call returns the
	 * same instance, so ret stays the one object created first.
	 */
	public static UploadConfiguration fromExtras(Intent intent) {
		UploadConfiguration ret = create();
		if (intent.hasExtra(EXTRA_EXCLUDE_VIDEOS)) {
			ret = ret.excludeVideos();
		}
		if (intent.hasExtra(EXTRA_EXCLUDE_PICTURES)) {
			ret = ret.excludePictures();
		}
		if (intent.hasExtra(EXTRA_DISABLE_ALBUMS)) {
			ret = ret.disableAlbumsTab();
		}
		if (intent.hasExtra(EXTRA_DISABLE_GROUPS)) {
			ret = ret.disableGroups();
		}
		if (intent.hasExtra(EXTRA_DISABLE_CAPTURE)) {
			ret = ret.disableCapture();
		}
		if (intent.hasExtra(EXTRA_DISABLE_SKIP)) {
			ret = ret.disableSkip();
		}
		if (intent.hasExtra(EXTRA_DISABLE_CLEAR)) {
			ret = ret.disableClear();
		}
		if (intent.hasExtra(EXTRA_UPLOAD_TITLE)) {
			// The fallback title is used only if the extra exists but cannot be read as an int.
			ret = ret.withTitle(intent.getIntExtra(EXTRA_UPLOAD_TITLE, R.string.upload_title));
		}
		if (intent.hasExtra(EXTRA_SINGLE_SELECTION)) {
			ret = ret.singleSelection();
		}
		if (intent.hasExtra(EXTRA_SELECTED_ALBUM)) {
			// If a key is present with a value of another type, the cast throws
			// ClassCastException.
			ret = ret.forAlbumPost((Post) intent.getSerializableExtra(EXTRA_SELECTED_ALBUM));
		}
		if (intent.hasExtra(EXTRA_SELECTED_GROUP)) {
			ret = ret.forGroup((UserGroup) intent.getSerializableExtra(EXTRA_SELECTED_GROUP));
		}
		if (intent.hasExtra(EXTRA_SELECTED_CHAT)) {
			ret = ret.forChat((Chat)intent.getSerializableExtra(EXTRA_SELECTED_CHAT));
		}
		if (intent.hasExtra(EXTRA_SELECTED_CHAT_USER)) {
			ret = ret.withChatUser((User)intent.getSerializableExtra(EXTRA_SELECTED_CHAT_USER));
		}
		if (intent.hasExtra(EXTRA_SUCCESS_CALLBACK_EVENT)) {
			ret = ret.successEvent(intent.getStringExtra(EXTRA_SUCCESS_CALLBACK_EVENT));
		}
		if (intent.hasExtra(EXTRA_ERROR_CALLBACK_EVENT)) {
			ret = ret.failureEvent(intent.getStringExtra(EXTRA_ERROR_CALLBACK_EVENT));
		}
		if (intent.hasExtra(EXTRA_START_WITH_DETAILS_VIEW)) {
			ret = ret.startWithDetailsView();
		}
		return ret;
	}

	/**
	 * Plain accessors follow. chat and chatUser have getters only, so after construction they
	 * change only through forChat and withChatUser.
	 */
	public boolean isExcludeVideos() {
		return excludeVideos;
	}

	public void setExcludeVideos(boolean excludeVideos) {
		this.excludeVideos = excludeVideos;
	}

	public boolean isExcludePictures() {
		return excludePictures;
	}

	public void setExcludePictures(boolean excludePictures) {
		this.excludePictures = excludePictures;
	}

	public boolean isDisableCapture() {
		return disableCapture;
	}

	public void setDisableCapture(boolean disableCapture) {
		this.disableCapture = disableCapture;
	}

	public boolean isDisableSkip() {
		return disableSkip;
	}

	public void setDisableSkip(boolean disableSkip) {
		this.disableSkip = disableSkip;
	}

	public boolean isDisableGroups() {
		return disableGroups;
	}

	public void setDisableGroups(boolean disableGroups) {
		this.disableGroups = disableGroups;
	}

	public boolean isDisableAlbumsTab() {
		return disableAlbumsTab;
	}

	public void setDisableAlbumsTab(boolean disableAlbumsTab) {
		this.disableAlbumsTab = disableAlbumsTab;
	}

	public Post getAlbum() {
		return album;
	}

	public void setAlbum(Post album) {
		this.album = album;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public Chat getChat() {
		return chat;
	}

	public User getChatUser() {
		return chatUser;
	}

	public boolean isSingleSelection() {
		return singleSelection;
	}

	public void setSingleSelection(boolean singleSelection) {
		this.singleSelection = singleSelection;
	}

	public void setSuccessEvent(String successEvent) {
		this.successEvent = successEvent;
	}

	public void setFailureEvent(String failureEvent) {
		this.failureEvent = failureEvent;
	}

	public int getTitleResourceId() {
		return titleResourceId;
	}

	public void setTitleResourceId(int titleResourceId) {
		this.titleResourceId = titleResourceId;
	}

	public void setStartWithDetailsView(boolean startWithDetailsView) {
		this.startWithDetailsView = startWithDetailsView;
	}

	public List<MediaFile> getSelected() {
		return selected;
	}

	public boolean isDisableClear() {
		return disableClear;
	}

	public void setDisableClear(boolean disableClear) {
		this.disableClear = disableClear;
	}

	public boolean isStartWithDetailsView() {
		return startWithDetailsView;
	}
}
