/*
 * A plain bean for a chat summary: the user, a list of problem entries and a free-text solution.
 */
package ee.valmero.model.summary;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.User;

import java.util.List;

/**
 * A consultant's summary of a chat with a user: the problems found and the solution chosen.
 */
public class ChatSummary extends BaseEntity {

    private static final long serialVersionUID = 20200309L;

    private User user;
    /**
     * Null until set, and it may also be empty. Handle both cases before iterating.
     */
    private List<ProblemEntity> problems;
    private String solution;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<ProblemEntity> getProblems() {
        return problems;
    }

    public void setProblems(List<ProblemEntity> problems) {
        this.problems = problems;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }
}
