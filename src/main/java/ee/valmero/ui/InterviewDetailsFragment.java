/*
 * Shows one saved symptom checker interview, loaded by the ID passed in the fragment arguments.
 * onCreate reads the ID, and onCreateView inflates the layout and starts loadInterview.
 * loadInterview keeps the content hidden behind a progress view until fetchInterview emits. The
 * observer then fills the header views found on the inflated view and calls renderInterview.
 * renderInterview flattens the interview into one ordered list of InterviewResultItem rows for
 * SymptomCheckerInterviewAdapter. The single subscription field links loadInterview to onDestroy,
 * which disposes the request if it is still running.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Diagnosis;
import ee.valmero.model.symptom.checker.DiagnosisCondition;
import ee.valmero.model.symptom.checker.Evidence;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.model.symptom.checker.InterviewResultItem;
import ee.valmero.model.symptom.checker.Question;
import ee.valmero.model.symptom.checker.QuestionItem;
import ee.valmero.ui.adapters.SymptomCheckerInterviewAdapter;
import ee.valmero.utils.BusinessUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Details of past symptom checker interview.
 */
public class InterviewDetailsFragment extends AbstractBaseFragment
{
    private static final String TAG = "InterviewDetailsFragment";

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    public static final String ARG_INTERVIEW_ID = "interviewId";

    private View progressBar;
    private View generalInfoContainer;
    private RecyclerView interviewItems;
    /**
     * Boxed ID read in onCreate. It stays null only when the fragment has no arguments at all.
     */
    private Long interviewId;

    /**
     * Holds the running fetch so that onDestroy can dispose it after the view's owner is gone.
     */
    private DisposableObserver<?> subscription;

    /**
     * @param interviewId Interview ID
     * @return A new instance of fragment InterviewDetailsFragment.
     */
    public static InterviewDetailsFragment newInstance(final Long interviewId)
    {
        // The ID must be non-null: Bundle.putLong takes a primitive long, so unboxing a null ID
        // throws a NullPointerException.
        final InterviewDetailsFragment fragment = new InterviewDetailsFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_INTERVIEW_ID, interviewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Bundle.getLong returns 0 if the key is absent, so arguments without this key give an
            // ID of 0 rather than null.
            interviewId = getArguments().getLong(ARG_INTERVIEW_ID);
        }
    }

    @Override
    public void onDestroy()
    {
        // The null check covers a fragment destroyed before onCreateView ever subscribed.
        // Disposing only when not already disposed avoids a second dispose call.
        if (subscription != null && !subscription.isDisposed())
        {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        // The view is not attached here (false) because the fragment host attaches the returned
        // view itself.
        final View view = inflater.inflate(R.layout.fragment_interview_details, container, false);
        progressBar = view.findViewById(R.id.progress);
        generalInfoContainer = view.findViewById(R.id.generalInfoContainer);
        interviewItems = view.findViewById(R.id.interviewItems);
        // RecyclerView lays out no rows without a layout manager. The default LinearLayoutManager
        // stacks the rows vertically.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        interviewItems.setLayoutManager(layoutManager);

        bindBackButton(view);
        // The root view is passed along because the header views (image, name, info, date) are
        // looked up on it when data arrives, not kept in fields.
        loadInterview(view);

        return view;
    }

    private void loadInterview(final View view)
    {
        // Both content areas stay hidden and the progress view shown until the observer receives a
        // non-null interview.
        interviewItems.setVisibility(View.GONE);
        generalInfoContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Created once before subscribing and captured by the anonymous observer below.
        final SimpleDateFormat dateFormatter = getDateFormatter();

        subscription =
            getSymptomCheckerController().fetchInterview(interviewId)
                .subscribeWith(new DisposeOnCompleteObserver<Interview>()
                {
                   @Override
                   public void onNext(final Interview interview)
                   {
                       // A null interview changes nothing, so the progress view stays visible.
                       if (interview != null)
                       {
                           // The photo is requested only for a non-empty URL; otherwise the image
                           // view keeps whatever the layout gives it. The placeholder is shown
                           // while Picasso loads.
                           if (interview.getUser() != null
                               && interview.getUser().getFileUrl() != null
                               && !interview.getUser().getFileUrl().isEmpty())
                           {
                               final ImageView userImageView = view.findViewById(R.id.userImage);
                               getPicasso().load(interview.getUser().getFileUrl())
                                   .placeholder(R.drawable.profile_placeholder).into(userImageView);
                           }
                           final TextView userNameView = view.findViewById(R.id.userName);
                           if (interview.getUser() != null)
                           {
                               userNameView.setText(String.format("%s %s",
                                   interview.getUser().getFirstname(),
                                   interview.getUser().getLastname()));
                           }
                           final TextView userInfoView = view.findViewById(R.id.userInfo);
                           // A null selfTest flag counts as false. For a self-test the age and sex
                           // go in the header. Otherwise the header line is made INVISIBLE, which
                           // keeps its space, and convertToInterviewResultItems adds the same data
                           // as list rows instead.
                           if (interview.getSelfTest() != null && interview.getSelfTest())
                           {
                               // Sex is compared case-insensitively, and any value other than
                               // "male" (including null) shows the female string. For example, age
                               // 34 with sex "MALE" becomes "34, " plus the male label.
                               userInfoView.setText(String.format("%s, %s", interview.getAge(),
                                "male".equalsIgnoreCase(interview.getSex()) ?
                                    getString(R.string.symptom_checker_step_2_male) :
                                    getString(R.string.symptom_checker_step_2_female)));
                           }
                           else
                           {
                            userInfoView.setVisibility(View.INVISIBLE);
                           }
                           final TextView interviewDateTime = view.findViewById(R.id.interviewDateTime);
                           interviewDateTime.setText(dateFormatter.format(interview.getCreated()));
                           interviewDateTime.setVisibility(View.VISIBLE);
                           // The adapter is set before the final visibility switch, so the list
                           // appears already filled.
                           renderInterview(interview);

                           progressBar.setVisibility(View.GONE);
                           interviewItems.setVisibility(View.VISIBLE);
                           generalInfoContainer.setVisibility(View.VISIBLE);
                       }
                   }

                   @Override
                   public void onError(final Throwable e)
                   {
                       super.onError(e);
                       // The interview ID is logged with the error. Nothing here changes
                       // visibility, so the progress view is left as it was.
                       Log.e(TAG, "Failed loading interview ID=" + interviewId, e);
                   }
                });
    }

    private void renderInterview(final Interview interview)
    {
        // The adapter receives the fragment, the whole interview and the flattened rows. It also
        // gets a flag that isUserBusinessServiceProvider computes from the current user session.
        final SymptomCheckerInterviewAdapter adapter = new SymptomCheckerInterviewAdapter(this,
            interview, convertToInterviewResultItems(interview),
            isUserBusinessServiceProvider(getUserSession()));
        interviewItems.setAdapter(adapter);
        interviewItems.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the rows in a fixed order. The interviewed person comes first, for non-self-tests
     * only. Then come conditions, generic risk factors, location risk factors, initial symptoms,
     * the question history and the rating. Section headers are rows with only a title set. Content
     * rows carry text or question fields that the adapter reads.
     */
    private List<InterviewResultItem> convertToInterviewResultItems(final Interview interview)
    {
        final List<InterviewResultItem> items = new ArrayList<>();

        if (interview.getSelfTest() == null || !interview.getSelfTest())
        {
            final InterviewResultItem interviewedPersonItem = new InterviewResultItem();
            interviewedPersonItem.setTitle(getString(R.string.symptom_checker_result_interviewed_person));
            items.add(interviewedPersonItem);
            final InterviewResultItem interviewedPerson = new InterviewResultItem();
            interviewedPerson.setText(String.format("%s, %s",
                interview.getAge(), "male".equalsIgnoreCase(interview.getSex()) ?
                    getString(R.string.symptom_checker_step_2_male) :
                    getString(R.string.symptom_checker_step_2_female)));
            items.add(interviewedPerson);
        }

        // The conditions header is always added, even when getFinalConditions returns null and no
        // condition rows follow.
        final InterviewResultItem conditionsTitle = new InterviewResultItem();
        conditionsTitle.setTitle(getString(R.string.symptom_checker_result_conditions));
        items.add(conditionsTitle);

        final List<DiagnosisCondition> finalConditions = getFinalConditions(interview);
        if (finalConditions != null)
        {
            for (final DiagnosisCondition condition : finalConditions)
            {
                final InterviewResultItem conditionItem = new InterviewResultItem();
                // Each condition row keeps the condition ID and the raw probability, and also the
                // value that BusinessUtil.getProbability derives from it. setCondition(true) tells
                // these rows apart from plain text rows.
                conditionItem.setId(condition.getCondition().getId());
                conditionItem.setValue(BusinessUtil.getProbability(condition.getProbability()));
                conditionItem.setProbability(condition.getProbability());
                // The common name is preferred; the formal name is used only when the common name
                // is null. The same fallback is applied to every evidence row below.
                conditionItem.setText(condition.getCondition().getCommonName() != null ?
                                          condition.getCondition().getCommonName() :
                                          condition.getCondition().getName());
                conditionItem.setCondition(true);
                items.add(conditionItem);
            }
        }

        // Only evidence whose risk tag is exactly "GENERIC" and whose choice is "present" is
        // included. The header is added only when at least one such row exists.
        final List<Evidence> genericRiskFactors = getRiskFactors(interview.getEvidence(), "GENERIC");
        if (genericRiskFactors != null && !genericRiskFactors.isEmpty())
        {
            final InterviewResultItem genericRiskFactorsTitle = new InterviewResultItem();
            genericRiskFactorsTitle.setTitle(getString(R.string.symptom_checker_result_generic_risk_factors));
            items.add(genericRiskFactorsTitle);

            for (final Evidence evidence : genericRiskFactors)
            {
                final InterviewResultItem evidenceItem = new InterviewResultItem();
                evidenceItem.setText(evidence.getCommonName() != null ?
                                         evidence.getCommonName() : evidence.getName());
                items.add(evidenceItem);
            }
        }

        // The same rule with the tag "LOCATION". A location risk factor answered anything other
        // than "present" is left out.
        final List<Evidence> locationRiskFactors = getRiskFactors(interview.getEvidence(), "LOCATION");
        if (locationRiskFactors != null && !locationRiskFactors.isEmpty())
        {
            final InterviewResultItem locationRiskFactorsTitle = new InterviewResultItem();
            locationRiskFactorsTitle.setTitle(getString(R.string.symptom_checker_result_location_risk_factors));
            items.add(locationRiskFactorsTitle);

            for (final Evidence evidence : locationRiskFactors)
            {
                final InterviewResultItem evidenceItem = new InterviewResultItem();
                evidenceItem.setText(evidence.getCommonName() != null ?
                                         evidence.getCommonName() : evidence.getName());
                items.add(evidenceItem);
            }
        }

        // Unlike the risk factor sections, this header is always shown, even with no initial
        // symptoms. interview.getEvidence() must be non-null here, because getInitialSymptoms
        // iterates it directly.
        final InterviewResultItem initialSymptomsTitle = new InterviewResultItem();
        initialSymptomsTitle.setTitle(getString(R.string.symptom_checker_result_initial_symptoms));
        items.add(initialSymptomsTitle);

        final List<Evidence> initialSymptoms = getInitialSymptoms(interview.getEvidence());
        for (final Evidence evidence : initialSymptoms)
        {
            final InterviewResultItem evidenceItem = new InterviewResultItem();
            evidenceItem.setText(evidence.getCommonName() != null ?
                                     evidence.getCommonName() : evidence.getName());
            items.add(evidenceItem);
        }

        final InterviewResultItem questionsTitle = new InterviewResultItem();
        questionsTitle.setTitle(getString(R.string.symptom_checker_result_questions));
        items.add(questionsTitle);

        // The last diagnosis is not shown as a question. Its conditions already appear above
        // through getFinalConditions.
        final List<Diagnosis> diagnosisHistory = interview.getDiagnosisHistory();

        // The loop stops at size() - 1, so it skips the last entry. With 4 entries, questions 1 to
        // 3 come from entries 0 to 2. With 1 entry, or with an empty or null history, no question
        // rows are added.
        for (int i = 0; diagnosisHistory != null && i < diagnosisHistory.size() - 1; i++)
        {
            final Question question = diagnosisHistory.get(i).getQuestion();
            final InterviewResultItem questionItem = new InterviewResultItem();
            questionItem.setCommonName(question.getText());
            // Questions are numbered from 1 in history order.
            questionItem.setQuestionNumber(i + 1);
            // The question row and each of its choice rows carry the question's type, so the
            // adapter can render the choices to match. getItems() must be non-null for the inner
            // loop.
            questionItem.setType(question.getType());
            items.add(questionItem);

            for (final QuestionItem questionChoice : question.getItems())
            {
                final InterviewResultItem choiceItem = new InterviewResultItem();
                choiceItem.setId(questionChoice.getId());
                choiceItem.setCommonName(questionChoice.getCommonName());
                choiceItem.setName(questionChoice.getName());
                choiceItem.setChoices(questionChoice.getChoices());
                choiceItem.setType(question.getType());
                items.add(choiceItem);
            }
        }

        // The rating section appears only for a rating above 0. A rating of 7 gives a header plus
        // a row reading "7/10".
        if (interview.getRating() != null && interview.getRating().getRating() > 0)
        {
            final InterviewResultItem ratingTitle = new InterviewResultItem();
            ratingTitle.setTitle(getString(R.string.symptom_checker_result_rating));
            items.add(ratingTitle);
            final InterviewResultItem ratingItem = new InterviewResultItem();
            ratingItem.setText(interview.getRating().getRating() + "/10");
            items.add(ratingItem);
        }

        return items;
    }

    /**
     * Takes the last entry of the diagnosis history as the final diagnosis. Returns null for a
     * null or empty history, which the caller checks before iterating.
     */
    private List<DiagnosisCondition> getFinalConditions(final Interview interview)
    {
        final List<Diagnosis> diagnosisHistory = interview.getDiagnosisHistory();
        if (diagnosisHistory != null && !diagnosisHistory.isEmpty())
        {
            final Diagnosis finalDiagnosis = diagnosisHistory.get(diagnosisHistory.size() - 1);
            return finalDiagnosis.getDiagnosisConditions();
        }
        return null;
    }

    /**
     * Keeps evidence whose source is "initial" or whose initial flag is true. Either condition is
     * enough, the input order is kept, and the result is never null.
     */
    private List<Evidence> getInitialSymptoms(final List<Evidence> evidenceList)
    {
        final List<Evidence> evidence = new ArrayList<>();
        for (final Evidence item : evidenceList)
        {
            if ((item.getSource() != null && "initial".equals(item.getSource()))
                || (item.getInitial() != null && item.getInitial()))
            {
                evidence.add(item);
            }
        }
        return evidence;
    }

    /**
     * The tag comparison is exact and case-sensitive. An item also needs the choice ID "present",
     * so an item tagged "LOCATION" but answered "absent" is skipped. The result is never null,
     * though it may be empty.
     */
    private List<Evidence> getRiskFactors(final List<Evidence> evidenceList, final String riskTag)
    {
        final List<Evidence> evidence = new ArrayList<>();
        for (final Evidence item : evidenceList)
        {
            if (item.getRiskTag() != null && item.getRiskTag().equals(riskTag) &&
                "present".equals(item.getChoiceId()))
            {
                evidence.add(item);
            }
        }
        return evidence;
    }
}
