/*
 * Shows the user's mental profile in three parts: a radar chart image whose touch regions open one
 * of five questionnaire sections, a wall of evaluation badges with a detail modal, and action
 * links to answer sections, review feedback, see AI recommendations or find psychology service
 * providers. Profile data lives in the questionnaire controller, which other screens share. When
 * the RELOAD_PROFILE argument is true, the profile is fetched again in the device language before
 * links and badges are built; otherwise the cached copy is used. The processingTouch flag lets one
 * chart tap proceed at a time, and each network call keeps its observer in a field that onDestroy
 * disposes.
 */
package ee.valmero.ui.mental.profile;

import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.model.BusinessField;
import ee.valmero.model.questionnaire.MyMentalProfile;
import ee.valmero.model.questionnaire.MyMentalProfileRadarChart;
import ee.valmero.model.questionnaire.MyMentalProfileSection;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.ui.AbstractServiceProvidersRedirectSupportingFragment;
import ee.valmero.ui.loader.LoadingView;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.concurrent.atomic.AtomicBoolean;

public class MyMentalProfileOverviewFragment extends AbstractServiceProvidersRedirectSupportingFragment {

    public static final String TAG = "MyMentalProfileOverviewFragment";

    /**
     * Boolean argument key that onCreate reads into profileReloadNeeded; it defaults to false when
     * absent.
     */
    public static final String EXTRA_RELOAD_PROFILE = "RELOAD_PROFILE";

    /**
     * Set when a chart tap starts being handled and cleared wherever handling ends without leaving
     * the screen. getAndSet makes the check and the claim a single step.
     */
    private final AtomicBoolean processingTouch = new AtomicBoolean(false);

    private ImageView overviewRadarChart;
    private View loadingContainer;
    private LoadingView loadingView;
    private View updatingWarning;
    /**
     * The root view is kept so that badge, link and callback code can look up views after
     * onCreateView returns.
     */
    private View view;

    private DisposableObserver<?> myMentalProfileSubscription;
    private DisposableObserver<?> tutorialCompletedSubscription;
    private DisposableObserver<?> radarChartSubscription;
    private DisposableObserver<?> questionnaireResultsSubscription;

    private boolean profileReloadNeeded;

    public static MyMentalProfileOverviewFragment newInstance() {
        return new MyMentalProfileOverviewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            profileReloadNeeded = bundle.getBoolean(EXTRA_RELOAD_PROFILE, false);
        }

        // Resets the tap guard so a newly created fragment starts ready to accept chart taps.
        processingTouch.set(false);
    }

    @Override
    public void onDestroy() {
        // Disposing pending requests stops their callbacks from touching the views of a destroyed
        // fragment.
        if (myMentalProfileSubscription != null && !myMentalProfileSubscription.isDisposed()) {
            myMentalProfileSubscription.dispose();
        }

        if (tutorialCompletedSubscription != null && !tutorialCompletedSubscription.isDisposed()) {
            tutorialCompletedSubscription.dispose();
        }

        if (radarChartSubscription != null && !radarChartSubscription.isDisposed()) {
            radarChartSubscription.dispose();
        }

        if (questionnaireResultsSubscription != null && !questionnaireResultsSubscription.isDisposed()) {
            questionnaireResultsSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_mental_profile_overview, container, false);
        updatingWarning = view.findViewById(R.id.updatingWarning);

        loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        loadingView.show();

        loadingContainer = view.findViewById(R.id.loadingContainer);
        overviewRadarChart = (ImageView) view.findViewById(R.id.overviewRadarChart);
        // Every touch event of a gesture (down, move, up) arrives here, and returning true
        // consumes the whole gesture. After the first event claims the flag, later events are
        // ignored. If an exception is thrown, the flag is released so the chart stays tappable.
        overviewRadarChart.setOnTouchListener((v, event) -> {
            try {
                processRadarChartClick(event);
            } catch (Exception e) {
                e.printStackTrace();

                processingTouch.set(false);
            }

            return true;
        });

        // On reload, links and badges are built in the fetch callback, after the new profile has
        // been stored in the controller.
        if (profileReloadNeeded) {
            // Reload mental profile in the user's device language
            loadMyMentalProfile(getUserSession().getUser().getDeviceLanguage());
        } else {
            // Just load action items and badges
            loadActionItems();
            loadBadges();
        }

        // The tutorial is marked seen when the cached profile exists and its flag is null or
        // false. On reload this check still sees the previous cached profile, because the fetch is
        // asynchronous.
        if (getQuestionnaireController().getMyMentalProfile() != null &&
                (getQuestionnaireController().getMyMentalProfile().getTutorialSeen() == null ||
                        !getQuestionnaireController().getMyMentalProfile().getTutorialSeen())) {
            markTutorialCompleted();
        }

        // The chart loads in both branches. Its callbacks hide the loader that was shown when the
        // view was created.
        loadRadarChart();

        return view;
    }

    /**
     * Badges fill views with ids badge1, badge2 and so on, by list position. The last character of
     * the badge file name is a type code that selects the layered frame drawable
     * evaluation_badge_<code>. The name minus its last two characters selects the icon placed into
     * the badge_icon layer. For example, a name "x_3" gives code '3', frame evaluation_badge_3 and
     * icon "x". Badges without a latest evaluation or file name are skipped.
     */
    private void loadBadges() {
        MyMentalProfile profile = getQuestionnaireController().getMyMentalProfile();
        if (profile != null && profile.getBadgeWall() != null && !profile.getBadgeWall().isEmpty()) {
            for (int item = 0; item < profile.getBadgeWall().size(); item++) {
                final Questionnaire questionnaire = profile.getBadgeWall().get(item);
                int itemResourceId = getResources().getIdentifier("badge" + (item + 1), "id", requireContext().getPackageName());
                if (questionnaire.getLatestEvaluation() != null && questionnaire.getLatestEvaluation().getBadgeFileName() != null) {
                    ImageView badgeView = (ImageView) view.findViewById(itemResourceId);
                    char typeCode = questionnaire.getLatestEvaluation().getBadgeFileName().charAt(questionnaire.getLatestEvaluation().getBadgeFileName().length() - 1);
                    int drawableResourceId = getResources().getIdentifier("evaluation_badge_" + typeCode, "drawable", requireContext().getPackageName());
                    // The frame resource is cast to LayerDrawable so its icon layer can be
                    // swapped. The same drawable instance is shown both in the badge and in the
                    // modal.
                    LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(requireContext(), drawableResourceId);
                    if (drawable != null && badgeView != null) {
                        int imageResourceId = getResources().getIdentifier(questionnaire.getLatestEvaluation().getBadgeFileName().substring(0, questionnaire.getLatestEvaluation().getBadgeFileName().length() - 2), "drawable", requireContext().getPackageName());
                        drawable.setDrawableByLayerId(R.id.badge_icon, ContextCompat.getDrawable(requireContext(), imageResourceId));
                        badgeView.setImageDrawable(drawable);
                        badgeView.setOnClickListener(singleBadge -> {
                            View modal = view.findViewById(R.id.badgeModal);
                            // An empty listener consumes taps on the modal so they do not reach
                            // the views beneath it.
                            modal.setOnClickListener(prevent -> {
                            });

                            ((ImageView) view.findViewById(R.id.badgeModalIcon)).setImageDrawable(drawable);
                            ((TextView) view.findViewById(R.id.badgeModalTitle)).setText(questionnaire.getTranslation().getTranslationText());
                            ((TextView) view.findViewById(R.id.badgeModalDescription)).setText(questionnaire.getLatestEvaluation().getTranslation().getTranslationText());

                            view.findViewById(R.id.badgeModalClose).setOnClickListener(click -> modal.setVisibility(View.GONE));
                            final View recommendations = view.findViewById(R.id.badgeRecommendations);
                            recommendations.setOnClickListener(click -> {
                                Bundle bundle = new Bundle();
                                // Passes the latest evaluation's id to the digital resources
                                // screen under the key "evaluationId".
                                bundle.putLong("evaluationId", questionnaire.getLatestEvaluation().getId());
                                Navigation.findNavController(requireView()).navigate(R.id.action_myMentalProfileOverviewFragment_to_digitalResourcesFragment, bundle);
                            });
                            // The type code is parsed as a number: codes 0 and 1 hide the
                            // recommendations link, and 2 or more show it. A non-digit code would
                            // throw NumberFormatException.
                            if (Integer.valueOf("" + typeCode) < 2) {
                                recommendations.setVisibility(View.GONE);
                            } else {
                                recommendations.setVisibility(View.VISIBLE);
                            }
                            modal.setVisibility(View.VISIBLE);
                        });
                    }
                }
            }
        }
    }

    /**
     * Maps the touch point, as a fraction of the view's measured size, to a section code. Regions
     * are tested in order and the first match wins. On a 400x400 view, (300, 350) matches the
     * first test (x > 200, y > 300) and opens DOM-STRESS. (100, 100) fails the second test (y is
     * not > 240) but passes the third (x < 120, y < 200) and opens DOM-TIME. The exact centre
     * (200, 200) matches no region.
     */
    private void processRadarChartClick(MotionEvent event) {
        // A true previous value means an earlier event already claimed handling, so this event is
        // dropped.
        if (processingTouch.getAndSet(true)) {
            // Already processing.
            return;
        }

        int finalHeight = overviewRadarChart.getMeasuredHeight();
        int finalWidth = overviewRadarChart.getMeasuredWidth();

        float xValue = event.getX();
        float yValue = event.getY();
        Log.d(TAG, xValue + " " + yValue + " " + finalHeight + " " + finalWidth);

        if (xValue > finalWidth * 0.5 &&
                yValue > finalHeight * 0.75) {
            Log.d(TAG, "Open stress and resilience");
            openSection("DOM-STRESS");
        } else if (xValue < finalWidth * 0.5 &&
                yValue > finalHeight * 0.6) {
            Log.d(TAG, "Open sociability");
            openSection("DOM-SOCIAL");
        } else if (xValue < finalWidth * 0.3 &&
                yValue < finalHeight * 0.5) {
            Log.d(TAG, "Open self and time");
            openSection("DOM-TIME");
        } else if (xValue > finalWidth * 0.3 &&
                xValue < finalWidth * 0.7 &&
                yValue < finalHeight * 0.3) {
            Log.d(TAG, "Open habits");
            openSection("DOM-HABITS");
        } else if (xValue > finalWidth * 0.7 &&
                yValue > finalHeight * 0.3 &&
                yValue < finalHeight * 0.7) {
            Log.d(TAG, "Open thoughts");
            openSection("DOM-THO");
        } else {
            // No region matched, so the flag is released and the next tap can be handled.
            processingTouch.set(false);
        }
    }

    /**
     * The AI recommendation link, the service provider link and dividers 0, 3 and 4 are always
     * shown. The answering link with divider1, and the feedback link with divider2, depend on the
     * section completion state of the cached profile.
     */
    private void loadActionItems() {
        final View aiRecommendation = view.findViewById(R.id.aiRecommendation);
        aiRecommendation.setOnClickListener(nav -> viewAiRecommendations(view));
        aiRecommendation.setVisibility(View.VISIBLE);
        View divider0 = view.findViewById(R.id.divider0);
        divider0.setVisibility(View.VISIBLE);

        final View startAnswering = view.findViewById(R.id.startAnswering);
        final View divider1 = view.findViewById(R.id.divider1);
        final View viewProfileFeedback = view.findViewById(R.id.viewProfileFeedback);
        final View divider2 = view.findViewById(R.id.divider2);

        final View viewServiceProviders = view.findViewById(R.id.viewServiceProviders);
        viewServiceProviders.setOnClickListener(listener -> loadCategoriesAndRedirectToServiceProviders(view));
        viewServiceProviders.setVisibility(View.VISIBLE);

        View divider3 = view.findViewById(R.id.divider3);
        divider3.setVisibility(View.VISIBLE);
        View divider4 = view.findViewById(R.id.divider4);
        divider4.setVisibility(View.VISIBLE);

        // With no cached profile, both completion checks return false, so only the always-shown
        // links remain.
        if (hasIncompleteSections()) {
            startAnswering.setOnClickListener(navigation -> Navigation.findNavController(view).navigate(R.id.action_myMentalProfileOverviewFragment_to_myMentalProfileSectionPickerFragment));
            startAnswering.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
        } else {
            startAnswering.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        }

        if (hasCompletedSections()) {
            viewProfileFeedback.setVisibility(View.VISIBLE);
            viewProfileFeedback.setOnClickListener(navigation -> {
                Bundle bundle = new Bundle();
                // Opens the same section picker destination used by the answering link, adding the
                // COMPLETED_ONLY flag.
                bundle.putBoolean("COMPLETED_ONLY", true);
                Navigation.findNavController(view).navigate(R.id.action_myMentalProfileOverviewFragment_to_myMentalProfileSectionPickerFragment, bundle);
            });
            divider2.setVisibility(View.VISIBLE);
        } else {
            viewProfileFeedback.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }
    }

    private void viewAiRecommendations(View view) {
        Navigation.findNavController(view).navigate(R.id.action_myMentalProfileOverviewFragment_to_questionnaireAiRecommendationsFragment);
    }

    /**
     * The fetched profile is stored in the controller before links and badges are rebuilt, so the
     * completion checks read the new data. A failure is only logged, and the links keep their
     * layout defaults.
     */
    private void loadMyMentalProfile(String languageCode) {
        myMentalProfileSubscription = getQuestionnaireController().fetchMyMentalProfile(languageCode)
                .subscribeWith(new DisposeOnCompleteObserver<MyMentalProfile>() {
                    @Override
                    public void onNext(MyMentalProfile response) {
                        getQuestionnaireController().setMyMentalProfile(response);
                        loadActionItems();
                        loadBadges();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Failed loading mental profile", throwable);
                    }
                });
    }

    /**
     * Hides the chart and shows the loader, then finds the section whose questionnaire code name
     * matches. Exceptions from the view changes are swallowed so that the section lookup still
     * runs.
     */
    private void openSection(final String sectionCodeName) {
        try {
            overviewRadarChart.setVisibility(View.INVISIBLE);
            loadingContainer.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.show();
        } catch (Exception e) {
            // Just skip it..
        }

        if (getQuestionnaireController().getMyMentalProfile() != null) {
            for (MyMentalProfileSection section : getQuestionnaireController().getMyMentalProfile().getSections()) {
                if (sectionCodeName.equals(section.getQuestionnaire().getCodeName())) {
                    // A null completed flag is treated as not completed, so that section opens its
                    // intro instead.
                    if (section.getCompleted() != null && section.getCompleted()) {
                        loadResults(section);
                    } else {
                        goToQuestionnaireIntro(section);
                    }
                }
            }
        }
    }

    private void goToQuestionnaireIntro(MyMentalProfileSection section) {
        loadingView.hide();
        loadingContainer.setVisibility(View.GONE);
        // The section is stored in the shared controller before navigating, for the intro screen
        // to use.
        getQuestionnaireController().setSelectedSection(section);

        Navigation.findNavController(requireView()).navigate(R.id.action_myMentalProfileOverviewFragment_to_myMentalProfileQuestionnaireIntroFragment);
    }

    /**
     * On success, the questionnaire is stored in the controller and the results screen opens. On
     * error, the chart is shown again and the tap flag is cleared so another section can be tried.
     */
    private void loadResults(MyMentalProfileSection section) {
        questionnaireResultsSubscription = getQuestionnaireController().fetchMyMentalProfileSectionResults(section.getQuestionnaire().getId())
                .subscribeWith(new DisposeOnCompleteObserver<Questionnaire>() {

                    @Override
                    public void onNext(Questionnaire response) {
                        loadingView.hide();
                        loadingContainer.setVisibility(View.GONE);

                        if (response != null) {
                            Log.d(TAG, "Response id: " + response.getId());
                            getQuestionnaireController().setSelectedQuestionnaire(response);
                            goToQuestionnaireResultsView();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Failed loading questionnaire results", throwable);

                        loadingView.hide();
                        loadingContainer.setVisibility(View.GONE);
                        overviewRadarChart.setVisibility(View.VISIBLE);
                        processingTouch.set(false);
                    }
                });
    }

    private void goToQuestionnaireResultsView() {
        Bundle bundle = new Bundle();
        // Both flags go to the results fragment as arguments of the navigation action.
        bundle.putBoolean("MY_MENTAL_PROFILE_DISPLAY_MODE", true);
        bundle.putBoolean("POP_BACK_STACK_ON_BACK_NAVIGATE", true);

        Navigation.findNavController(view).navigate(R.id.action_myMentalProfileOverviewFragment_to_questionnaireResultsFragment, bundle);
    }

    /**
     * Returns true at the first section whose completed flag is null or false. It returns false
     * when there is no profile or no sections.
     */
    private boolean hasIncompleteSections() {
        if (getQuestionnaireController().getMyMentalProfile() != null) {
            for (MyMentalProfileSection section : getQuestionnaireController().getMyMentalProfile().getSections()) {
                if (section.getCompleted() == null || !section.getCompleted()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mirrors hasIncompleteSections and returns true at the first section explicitly marked
     * completed.
     */
    private boolean hasCompletedSections() {
        if (getQuestionnaireController().getMyMentalProfile() != null) {
            for (MyMentalProfileSection section : getQuestionnaireController().getMyMentalProfile().getSections()) {
                if (section.getCompleted() != null && section.getCompleted()) {
                    return true;
                }
            }
        }

        return false;
    }

    private void loadRadarChart() {
        // 300 dp is converted to pixels with the display density; for example, density 2.0 gives
        // 600 px. resize(0, height) lets Picasso derive the width from the aspect ratio.
        final int MAX_HEIGHT_IN_DP = 300;
        final float scale = getResources().getDisplayMetrics().density;
        final int dpAsPixels = (int) (MAX_HEIGHT_IN_DP * scale);

        radarChartSubscription = getQuestionnaireController().getMyMentalProfileRadarChart()
                .subscribeWith(new DisposeOnCompleteObserver<MyMentalProfileRadarChart>() {
                    @Override
                    public void onNext(MyMentalProfileRadarChart response) {
                        loadingView.hide();
                        loadingContainer.setVisibility(View.GONE);

                        Picasso picasso = getPicasso();
                        // A null generated flag counts as not generated. The placeholder image is
                        // shown together with the updating warning.
                        if (response.getGenerated() == null || !response.getGenerated()) {
                            picasso.load(R.drawable.my_mental_profile_empty_radar_chart_en)
                                    .resize(0, dpAsPixels)
                                    .centerInside()
                                    .into(overviewRadarChart);
                            updatingWarning.setVisibility(View.VISIBLE);
                        } else {
                            // A generated chart is loaded from the URL returned by the controller,
                            // and the updating warning is hidden.
                            picasso.load(Uri.parse(response.getUrl()))
                                    .resize(0, dpAsPixels)
                                    .centerInside()
                                    .into(overviewRadarChart);
                            updatingWarning.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Failed loading radar chart!", throwable);

                        loadingView.hide();
                        loadingContainer.setVisibility(View.GONE);

                        Picasso picasso = getPicasso();
                        // On failure, the same placeholder is shown but the updating warning stays
                        // hidden.
                        picasso.load(R.drawable.my_mental_profile_empty_radar_chart_en)
                                .resize(0, dpAsPixels)
                                .centerInside()
                                .into(overviewRadarChart);

                        updatingWarning.setVisibility(View.GONE);
                    }
                });
    }

    private void markTutorialCompleted() {
        tutorialCompletedSubscription = getQuestionnaireController().markMyMentalProfileTutorialCompleted()
                .subscribeWith(new DisposeOnCompleteObserver<MyMentalProfile>() {
                    @Override
                    public void onNext(MyMentalProfile response) {
                        // Updating the cached profile stops later visits from repeating the
                        // request.
                        getQuestionnaireController().getMyMentalProfile().setTutorialSeen(true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Failed marking my mental profile tutorial completed!", throwable);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the tap guard on returning to this screen, for example after a section screen, so
        // the chart accepts taps again.
        processingTouch.set(false);

        View closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> {
            hideSoftKeyboard();

            // Navigation continues only when disableCustomButton returns true.
            if (!disableCustomButton(closeButton)) {
                return;
            }

            // Pops back to servicesFragment while keeping it on the stack, then navigates to it.
            NavOptions navOptions = new NavOptions.Builder()
                    .setPopUpTo(R.id.servicesFragment, false)
                    .build();

            // this.view is used because the lambda parameter named view shadows the field.
            Navigation.findNavController(this.view).navigate(R.id.action_myMentalProfileOverviewFragment_to_servicesFragment, null, navOptions);
        });
    }

    @Override
    protected void navigateToServiceProviders(View view) {
        // Booking filters are reset and the PSYCHOLOGY subcategory is preselected before the
        // provider selection screen opens.
        getBookingController().resetBookingSelectServiceProvidersFilters();
        BusinessField businessField = new BusinessField();
        businessField.setSubcategory("PSYCHOLOGY");
        getBookingController().setSelectedBusinessField(businessField);
        Navigation.findNavController(view).navigate(R.id.action_myMentalProfileOverviewFragment_to_bookingStepSelectServiceProviderFragment);
    }
}
