/*
 * Holds the state of the upload details screen: the chosen files and caption, the lists loaded for
 * each tab, which of them have finished loading, and the current selections. The groups and events
 * tabs share one set of accessors. Getters without a flag return the event fields when selectedTab
 * is EVENTS_TAB and the group fields otherwise, while setters and flagged getters take an event
 * flag to choose directly. Callers must therefore set selectedTab before the flagless getters
 * return the right tab's data.
 */
package ee.valmero.model.upload;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.MediaFile;
import ee.valmero.model.enums.PostType;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Upload detail values
 */
public class UploadDetailData extends BaseEntity {

	/**
	 * Tab indexes compared against selectedTab. Any value other than EVENTS_TAB, ALBUMS_TAB
	 * included, makes the shared getters return group data.
	 */
	public static final int ALBUMS_TAB = 0;
	public static final int GROUPS_TAB = 1;
	public static final int EVENTS_TAB = 2;

	private List<MediaFile> files;
	private String caption;
	private int selectedTab;

	/**
	 * Each group list has an event twin, and each pair is read through one getter chosen by
	 * selectedTab.
	 */
	private List<UploadDetailItem> albums, groups, groupAlbums, events, eventAlbums;
	/**
	 * Loaded flags let the screen skip reloading a list; clearAlbums resets all five.
	 */
	private boolean albumsLoaded, groupsLoaded, groupAlbumsLoaded, eventsLoaded, eventAlbumsLoaded;
	private UploadDetailItem selectedAlbum, selectedGroup, selectedGroupAlbum, selectedEvent,
			selectedEventAlbum, selectedChat, selectedChatUser;
	private UploadConfiguration configuration;

	@Getter @Setter
	private String currentCaptureFilePath;
	@Setter @Getter
	private PostType returnFromMediaCaptureType;

	/**
	 * Drops loaded albums and album selections for all three tabs so they load again. It also
	 * resets groupsLoaded, eventsLoaded, groupAlbumsLoaded and eventAlbumsLoaded but not the
	 * group and event lists.
	 */
	public void clearAlbums() {
		this.albums = null;
		this.groupAlbums = null;
		this.eventAlbums = null;
		this.selectedAlbum = null;
		this.selectedGroupAlbum = null;
		this.selectedEventAlbum = null;
		this.albumsLoaded = this.groupsLoaded = this.eventsLoaded = false;
		this.groupAlbumsLoaded = this.eventAlbumsLoaded = false;
	}

	/**
	 * Example: with selectedTab set to EVENTS_TAB this returns eventAlbumsLoaded, and with
	 * ALBUMS_TAB or GROUPS_TAB it returns groupAlbumsLoaded.
	 */
	public boolean isGroupAlbumsLoaded() {
		if (selectedTab == UploadDetailData.EVENTS_TAB) {
			return eventAlbumsLoaded;
		}
		return groupAlbumsLoaded;
	}
	/**
	 * The event flag, not selectedTab, decides which field is written, so a load that finishes
	 * after a tab switch still marks the tab it was for.
	 */
	public void setGroupAlbumsLoaded(boolean loaded, boolean event) {
		if (event) {
			this.eventAlbumsLoaded = loaded;
		} else {
			this.groupAlbumsLoaded = loaded;
		}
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

	// selected tab
	public int getSelectedTab() {
		return selectedTab;
	}
	public void setSelectedTab(int selectedTab) {
		this.selectedTab = selectedTab;
	}

	// albums
	public List<UploadDetailItem> getAlbums() {
		return albums;
	}
	public void setAlbums(List<UploadDetailItem> albums) {
		this.albums = albums;
	}

	// groups
	public List<UploadDetailItem> getGroups() {
		if (selectedTab == UploadDetailData.EVENTS_TAB) {
			return events;
		}
		return groups;
	}
	/**
	 * Stores into events when event is true, so this one setter fills the lists for both tabs.
	 */
	public void setGroups(List<UploadDetailItem> groups, boolean event) {
		if (event) {
			this.events = groups;
		} else {
			this.groups = groups;
		}
	}

	// group albums
	public List<UploadDetailItem> getGroupAlbums() {
		if (selectedTab == UploadDetailData.EVENTS_TAB) {
			return eventAlbums;
		}
		return groupAlbums;
	}
	public void setGroupAlbums(List<UploadDetailItem> groupAlbums, boolean event) {
		if (event) {
			this.eventAlbums = groupAlbums;
		} else {
			this.groupAlbums = groupAlbums;
		}

	}

	public boolean isAlbumsLoaded() {
		return albumsLoaded;
	}

	public void setAlbumsLoaded(boolean albumsLoaded) {
		this.albumsLoaded = albumsLoaded;
	}

	public boolean isGroupsLoaded() {
		if (selectedTab == UploadDetailData.EVENTS_TAB) {
			return eventsLoaded;
		}
		return groupsLoaded;
	}
	public void setGroupsLoaded(boolean loaded, boolean event) {
		if (event) {
			this.eventsLoaded = loaded;
		} else {
			this.groupsLoaded = loaded;
		}
	}

	// selected
	public UploadDetailItem getSelectedAlbum() {
		return selectedAlbum;
	}

	public void setSelectedAlbum(UploadDetailItem selectedAlbum) {
		this.selectedAlbum = selectedAlbum;
	}

	/**
	 * This overload ignores selectedTab; the overload without arguments below chooses by
	 * selectedTab instead.
	 */
	public UploadDetailItem getSelectedGroup(boolean event) {
		if (event) {
			return selectedEvent;
		} else {
			return selectedGroup;
		}
	}
	public UploadDetailItem getSelectedGroup() {
		if (selectedTab == UploadDetailData.EVENTS_TAB) {
			return selectedEvent;
		} else {
			return selectedGroup;
		}
	}
	public void setSelectedGroup(UploadDetailItem selectedGroup, boolean event) {
		if (event) {
			this.selectedEvent = selectedGroup;
		} else {
			this.selectedGroup = selectedGroup;
		}

	}

	/**
	 * Group albums have only this flagged getter, so callers must state which tab they mean.
	 */
	public UploadDetailItem getSelectedGroupAlbum(boolean event) {
		if (event) {
			return selectedEventAlbum;
		} else {
			return selectedGroupAlbum;
		}
	}

	public void setSelectedGroupAlbum(UploadDetailItem selectedGroupAlbum, boolean event) {
		if (event) {
			this.selectedEventAlbum = selectedGroupAlbum;
		} else {
			this.selectedGroupAlbum = selectedGroupAlbum;
		}
	}

	// configuration
	public UploadConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(UploadConfiguration configuration) {
		this.configuration = configuration;
	}

	// true if there are files and all of them are pictures
	public boolean isPicsOnly() {
		if (getFiles() != null && !getFiles().isEmpty()) {
			for (MediaFile mediaFile : getFiles()) {
				// Example: for two pictures and one video, the loop returns false when it reaches
				// the video.
				if (!PostType.PICTURE.equals(mediaFile.getType())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public UploadDetailItem getSelectedChat() {
		return selectedChat;
	}

	public void setSelectedChat(UploadDetailItem selectedChat) {
		this.selectedChat = selectedChat;
	}

	public UploadDetailItem getSelectedChatUser() {
		return selectedChatUser;
	}

	public void setSelectedChatUser(UploadDetailItem selectedChatUser) {
		this.selectedChatUser = selectedChatUser;
	}
}
