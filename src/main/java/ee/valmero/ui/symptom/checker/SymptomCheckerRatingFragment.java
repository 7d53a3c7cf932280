/*
 * Lets the user rate a finished symptom check interview with one to ten stars, a free-text comment
 * and optionally the condition they think was right, picked from a debounced server search. On
 * creation it loads any existing rating for the interview id and fills the form. Send attaches an
 * interview carrying only the local id and submits the rating. A successful send, a failed send
 * and a failed load all navigate to the interview details screen. The rating object is shared
 * state: the load replaces it, and the star, condition and send handlers update it. onDestroy
 * cancels pending search messages and both subscriptions.
 */
package ee.valmero.ui.symptom.checker;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.symptom.checker.Condition;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.model.symptom.checker.InterviewRating;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.ui.components.ConditionSuggestionAdapter;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

public class SymptomCheckerRatingFragment extends AbstractBaseFragment {

    public static final String TAG = "SymptomCheckerRatingFragment";

    public static final String ARG_INTERVIEW_ID = "interviewId";

    /**
     * Milliseconds to wait after the last keystroke before searching conditions.
     */
    private static final long AUTO_COMPLETE_DELAY = 300;

    /**
     * Message code used to post and cancel the debounced search on conditionSearchHandler.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;

    /**
     * Star view ids in display order; the star at position i stands for rating i + 1, so star7
     * means a rating of 7.
     */
    private static final int[] RATING_STARS = new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5, R.id.star6,
            R.id.star7, R.id.star8, R.id.star9, R.id.star10};

    private Handler conditionSearchHandler;

    /**
     * Starts as an empty rating so star clicks and condition picks have an object to write to. The
     * load's onNext replaces it with whatever the controller returns.
     */
    private InterviewRating rating = new InterviewRating();

    /**
     * A single field tracks both the initial load and the submit, so only one of them can be live
     * at a time.
     */
    private DisposableObserver<?> subscription;
    private DisposableObserver<?> conditionSearchSubscription;

    private ConditionSuggestionAdapter conditionSuggestionAdapter;

    /**
     * Local id of the interview being rated. It is sent with the rating and passed on to the
     * details screen.
     */
    private Long interviewId;

    private View clearCondition;

    /**
     * putLong takes a primitive long, so interviewId is unboxed here and must not be null.
     */
    public static SymptomCheckerRatingFragment newInstance(Long interviewId) {
        SymptomCheckerRatingFragment fragment = new SymptomCheckerRatingFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_INTERVIEW_ID, interviewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            interviewId = getArguments().getLong(ARG_INTERVIEW_ID);
        }
    }

    @Override
    public void onDestroy() {
        // The handler exists only once initConditionSearchView has run, which is why it is checked
        // for null.
        if (conditionSearchHandler != null) {
            conditionSearchHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
        }
        if (conditionSearchSubscription != null && !conditionSearchSubscription.isDisposed()) {
            conditionSearchSubscription.dispose();
        }
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_symptom_check, container, false);
        View progress = view.findViewById(R.id.progress);
        View mainContent = view.findViewById(R.id.mainContent);
        TextInputEditText comment = view.findViewById(R.id.commentEditText);

        bindRatingStars(view);
        bindBackButton(view);

        AppCompatAutoCompleteTextView conditionSearchEditText = view.findViewById(R.id.conditionAutoComplete);
        initConditionSearchView(conditionSearchEditText);
        clearCondition = view.findViewById(R.id.clearCondition);
        clearCondition.setOnClickListener(v -> conditionSearchEditText.setText(null));
        final View sendButton = view.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disableCustomButton(sendButton)) {
                    if (comment.getText() != null) {
                        rating.setComment(comment.getText().toString());
                    }
                    // The rating refers to its interview only through a new Interview object that
                    // carries the local id.
                    Interview interview = new Interview();
                    interview.setLocalId(interviewId);
                    rating.setInterview(interview);
                    // A click is ignored while the initial load or an earlier send is still
                    // running, because both use this one subscription field.
                    if (subscription != null && !subscription.isDisposed()) {
                        return;
                    }
                    subscription = getSymptomCheckerController().rateInterview(rating).subscribeWith(new DisposeOnCompleteObserver<InterviewRating>() {
                        @Override
                        public void onNext(InterviewRating result) {
                            // The success toast is shown before leaving the screen; the error path
                            // below does the same with a failure message.
                            Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
                            navigateToInterviewDetails(view);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                            navigateToInterviewDetails(view);
                        }
                    });
                }
            }
        });
        // The fragment's fields outlive its view, so a recreated view does not start a second load
        // while the first one is still live.
        if (subscription != null && !subscription.isDisposed()) {
            return view;
        }
        subscription = getSymptomCheckerController().getInterviewRating(interviewId).subscribeWith(new DisposeOnCompleteObserver<InterviewRating>() {
            @Override
            public void onNext(InterviewRating existingRating) {
                rating = existingRating;
                // Only a saved rating, meaning one with a positive id, fills the form; otherwise
                // the form keeps its defaults.
                if (rating != null && rating.getId() != null && rating.getId() > 0) {
                    if (rating.getRating() != null) {
                        renderStars(view, rating.getRating());
                    }
                    comment.setText(rating.getComment());
                    // set condition
                    Condition condition = rating.getCondition();
                    if (condition != null) {
                        // Shows the condition's common name, falling back to its formal name when
                        // there is none.
                        String conditionStr = condition.getCommonName() != null ? condition.getCommonName() : condition.getName();
                        conditionSearchEditText.setText(conditionStr);
                        clearCondition.setVisibility(View.VISIBLE);
                    }
                }
                // The form is revealed after a successful load whether or not a saved rating was
                // found.
                progress.setVisibility(View.GONE);
                mainContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed load leaves this screen and goes straight back to the interview
                // details.
                navigateToInterviewDetails(view);
            }
        });

        return view;
    }

    private void navigateToInterviewDetails(View view) {
        Bundle bundle = new Bundle();
        bundle.putLong("interviewId", interviewId);
        // popUpTo with inclusive true pops the back stack down to and including the existing
        // details entry, removing this screen as well, so the navigation does not stack a second
        // details screen.
        NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.interviewDetailsFragment, true).build();
        Navigation.findNavController(view).navigate(R.id.action_symptomCheckerRatingFragment_to_interviewDetailsFragment, bundle, navOptions);
    }

    private void initConditionSearchView(AppCompatAutoCompleteTextView conditionAutoComplete) {
        // A threshold of 1 allows suggestions to drop down after a single typed character.
        conditionAutoComplete.setThreshold(1);
        conditionSuggestionAdapter = new ConditionSuggestionAdapter(requireContext(), R.layout.list_item_symptom_select);
        conditionAutoComplete.setAdapter(conditionSuggestionAdapter);
        // The picked suggestion is stored on the rating immediately; typed text that is never
        // picked does not change the rating's condition.
        conditionAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
            Condition condition = conditionSuggestionAdapter.getObject(position);
            rating.setCondition(condition);
            hideSoftKeyboard();
        });
        conditionAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text.
                if (s.length() > 0) {
                    clearCondition.setVisibility(View.VISIBLE);
                } else {
                    clearCondition.setVisibility(View.GONE);
                }
                // debounce the search while the user is typing
                conditionSearchHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
                // With the 300 ms delay, typing "flu" quickly posts and cancels messages until
                // only one search, for "flu", is left.
                conditionSearchHandler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The watcher reads this field each time the text changes, so creating the handler after
        // registering the watcher works as long as no change happens in between.
        conditionSearchHandler = new Handler(msg -> {
            if (msg.what == TRIGGER_AUTO_COMPLETE) {
                // The field may have been cleared during the delay; empty text triggers no search.
                if (!TextUtils.isEmpty(conditionAutoComplete.getText())) {
                    findCondition(conditionAutoComplete.getText().toString());
                }
            }
            // Returning false lets the Handler's own handleMessage run too, and that method does
            // nothing for a plain Handler.
            return false;
        });
    }

    /**
     * Disposes any earlier search first, so only the newest query's results reach the adapter.
     */
    private void findCondition(String searchCriteria) {

        if (conditionSearchSubscription != null && !conditionSearchSubscription.isDisposed()) {
            conditionSearchSubscription.dispose();
        }

        // Results are moved onto the main thread because they update the adapter that backs the
        // dropdown.
        conditionSearchSubscription = getSymptomCheckerController().searchConditions(searchCriteria)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposeOnCompleteObserver<List<Condition>>() {
                    @Override
                    public void onNext(List<Condition> conditions) {
                        conditionSuggestionAdapter.setData(conditions);
                        conditionSuggestionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Failed searching conditions", e);
                    }
                });
    }

    private void bindRatingStars(final View view) {
        // Gives each star a click handler that carries its one-based value.
        for (int i = 0; i < RATING_STARS.length; i++) {
            int starIndex = RATING_STARS[i];
            int ratingValue = i + 1;
            bindRatingStar(view, starIndex, ratingValue);
        }
    }

    /**
     * A click stores the value on the shared rating and redraws all ten stars.
     */
    private void bindRatingStar(final View view, int viewId, int ratingIndex) {
        view.findViewById(viewId).setOnClickListener(v -> {
            rating.setRating(ratingIndex);
            renderStars(view, ratingIndex);
        });
    }

    /**
     * Fills every star whose position is below ratingIndex and dims the rest. With ratingIndex 4,
     * star1 to star4 are filled and the other six are disabled.
     */
    private void renderStars(View view, int ratingIndex) {
        for (int i = 0; i < RATING_STARS.length; i++) {
            int starIndex = RATING_STARS[i];
            ImageView ratingStar = view.findViewById(starIndex);
            if (i < ratingIndex) {
                ratingStar.setImageDrawable(getContext().getDrawable(R.drawable.ic_star));
            } else {
                ratingStar.setImageDrawable(getContext().getDrawable(R.drawable.ic_star_disabled));
            }
        }
    }
}
