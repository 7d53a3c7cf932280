/*
 * Holds the id and the created and modified timestamps shared by backend entities; all three are
 * nullable, so an unsaved or partly sent entity leaves them null.
 */
package ee.valmero.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the backend entities: a Serializable holder of the entity id and its created and
 * modified times. Many subclasses declare their own id field and override the accessors.
 */
public class BaseEntity implements Serializable {
    /**
     * The subclasses shown here use the same value; changing it makes instances serialized earlier
     * fail to deserialize.
     */
    private static final long serialVersionUID = 20170629L;

    private Long id;
    private Date created;
    private Date modified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }
}
