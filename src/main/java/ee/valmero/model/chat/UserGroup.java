/*
 * Models a user group as seen by one user: group details and counts, optional cover and profile
 * posts, tags, a booking and a time span. It also carries that viewer's own membership status and
 * admin flag. The two permission methods combine these viewer fields with the attached
 * UserGroupSettings to decide whether the viewer may add content and see the member list. Both
 * treat missing data as denial rather than throwing, so a partly loaded group yields false instead
 * of a NullPointerException.
 */
package ee.valmero.model.chat;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.Booking;
import ee.valmero.model.Post;
import ee.valmero.model.enums.UserGroupLimitation;
import ee.valmero.model.enums.UserGroupMemberStatus;
import ee.valmero.model.enums.UserGroupType;

import java.util.Date;
import java.util.List;

public class UserGroup extends BaseEntity {
    private static final long serialVersionUID = 20160217L;

    private Long id;

    private String name;

    private Boolean privateGroup;

    private String description;

    private Boolean adminUser;

    private Post cover;

    private Post profile;

    private Long memberCount;

    private Long postCount;

    private Boolean moreThumbnails;

    private UserGroupSettings settings;

    private UserGroupMemberStatus userStatus;

    /**
     * Defaults to GENERIC and is protected so subclasses can assign it directly; setType(null)
     * leaves it null.
     */
    protected UserGroupType type = UserGroupType.GENERIC;

    private String location;

    private Date startTime;

    private Date endTime;

    private List<UserGroupTag> tags;

    /**
     * Nullable Integer that nothing here computes; it is only stored and returned.
     */
    private Integer tagMatchCount;

    private Booking booking;

    private Boolean fullDescription;

    private Boolean superGroup;

    private Boolean surveysAllowed;

    public UserGroup() {}

    /**
     * Builds a reference that holds only the id, with every other field null and type GENERIC. For
     * such an object both permission methods return false.
     */
    public UserGroup(Long userGroupId) {
        this.id = userGroupId;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the Boolean itself, so a null privateGroup stays null; callers that unbox it in a
     * condition get a NullPointerException.
     */
    public Boolean isPrivateGroup() {
        return privateGroup;
    }

    public void setPrivateGroup(Boolean privateGroup) {
        this.privateGroup = privateGroup;
    }

    public Post getCover() {
        return cover;
    }

    public void setCover(Post cover) {
        this.cover = cover;
    }

    public Post getProfile() {
        return profile;
    }

    public void setProfile(Post profile) {
        this.profile = profile;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(Long memberCount) {
        this.memberCount = memberCount;
    }
    
    public UserGroupSettings getSettings() {
        return settings;
    }

    public void setSettings(UserGroupSettings settings) {
        this.settings = settings;
    }

    public UserGroupMemberStatus getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(UserGroupMemberStatus userStatus) {
        this.userStatus = userStatus;
    }

    public Boolean getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(Boolean adminUser) {
        this.adminUser = adminUser;
    }

    public Long getPostCount() {
        return postCount;
    }

    public void setPostCount(Long postCount) {
        this.postCount = postCount;
    }

    public Boolean isFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(Boolean fullDescription) {
        this.fullDescription = fullDescription;
    }

    /**
     * Requires status ACTIVE and then either adminUser true or a posting limitation of ANY_MEMBER.
     * A null adminUser or null settings simply fails its branch. Example: ACTIVE with adminUser
     * null and postingLimitation ANY_MEMBER gives true, while any non-ACTIVE status gives false
     * even when adminUser is true.
     */
    public boolean isAddingAllowed() {
        return getUserStatus() != null && getUserStatus() == UserGroupMemberStatus.ACTIVE && (
                    (getAdminUser() != null && getAdminUser()) || (getSettings() != null && getSettings().getPostingLimitation() == UserGroupLimitation.ANY_MEMBER));
    }

    /**
     * Either condition alone is enough: PUBLIC member info lets anyone see members, and otherwise
     * only an ACTIVE viewer can. Example: userStatus null with memberInfoLimitation PUBLIC gives
     * true, and userStatus ACTIVE with settings null also gives true.
     */
    public boolean isMemberViewAllowed() {
        return (getSettings() != null && getSettings().getMemberInfoLimitation() == UserGroupLimitation.PUBLIC)
                ||
               (getUserStatus() != null && getUserStatus() == UserGroupMemberStatus.ACTIVE);
    }

    public UserGroupType getType() {
        return type;
    }

    public void setType(UserGroupType type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public List<UserGroupTag> getTags() {
        return tags;
    }

    public void setTags(List<UserGroupTag> tags) {
        this.tags = tags;
    }

    public Integer getTagMatchCount() {
        return tagMatchCount;
    }

    public void setTagMatchCount(Integer tagMatchCount) {
        this.tagMatchCount = tagMatchCount;
    }

    public Booking getBooking() {

        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public Boolean getMoreThumbnails() {
        return moreThumbnails;
    }

    public void setMoreThumbnails(Boolean moreThumbnails) {
        this.moreThumbnails = moreThumbnails;
    }

    public Boolean getSuperGroup() {
        return superGroup;
    }

    public void setSuperGroup(Boolean superGroup) {
        this.superGroup = superGroup;
    }

    public Boolean getSurveysAllowed() {
        return surveysAllowed;
    }

    public void setSurveysAllowed(Boolean surveysAllowed) {
        this.surveysAllowed = surveysAllowed;
    }
}
