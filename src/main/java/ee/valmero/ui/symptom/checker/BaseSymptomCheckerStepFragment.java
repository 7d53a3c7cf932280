/*
 * Shared base for the symptom checker step fragments, which reuse the booking step plumbing for a
 * seven-step flow. Subclasses supply only their step number. The helpers read and prune the
 * evidence list of the interview held by the symptom checker controller, and each one treats a
 * missing interview or an empty evidence list as finding nothing.
 */
package ee.valmero.ui.symptom.checker;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Evidence;
import ee.valmero.model.symptom.checker.Symptom;
import ee.valmero.ui.booking.BaseBookingStepFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSymptomCheckerStepFragment extends BaseBookingStepFragment {

    @Override
    protected abstract int getStepNumber();

    @Override
    protected int getTitleResId() {
        return R.string.symptom_checker_title;
    }

    @Override
    protected int getTotalSteps() {
        return 7;
    }

    /**
     * Scans the evidence in order and returns the first entry whose id equals the given id, or
     * null when nothing matches or there is no evidence. It calls getId().equals, so every stored
     * evidence needs a non-null id.
     */
    protected Evidence findAddedEvidence(String id) {
        if (getSymptomCheckerController().getInterview() != null &&
                getSymptomCheckerController().getInterview().getEvidence() != null &&
                !getSymptomCheckerController().getInterview().getEvidence().isEmpty()) {
            for (Evidence ev : getSymptomCheckerController().getInterview().getEvidence()) {
                if (ev.getId().equals(id)) {
                    return ev;
                }
            }
        }
        return null;
    }

    /**
     * Builds new Symptom objects holding only the id and common name, one for each evidence whose
     * source is exactly "initial". It returns an empty list, not null, when there is nothing to
     * return.
     */
    protected List<Symptom> findInitialSymptoms() {
        List<Symptom> symptoms = new ArrayList<>();
        if (getSymptomCheckerController().getInterview() != null &&
                getSymptomCheckerController().getInterview().getEvidence() != null &&
                !getSymptomCheckerController().getInterview().getEvidence().isEmpty()) {
            for (Evidence ev : getSymptomCheckerController().getInterview().getEvidence()) {
                if (ev.getSource() != null && "initial".equals(ev.getSource())) {
                    Symptom symptom = new Symptom();
                    symptom.setId(ev.getId());
                    symptom.setCommonName(ev.getCommonName());
                    symptoms.add(symptom);
                }
            }
        }
        return symptoms;
    }

    /**
     * Collects evidence added at exactly this step with a sub-step at or after subStep. For step 3
     * and subStep 2, entries at 3/2 and 3/5 are kept, but 3/1 and entries with no sub-step are
     * not. Unlike the other helpers, it returns null rather than an empty list when there is no
     * evidence.
     */
    protected List<Evidence> getLastSubStepEvidence(int step, int subStep) {
        if (getSymptomCheckerController().getInterview() != null &&
                getSymptomCheckerController().getInterview().getEvidence() != null &&
                !getSymptomCheckerController().getInterview().getEvidence().isEmpty()) {
            List<Evidence> eviList = new ArrayList<>();
            for (Evidence ev : getSymptomCheckerController().getInterview().getEvidence()) {
                if (ev.getAddedAtStep() == step && ev.getAddedAtSubStep() != null && ev.getAddedAtSubStep() >= subStep) {
                    eviList.add(ev);
                }
            }
            return eviList;
        }
        return null;

    }

    /**
     * Removes each listed item from the controller interview's evidence through List.remove, which
     * matches by equals. The argument must be non-null, so a null result from
     * getLastSubStepEvidence has to be checked before calling this.
     */
    protected void removeSubStepEvidence(List<Evidence> eviList) {
        for (Evidence eviToDelete : eviList) {
            getSymptomCheckerController().getInterview().getEvidence().remove(eviToDelete);
        }
    }
}
