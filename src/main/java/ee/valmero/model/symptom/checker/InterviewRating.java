/*
 * Links a rating to its interview and, when one is chosen, to a condition. It has accessors only.
 */
package ee.valmero.model.symptom.checker;

import ee.valmero.model.BaseEntity;

/**
 * The user's rating of an interview result (stars out of ten), with a comment and optionally the
 * condition the user considers right. An id above zero means a rating is already stored.
 */
public class InterviewRating extends BaseEntity {

    private static final long serialVersionUID = 20200108L;

    private Interview interview;
    /**
     * Boxed Integer. Nothing here bounds the value or rejects null, so range checks belong to the
     * caller.
     */
    private Integer rating;
    private String comment;
    /**
     * Null when the user picks no condition. A Condition here may carry nothing but an id and
     * names, with no triage.
     */
    private Condition condition;

    public Interview getInterview() {
        return interview;
    }

    public void setInterview(Interview interview) {
        this.interview = interview;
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

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }
}
