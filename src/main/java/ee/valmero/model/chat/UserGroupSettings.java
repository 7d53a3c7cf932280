/*
 * Holds six access rules for one group, each a UserGroupLimitation value, with a back-reference to
 * the owning UserGroup. UserGroup reads postingLimitation in isAddingAllowed, where only
 * ANY_MEMBER opens adding to non-admins. It reads memberInfoLimitation in isMemberViewAllowed,
 * where only PUBLIC opens the member list to non-members.
 */
package ee.valmero.model.chat;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.enums.UserGroupLimitation;

public class UserGroupSettings extends BaseEntity {
    private static final long serialVersionUID = 20160217L;

    /**
     * This is only a back-reference: setting it does not make this object the group's settings, so
     * both sides must be linked separately.
     */
    private UserGroup userGroup;

    private UserGroupLimitation contentVisibilityLimitation;

    /**
     * A null value here never equals ANY_MEMBER, so UserGroup then allows adding only for admins.
     */
    private UserGroupLimitation postingLimitation;

    private UserGroupLimitation discoveryLimitation;

    private UserGroupLimitation joinLimitation;

    private UserGroupLimitation inviteLimitation;

    /**
     * If this is null, isMemberViewAllowed falls back to requiring ACTIVE membership.
     */
    private UserGroupLimitation memberInfoLimitation;

    public UserGroupLimitation getContentVisibilityLimitation() {
        return contentVisibilityLimitation;
    }

    public void setContentVisibilityLimitation(UserGroupLimitation contentVisibilityLimitation) {
        this.contentVisibilityLimitation = contentVisibilityLimitation;
    }

    public UserGroupLimitation getPostingLimitation() {
        return postingLimitation;
    }

    public void setPostingLimitation(UserGroupLimitation postingLimitation) {
        this.postingLimitation = postingLimitation;
    }

    public UserGroupLimitation getDiscoveryLimitation() {
        return discoveryLimitation;
    }

    public void setDiscoveryLimitation(UserGroupLimitation discoveryLimitation) {
        this.discoveryLimitation = discoveryLimitation;
    }

    public UserGroupLimitation getJoinLimitation() {
        return joinLimitation;
    }

    public void setJoinLimitation(UserGroupLimitation joinLimitation) {
        this.joinLimitation = joinLimitation;
    }

    public UserGroupLimitation getInviteLimitation() {
        return inviteLimitation;
    }

    public void setInviteLimitation(UserGroupLimitation inviteLimitation) {
        this.inviteLimitation = inviteLimitation;
    }

    public UserGroupLimitation getMemberInfoLimitation() {
        return memberInfoLimitation;
    }

    public void setMemberInfoLimitation(UserGroupLimitation memberInfoLimitation) {
        this.memberInfoLimitation = memberInfoLimitation;
    }

    public UserGroup getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(UserGroup userGroup) {
        this.userGroup = userGroup;
    }
}
