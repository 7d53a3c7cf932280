/*
 * Holds a lightweight copy of a User's id, names, picture uuid, thumbnail and file URLs, phone
 * number and active flag, and getUser rebuilds a fresh User from them. Birth date is neither taken
 * from the User nor written back, so a round trip through this class loses it.
 */
package ee.valmero.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

public class SimpleUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String firstName;
    private String lastName;
    private String pictureUuid;
    private String phoneNumber;
    private String thumbnailUrl;
    private String fileUrl;
    private Date birthDate;
    private Boolean active;

    public SimpleUser() {}

    /**
     * Dereferences user at once, so it must be non-null. Values are passed in the long
     * constructor's parameter order, thumbnail before phone number.
     */
    public SimpleUser(User user) {
        this(user.getId(), user.getFirstname(), user.getLastname(), user.getPictureUuid(), user.getThumbnailUrl(), user.getPhoneNumber(), user.getFileUrl(), user.isActive());
    }

    public SimpleUser(long id, String firstName, String lastName, String pictureUuid, String thumbnailUrl, String phoneNumber, String fileUrl, Boolean active) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pictureUuid = pictureUuid;
        this.thumbnailUrl = thumbnailUrl;
        this.phoneNumber = phoneNumber;
        this.fileUrl = fileUrl;
        this.active = active;
    }

    /**
     * Creates a new User on every call, so changes to it do not reach this object. Fields not set
     * here are whatever a new User starts with.
     */
    public User getUser() {
        User user = new User();
        user.setId(id);
        user.setFirstname(firstName);
        user.setLastname(lastName);
        user.setPictureUuid(pictureUuid);
        user.setThumbnailUrl(thumbnailUrl);
        user.setPhoneNumber(phoneNumber);
        user.setFileUrl(fileUrl);
        user.setActive(active);
        return user;
    }

    public Long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPictureUuid() {
        return pictureUuid;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    @JsonIgnore
    public String getFullName() {
        // Null parts print as the text null: first name A with a null last name gives "A null".
        // @JsonIgnore keeps this value out of Jackson output.
        return String.format("%s %s", this.firstName, this.lastName);
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
