/*
 * Shows a menu of mental-health services and sends each tap to a navigation destination, some only
 * after an availability check or a network fetch. All clicks are bound once in onCreateView, and
 * the root view is captured so later callbacks can find the nav controller. Two taps start RxJava
 * requests whose subscriptions sit in fields, so that a repeat tap and onDestroy can dispose them.
 * Whether the AI counsellor row shows depends on a service setting, and where the
 * meditation-discount row leads depends on whether the user has a parent business user. The
 * service-provider redirect clears booking filters first and then passes a fixed lookup query.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.BusinessOnDemandSettings;
import ee.valmero.model.User;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.model.questionnaire.MyMentalProfile;
import ee.valmero.utils.BusinessUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

public class PickMentalServiceFragment extends AbstractServiceProvidersRedirectSupportingFragment {
    public static final String TAG = "PickMentalServiceFragment";

    /**
     * Holds the profile fetch; each tap disposes any earlier one before replacing it, and
     * onDestroy disposes whatever is left.
     */
    private DisposableObserver<?> myMentalProfileSubscription;
    /**
     * Holds the AI counsellor chat request; while it is live, further taps are ignored rather than
     * restarted.
     */
    private DisposableObserver<?> aiCounsellorSubscription;

    @Override
    protected void navigateToServiceProviders (View view) {
        // Filters are reset before navigating so the provider list is not narrowed by filters left
        // from an earlier booking.
        getBookingController().resetBookingSelectServiceProvidersFilters();
        Bundle bundle = new Bundle();
        // The destination reads this query under the serviceLookupQuery key.
        bundle.putString("serviceLookupQuery", "USED_SERVICES");
        Navigation.findNavController(view).navigate(R.id.action_pickMentalServiceFragment_to_bookingStepSelectServiceProviderFragment, bundle );
    }

    public static PickMentalServiceFragment newInstance() {
        return new PickMentalServiceFragment();
    }

    @Override
    public void onDestroy() {
        // Each field stays null until its row is first tapped, hence the null checks.
        if(myMentalProfileSubscription != null && !myMentalProfileSubscription.isDisposed()) {
            myMentalProfileSubscription.dispose();
        }

        if(aiCounsellorSubscription != null && !aiCounsellorSubscription.isDisposed()) {
            aiCounsellorSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_mental_service, container, false);

        bindBackButton(view);

        bindGenericButtons(view);

        return view;
    }

    /**
     * The listeners use the captured root view rather than the clicked view v, so each navigation
     * resolves the controller from the fragment's root.
     */
    private void bindGenericButtons( final View view) {
        View mentalServiceConsultant = view.findViewById(R.id.mentalServiceConsultant);
        mentalServiceConsultant.setOnClickListener(v -> {
            mentalServiceConsultantSelected(view);
        });

        View mentalServiceFollowUp = view.findViewById(R.id.mentalServiceFollowUp);
        mentalServiceFollowUp.setOnClickListener(v -> {
            loadCategoriesAndRedirectToServiceProviders(view);
        });

        View mentalServiceMyProfile = view.findViewById(R.id.mentalServiceMyProfile);
        mentalServiceMyProfile.setOnClickListener(v -> {
            // The language is read from the session user at tap time, not at bind time.
            loadMyMentalProfile(view, getUserSession().getUser().getDeviceLanguage());
        });

        BusinessOnDemandSettings businessOnDemandSettings = getBookingController().getServiceSetting("PSYCHOLOGY", "AI_COUNSELLOR");
        View divider9 = view.findViewById(R.id.divider9);
        View mentalServiceAiCounsellor = view.findViewById(R.id.mentalServiceAiCounsellor);
        // getEnabled returns a Boolean, so a missing setting and a null flag both count as
        // disabled and hide the row and its divider; the click listener is attached only when the
        // row is shown.
        if (businessOnDemandSettings != null && businessOnDemandSettings.getEnabled() != null && businessOnDemandSettings.getEnabled()) {
            mentalServiceAiCounsellor.setOnClickListener(v -> {
                startAiCounsellorChat(view);
            });
            mentalServiceAiCounsellor.setVisibility(View.VISIBLE);
            divider9.setVisibility(View.VISIBLE);
        } else {
            mentalServiceAiCounsellor.setVisibility(View.GONE);
            divider9.setVisibility(View.GONE);
        }

        View meditationDiscount = view.findViewById(R.id.meditationDiscount);
        User user = getUserSession().getUser();

        // Gives access to meditationAddOnStatusFragment only if the user's profile is connected to an employer.
        if(user.getParentBusinessUser() != null) {
            meditationDiscount.setOnClickListener(v -> {
                Navigation.findNavController(view).navigate(R.id.action_pickMentalServiceFragment_to_meditationAddOnStatusFragment);
            });
        }
        else {
            meditationDiscount.setOnClickListener(v -> {
                Navigation.findNavController(view).navigate(R.id.action_pickMentalServiceFragment_to_myMentalProfileCorporateLimitationFragment);
            });
        }

        View audiobooks = view.findViewById(R.id.audiobooks);
        audiobooks.setOnClickListener(v -> {
            Navigation.findNavController(view).navigate(R.id.action_pickMentalServiceFragment_to_digitalResourcesFragment);
        });

        View coachingTopics = view.findViewById(R.id.coachingTopics);
        coachingTopics.setOnClickListener(v -> {
            // Single-top keeps repeated taps from stacking copies of the destination when it is
            // already on top.
            NavOptions navOptions = new NavOptions.Builder()
                    .setLaunchSingleTop(true)
                    .build();

            Bundle bundle = new Bundle();
            // This row opens the same destination as audiobooks; the only difference in arguments
            // is the coachingTopics flag.
            bundle.putBoolean("coachingTopics", true);

            Navigation.findNavController(view).navigate(R.id.action_pickMentalServiceFragment_to_digitalResourcesFragment, bundle, navOptions);
        });
    }

    /**
     * When no setting exists for this service pair, the tap does nothing; otherwise it opens the
     * problem description if the service is available now, or the unavailable screen with its
     * hours.
     */
    private void mentalServiceConsultantSelected(final View view) {
        BusinessOnDemandSettings bodSettings = getBookingController().getServiceSetting("GENERAL_MEDICAL_PRACTICE", "MENTAL_CHECK");
        if (bodSettings != null) {
            if (BusinessUtil.isServiceAvailable(bodSettings)) {
                NavController navigationController = Navigation.findNavController(view);
                navigationController.navigate(R.id.action_pickMentalServiceFragment_to_describeMentalProblemFragment);
            } else {
                navigateToServiceUnavailable(view,
                        bodSettings.getStartTimeInHours(),
                        bodSettings.getEndTimeInHours(),
                        bodSettings.getWeekendStartTimeInHours(),
                        bodSettings.getWeekendEndTimeInHours(),
                        Boolean.TRUE.equals(bodSettings.getWorkingDaysOnly()));
            }
        }
    }

    /**
     * Weekday hours are always put. Weekend hours are put only when non-null and positive, so the
     * destination sees the key missing for 0 or null; e.g. weekendStart 0 and weekendEnd 16 put
     * only weekendServiceEnd.
     */
    private void navigateToServiceUnavailable (View view, int start, int end, Integer weekendStart, Integer weekendEnd, boolean workingDaysOnly) {
        Bundle bundle = new Bundle();

        bundle.putInt("serviceStart", start );
        bundle.putInt("serviceEnd", end );
        if (weekendStart != null && weekendStart > 0) {
            bundle.putInt("weekendServiceStart", weekendStart);
        }
        if (weekendEnd != null && weekendEnd > 0) {
            bundle.putInt("weekendServiceEnd", weekendEnd );
        }
        bundle.putBoolean("workingDaysOnly", workingDaysOnly);

        Navigation.findNavController(view).navigate(R.id.action_pickMentalServiceFragment_to_bookingServiceUnavailableFragment, bundle );
    }

    private void loadMyMentalProfile (View view, String language) {
        // Disposing the earlier request means that after two quick taps only the latest result
        // navigates.
        if (myMentalProfileSubscription != null && !myMentalProfileSubscription.isDisposed()) {
            myMentalProfileSubscription.dispose();
        }
        myMentalProfileSubscription = getQuestionnaireController().fetchMyMentalProfile(language)
                .subscribeWith(new DisposeOnCompleteObserver<MyMentalProfile> () {
                    @Override
                    public void onNext(MyMentalProfile result) {
                        // The profile is stored on the controller before navigating, even when
                        // null, so the next screens read it from there.
                        getQuestionnaireController().setMyMentalProfile(result);

                        // Navigate to the overview, or to the tutorial if it hasn't been seen yet
                        if (result != null) {
                            // tutorialSeen is a Boolean; null counts as not seen and leads to the
                            // tutorial.
                            if (result.getTutorialSeen() != null && result.getTutorialSeen() == true) {
                                Navigation.findNavController(view).navigate(R.id.action_pickMentalServiceFragment_to_myMentalProfileOverviewFragment);
                            } else {
                                Navigation.findNavController(view).navigate(R.id.action_pickMentalServiceFragment_to_myMentalProfileTutorialFragment);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Failed loading mental profile", e);
                    }
                });
    }

    private void startAiCounsellorChat(final View view) {
        // Returns while a request is still live; a tap starts a new request only once the held
        // observer reports disposed.
        if (aiCounsellorSubscription != null && !aiCounsellorSubscription.isDisposed()) {
            return;
        }
        aiCounsellorSubscription = getApplication().getChatController().startAiCounsellorChat()
                .subscribeWith(new DisposeOnCompleteObserver<ChatPost>() {
                    @Override
                    public void onNext(ChatPost result) {
                        // A result without a chat or a chat id is dropped without navigating or
                        // logging.
                        if (result == null || result.getChat() == null || result.getChat().getId() == null) {
                            return;
                        }
                        // remove from back stack all destinations until servicesFragment (exclusive)
                        NavOptions opts =
                                new NavOptions.Builder()
                                        .setPopUpTo(R.id.servicesFragment, false)
                                        .build();
                        // The chat controller receives the chat's fields together with the action
                        // and pop-up options, and opening the chat is left to it.
                        getApplication().getChatController().selectChatByUser(
                                view,
                                result.getChat().getPrivateChatFriend(),
                                result.getChat().getId(),
                                result.getChat().isDisabled(),
                                result.getChat().getActiveAiSessionId(),
                                R.id.action_pickMentalServiceFragment_to_chatDetailedViewFragment,
                                opts
                        );
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Failed loading AI counsellor chat", e);
                    }
                });
    }

    @Override
    protected boolean isBottomNavigationVisible() {
        return true;
    }
}
