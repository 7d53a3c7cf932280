/*
 * Pairs a problem string with a free-text form of it. Both come in through the single constructor
 * and can later be replaced by setters.
 */
package ee.valmero.model.summary;

import ee.valmero.model.BaseEntity;

public class ProblemEntity extends BaseEntity {

    private static final long serialVersionUID = 20200309L;

    private String problem;
    /**
     * Stored apart from problem: setting one never changes the other, and either may be null.
     */
    private String problemAsFreeText;

    public ProblemEntity(String problem, String problemAsFreeText) {
        this.problem = problem;
        this.problemAsFreeText = problemAsFreeText;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getProblemAsFreeText() {
        return problemAsFreeText;
    }

    public void setProblemAsFreeText(String problemAsFreeText) {
        this.problemAsFreeText = problemAsFreeText;
    }
}
