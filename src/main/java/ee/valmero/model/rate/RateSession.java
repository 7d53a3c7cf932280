/*
 * A plain bean for session feedback, where user names whose session is being rated.
 */
package ee.valmero.model.rate;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.User;

/**
 * Feedback on a session with the given user: either a star rating with a comment, or whether the
 * session helped. Unset values stay null and are left out of the request.
 */
public class RateSession extends BaseEntity {
    private static final long serialVersionUID = 20200309L;

    private User user;
    /**
     * Boxed Integer, so null means no star rating was given. Nothing here bounds the value, so any
     * range check is the caller's job.
     */
    private Integer rating;
    private String comment;
    /**
     * Boxed Boolean: true, false, or null when this kind of feedback is not given. Unboxing a null
     * value throws NullPointerException.
     */
    private Boolean curingSessionHelped;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean getCuringSessionHelped() {
        return curingSessionHelped;
    }

    public void setCuringSessionHelped(Boolean curingSessionHelped) {
        this.curingSessionHelped = curingSessionHelped;
    }
}
