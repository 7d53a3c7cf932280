/*
 * Lists digital resources in a recycler view, taking them from one of four sources picked by
 * fragment arguments: cached coaching-topic children, coaching topics, evaluation recommendations,
 * or resources tagged MENTAL_HEALTH_AUDIOBOOKS in the user's device language. Arguments are read
 * in onCreate and views are bound in onCreateView. Each onResume starts a load unless the
 * subscription field shows one still running, and onDestroy disposes it. A result either installs
 * a fresh adapter or shows the empty view. Swipe gestures made while the adapter is in detailed
 * view become small scrolls of the list.
 */
package ee.valmero.ui.digital.resource;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import ee.valmero.R;
import ee.valmero.model.digital.resource.DigitalResource;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.ui.adapters.DigitalResourceAdapter;
import ee.valmero.ui.components.CustomRecyclerView;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

public class DigitalResourcesFragment extends AbstractBaseFragment {

    public static final String ARG_COACHING_TOPICS = "coachingTopics";

    public static final String ARG_EVALUATION_ID = "evaluationId";

    public static final String ARG_SELECTED_PARENT_COACHING_TOPIC = "selectedParentCoachingTopic";

    public static final String TAG = "DigitalResourcesFragment";

    private ImageView emptyImage;

    private TextView emptyText;

    private View progressBar;

    private View separator;

    public Long evaluationId;

    private CustomRecyclerView recyclerView;

    private Boolean coachingTopics;

    private Long selectedParentCoachingTopic;

    /**
     * Holds the load in flight. When it is non-null and not disposed, loadDigitalResources starts
     * no second load.
     */
    private DisposableObserver<?> subscription;

    private DigitalResourceAdapter listAdapter;

    public static DigitalResourcesFragment newInstance() {
        return new DigitalResourcesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Bundle.getLong yields 0 for a missing key, so once arguments exist this is never
            // null, even when no evaluation id was put in them.
            evaluationId = getArguments().getLong(ARG_EVALUATION_ID);
        }

        if (getArguments() != null) {
            // getBoolean yields false for a missing key, so a bundle without this key leaves
            // coaching topics off.
            coachingTopics = getArguments().getBoolean(ARG_COACHING_TOPICS);
        }

        if (getArguments() != null) {
            // A missing key gives 0, which loadDigitalResources and renderCoachingTopics treat as
            // no parent selected.
            selectedParentCoachingTopic = getArguments().getLong(ARG_SELECTED_PARENT_COACHING_TOPIC);
        }
    }

    @Override
    public void onDestroy() {

        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadDigitalResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_digital_resources, container, false);

        // create recycler view UI elements
        recyclerView = (CustomRecyclerView) v.findViewById(R.id.digitalResources);
        // Tells the RecyclerView that content changes do not alter its own size, so it can skip
        // re-measuring.
        recyclerView.setHasFixedSize(true);

        // create empty recycler view UI elements
        emptyImage = (ImageView) v.findViewById(R.id.noContentImage);

        // create empty recycler view UI elements
        emptyText = (TextView) v.findViewById(R.id.noContentText);

        // create progress bar UI elements
        progressBar = v.findViewById(R.id.progress);

        // create separator UI element
        separator = v.findViewById(R.id.separator);

        // change toolbar title text with the services categories
        TextView viewTitle = v.findViewById(R.id.viewTitle);
        // The coaching-topics title takes priority over the evaluation title. If neither applies,
        // the layout's own title stays.
        if (coachingTopics != null && coachingTopics) {
            viewTitle.setText(R.string.services_coaching);
        } else if (evaluationId != null) {
            viewTitle.setText(R.string.my_mental_profile_overview_recommendations);
        }

        // set layoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // set custom event listener for the swipe gesture
        recyclerView.setSwipeController(new CustomRecyclerView.SwipeController() {

            @Override
            public boolean isSwipeEnabled() {
                return listAdapter.isInDetailedView();
            }

            @Override
            public void onSwipeUp() {
                // When the adapter's scrollToTop reports true, the list is nudged 10 pixels toward
                // its start. onSwipeDown mirrors this by 10 pixels toward its end.
                if (listAdapter.scrollToTop()) {
                    recyclerView.scrollBy(0, -10);
                }
            }

            @Override
            public void onSwipeDown() {
                if (listAdapter.scrollToBottom()) {
                    recyclerView.scrollBy(0, 10);
                }
            }
        });

       return v;
    }

    private void loadDigitalResources() {
        // skip if a load is already in progress
        if (subscription == null || subscription.isDisposed()) {
            // reset recycler view
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            Observable<DigitalResource> observable = null;

            // either reuse the cached coaching topics or load them
            if (selectedParentCoachingTopic != null && selectedParentCoachingTopic > 0L
                    && getDigitalResourceController().getCoachingTopics() != null) {
                // Served from the controller cache filled by an earlier coaching-topics load. It
                // renders at once and leaves observable null, so no subscription is made.
                renderCoachingTopics(getDigitalResourceController().getCoachingTopics().getChildren());
            } else if (coachingTopics != null && coachingTopics) {
                observable = getCoachingTopics();
            } else if (evaluationId != null) {
                observable = getEvaluationRecommendationsObservable(evaluationId);
            } else {
                observable = getDigitalResourceObservable();
            }
            if (observable != null) {
                // subscribeWith returns the observer it was given. That observer is kept so later
                // resumes and onDestroy can check or dispose it.
                subscription = (DisposableObserver<?>) observable.subscribeWith(new DisposeOnCompleteObserver<DigitalResource>() {

                    @Override
                    public void onNext(DigitalResource service) {
                        // The emitted root is unwrapped to its children. A null root or a root
                        // with no children shows the empty view instead.
                        if (service != null && service.getChildren().size() > 0) {
                            List<DigitalResource> digitalResources = service.getChildren();

                            Log.d(TAG, "Digital resources found: " + digitalResources.size());

                            if (coachingTopics != null && coachingTopics) {
                                // cache coaching topics in the controller
                                getDigitalResourceController().setCoachingTopics(service);
                                // render services
                                renderCoachingTopics(digitalResources);
                            } else {
                                renderDigitalResources(digitalResources);
                            }
                        } else {
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs the base observer's error handling before the error is logged and
                        // the empty view is shown.
                        super.onError(e);

                        Log.e(TAG, "Failed loading requests", e);

                        showEmptyView();
                    }
                });
            }
        }
    }

    private void renderCoachingTopics(List<DigitalResource> digitalResources) {
        // With selected parent 5 and topics whose ids are 3 and 5, the children of topic 5 are
        // rendered. If no id matches, childCoachingTopics stays null and null is handed to the
        // adapter.
        if (selectedParentCoachingTopic != null && selectedParentCoachingTopic != 0) {
            List<DigitalResource> childCoachingTopics = null;

            for (DigitalResource coachingTopic : digitalResources) {
                if (coachingTopic.getId().equals(selectedParentCoachingTopic)) {
                    childCoachingTopics = coachingTopic.getChildren();
                    break;
                }
            }
            renderDigitalResources(childCoachingTopics);
        } else {
            renderDigitalResources(digitalResources);
        }
    }

    private Observable<DigitalResource> getDigitalResourceObservable() {
        Observable<DigitalResource> observable;

        observable = getDigitalResourceController()
                .findByTagAndLanguage(
                        "MENTAL_HEALTH_AUDIOBOOKS",
                        getUserSession().getUser().getDeviceLanguage(),
                        true);
        return observable;
    }

    private Observable<DigitalResource> getEvaluationRecommendationsObservable(Long evaluationId) {
        Observable<DigitalResource> observable;

        observable = getDigitalResourceController()
                .findEvaluationRecommendations(
                        evaluationId,
                        getUserSession().getUser().getDeviceLanguage(),
                        true);
        return observable;
    }

    private Observable<DigitalResource> getCoachingTopics() {
        Observable<DigitalResource> observable;

        observable = getDigitalResourceController()
                .findCoachingTopics(
                        getUserSession().getUser().getDeviceLanguage());

        return observable;
    }

    private void renderDigitalResources(List<DigitalResource> digitalResources) {
        // Make UI changes
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        separator.setVisibility(View.VISIBLE);

        // create and set recycler view adapter
        listAdapter = new DigitalResourceAdapter(this, digitalResources, separator);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {

        // update UI components
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
    }
}
