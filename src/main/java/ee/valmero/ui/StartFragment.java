/*
 * Runs the launch screen: while the logo pulses, it checks connectivity, then the backend's
 * minimum supported app version, then the stored user session, and navigates to the first real
 * screen. Most destinations are opened with the start screen popped off the back stack. The chain
 * is asynchronous: loadNextStep picks the version check or the offline path, each Rx callback
 * starts the next step, and reveal waits one second before loadNextView turns an integer code into
 * a destination. Codes are 1 for a found session, 3 for offline and 4 for no session, which falls
 * to the default login branch. The four observer fields hold running calls so onDestroy can
 * dispose them.
 */
package ee.valmero.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.model.AppVersionData;
import ee.valmero.model.LegalDocumentCheck;
import ee.valmero.model.UserSession;
import ee.valmero.model.chat.Chat;
import ee.valmero.model.insurance.PolicyUser;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

public class StartFragment extends AbstractBaseFragment {

    private final static String TAG = StartFragment.class.getSimpleName();

    /**
     * Holds whichever of the version check or the session load is running; loadNextStep reads it
     * to avoid starting a second chain when onResume runs again.
     */
    private DisposableObserver<?> subscription;
    private final boolean circularReveal = false;

    private View mainView;
    /**
     * Overlay used only by circularReveal; it is looked up again on every onResume.
     */
    private View splashFinishView;

    private DisposableObserver<?> insuranceSubscription;
    private DisposableObserver<?> consentsCheckSubscription;
    private DisposableObserver<?> chatLoadSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_start, container, false);
        showFullScreen();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Try clearing ViewStateHolder to cleanup any possible leftover data from previous app use
        getApplication().clearViewStateHolder();

        splashFinishView = mainView.findViewById(R.id.splashFinishView);
        mainView.findViewById(R.id.startContainer);
        // Each resume starts a new endless scale animator on the logo.
        startLogoPulsating((ImageView) mainView.findViewById(R.id.logo));

        loadNextStep(mainView);
    }

    @Override
    public void onDestroy() {
        // Each running call is disposed before the fragment goes away, so its callbacks do not
        // fire on a destroyed fragment.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (insuranceSubscription != null && !insuranceSubscription.isDisposed()) {
            insuranceSubscription.dispose();
        }
        if (consentsCheckSubscription != null && !consentsCheckSubscription.isDisposed()) {
            consentsCheckSubscription.dispose();
        }
        if (chatLoadSubscription != null && !chatLoadSubscription.isDisposed()) {
            chatLoadSubscription.dispose();
        }
        super.onDestroy();
    }

    private void startLogoPulsating(View logo) {
        // Only end values are given, so each axis animates from its current scale to 1.2; with
        // REVERSE and INFINITE, one full grow-and-shrink pulse takes 600 ms and never stops on its
        // own.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(logo, scaleX, scaleY);
        oa.setDuration(300);

        oa.setRepeatCount(ObjectAnimator.INFINITE);
        oa.setRepeatMode(ObjectAnimator.REVERSE);
        oa.start();
    }

    private void loadNextStep(final View view) {
        // The Handler is created on the thread running onResume, so the check runs on that thread
        // after the current lifecycle callback returns.
        new Handler().post(()-> {
            // A chain is started only when none is pending; a resume while the version or session
            // call is still undisposed does nothing.
            if (subscription == null || subscription.isDisposed()) {
                // Prefers the application's connectivity check and falls back to the fragment's
                // own isOnline when no application is available; offline goes straight to code 3,
                // the no-internet screen, skipping both network calls.
                if (getApplication() != null) {
                    if (getApplication().isOnline()) {
                        checkAppVersion(view);
                    } else {
                        reveal(view, 3);
                    }
                } else if (isOnline()) {
                    checkAppVersion(view);
                } else {
                    reveal(view, 3);
                }
            }
        });
    }

    private void checkAppVersion(final View view) {
        // The version call's observer is stored in subscription; loadSession later replaces it, so
        // this one field tracks whichever step of the chain is current.
        subscription = getGenericController().getAppVersionInfo("health-app.example")
                .subscribeWith(new DisposeOnCompleteObserver<AppVersionData>() {
                    @Override
                    public void onNext(AppVersionData data) {
                        if (data != null) {
                            Log.d(TAG, String.format("Versions info provided from backend: %s %s",
                                    data.getCurrentVersion(),
                                    data.getMinimumSupportedVersion()));
                            // Only an installed version lower than the backend minimum blocks the
                            // user: the update-required screen opens with the start screen popped,
                            // and the session is never loaded. A null payload skips the check.
                            if (AppUtil.isAppVersionLowerThan(getContext(), data.getMinimumSupportedVersion())) {
                                NavOptions options = new NavOptions.Builder()
                                        .setPopUpTo(R.id.startFragment, true)
                                        .build();
                                Navigation.findNavController(view).navigate(R.id.action_startFragment_to_appUpdateRequiredFragment, null, options);
                                return;
                            }
                        }
                        // Continue with default flow
                        loadSession(view);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed version check is not fatal; the flow goes on to the session as
                        // if no minimum applied.
                        super.onError(e);
                        // Continue with default flow when unable to load
                        Log.e(TAG, "Unable to load version data", e);
                        loadSession(view);
                    }
                });
    }

    private void loadSession(View view) {
        subscription = getAuthController().getUserSession().subscribeWith(new DisposeOnCompleteObserver<UserSession>() {
            @Override
            public void onNext(UserSession userSession) {
                // The session is stored for the activity first, so getUserSession in loadNextView
                // can read it; the locale is switched only when the user's device language differs
                // from the current one.
                if (userSession != null) {
                    Log.d(TAG, String.format("Session found. Welcome, %s %s", userSession.getFirstname(), userSession.getLastname()));
                    getAuthController().setUserSession(getActivity(), userSession);
                    // Update device locale based on user locale
                    if (!getLocale().equals(userSession.getUser().getDeviceLanguage())) {
                        updateLocale(getActivity(), userSession.getUser().getDeviceLanguage());
                    }
                    reveal(view, 1);
                } else {
                    Log.w(TAG, "No session found");
                    // An empty result and an error both give code 4, which loadNextView's default
                    // case turns into the login screen.
                    reveal(view, 4);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.w(TAG, "No session found");
                reveal(view, 4);
            }
        });
    }

    private void reveal(final View view, final int viewToLoad) {
        // Waits 1000 ms so the splash stays visible at least that long before any navigation.
        view.postDelayed(()-> loadNextViewSafe(viewToLoad, view), 1000);
    }

    private void circularReveal(View view, final int viewToLoad) {
        // Animates only while the overlay is attached; otherwise it navigates at once.
        if (splashFinishView != null && splashFinishView.isAttachedToWindow()) {
            // get the center for the clipping circle
            int cx = splashFinishView.getWidth() / 2;
            int cy = splashFinishView.getHeight() / 2;
            // get the final radius for the clipping circle
            int finalRadius = (int) Math.hypot(cx, cy);

            // create the reveal animator
            Animator anim = ViewAnimationUtils.createCircularReveal(splashFinishView, cx, cy, 0, finalRadius);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Do nothing
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Navigation waits until the reveal has finished.
                    loadNextViewSafe(viewToLoad, view);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Do nothing
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Do nothing
                }
            });

            // add little delay to differentiate clicked anchor point and angular path
            view.postDelayed(() -> {
                // The overlay is made visible only when the animation starts.
                splashFinishView.setVisibility(View.VISIBLE);
                anim.start();
            }, 500);
        } else {
            loadNextViewSafe(viewToLoad, view);
        }
    }

    private void loadNextViewSafe(final int viewToLoad, final View view) {
        // Navigation.findNavController throws IllegalStateException when the view has no
        // NavController, for example after this screen has been left; the delayed callback logs it
        // instead of crashing.
        try {
            loadNextView(viewToLoad, view);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Tried to load next view failed", e);
        }
    }

    private void loadNextView(final int viewToLoad, final View view) {
        // The inclusive pop to startFragment removes the splash from the back stack, so Back from
        // the next screen does not return here.
        NavOptions options = new NavOptions.Builder()
                .setPopUpTo(R.id.startFragment, true)
                .build();
        switch (viewToLoad) {
            case 1:
                // Load next view based on Open intent
                exitFullScreen();
                ApplicationEntryPoint app = getApplication();
                // A pending open target on the application is cleared before use, so a later
                // launch does not repeat it; names not matched below fall through to the normal
                // session routing.
                if (app != null && app.getOpenFragment() != null && !app.getOpenFragment().isEmpty()) {
                    String openFragment = app.getOpenFragment();
                    // Reset open fragment state
                    app.setOpenFragment(null);
                    if ("BookingListFragment".equals(openFragment)) {
                        Navigation.findNavController(view).navigate(R.id.action_startFragment_to_bookingListFragment, null, options);
                        return;
                    } else if ("ChatHistoryFragment".equals(openFragment)) {
                        Navigation.findNavController(view).navigate(R.id.action_startFragment_to_chatHistoryFragment, null, options);
                        return;
                    } else if ("ChatDetailedViewFragment".equals(openFragment)) {
                        // Create bundle in a similar way like user selection in chat history list view
                        if (getApplication().getChatUser() == null
                                || getApplication().getChatUser().getId() == null) {
                            // Without a chat user id there is no chat to look up, so the detail
                            // view opens with only FRIEND_USER and no CHAT_ID.
                            Bundle navParams = new Bundle();
                            navParams.putSerializable("FRIEND_USER", getApplication().getChatUser());
                            Navigation.findNavController(view).navigate(R.id.action_startFragment_to_chatDetailedViewFragment, navParams, options);
                            return;
                        }
                        // Fetch proper chat for user by ID, as we need to know chatId
                        chatLoadSubscription =
                                getApplication().getChatController().getChatByUserId(getApplication().getChatUser().getId())
                                        .subscribeWith(new DisposeOnCompleteObserver<Chat>() {
                                            @Override
                                            public void onNext(Chat chat) {
                                                // CHAT_ID and CHAT_DISABLED are always set, but
                                                // ACTIVE_AI_SESSION_ID only when the chat has an
                                                // active AI session, so the receiving screen gets it
                                                // as an optional key.
                                                Bundle navParams = new Bundle();
                                                navParams.putLong("CHAT_ID", chat.getId());
                                                navParams.putBoolean("CHAT_DISABLED", chat.isDisabled());
                                                if (chat.getActiveAiSessionId() != null) {
                                                    navParams.putLong("ACTIVE_AI_SESSION_ID", chat.getActiveAiSessionId());
                                                }
                                                navParams.putSerializable("FRIEND_USER", getApplication().getChatUser());
                                                // Pop back to startFragment while keeping it in the back stack
                                                NavOptions options = new NavOptions.Builder()
                                                        .setPopUpTo(R.id.startFragment, false)
                                                        .build();
                                                Navigation.findNavController(view).navigate(R.id.action_startFragment_to_chatDetailedViewFragment, navParams, options);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                super.onError(e);
                                                Log.e(TAG, "Failed loading chat for user", e);
                                                // A failed lookup falls back to the chat history
                                                // list, using the outer options that pop the start
                                                // screen.
                                                Navigation.findNavController(view).navigate(R.id.action_startFragment_to_chatHistoryFragment, null, options);
                                            }
                                        });
                        // Returns without waiting; navigation happens in the callback, and on
                        // error the user is sent to the chat history.
                        return;
                    }
                }

                // Session routing: business service providers go to a worker invitation if one is
                // pending, otherwise to the instant request list; other signed-in users must
                // finish signup and then pass the consent check; no session means login.
                UserSession userSession = getUserSession();
                if (isUserBusinessServiceProvider(userSession)) {
                    if (userSession.getUser().getWorkerInvitation() != null) {
                        Navigation.findNavController(view).navigate(R.id.action_startFragment_to_workerInvitationFragment, null, options);
                    } else {
                        Navigation.findNavController(view).navigate(R.id.action_startFragment_to_bookingInstantRequestListFragment, null, options);
                    }
                } else if (userSession != null) {
                    // A null signupCompleted counts as not completed, so such a user is sent back
                    // to profile editing.
                    if (userSession.getUser().getSignupCompleted() == null || !userSession.getUser().getSignupCompleted()) {
                        Navigation.findNavController(view).navigate(R.id.action_startFragment_to_profileEditFragment, null, options);
                    } else {
                        consentsCheckSubscription = getUserController().checkUserGeneralConsent().subscribeWith(new DisposeOnCompleteObserver<LegalDocumentCheck>() {
                            @Override
                            public void onNext(LegalDocumentCheck legalDocumentCheck) {
                                // Consents are current only when both active documents are
                                // non-null and equal to the latest ones; for example, a matching
                                // privacy policy with an active terms of service that differs from
                                // the latest still opens the consents screen.
                                if (legalDocumentCheck.getActiveTermsOfService() == null
                                        || !legalDocumentCheck.getActiveTermsOfService().equals(legalDocumentCheck.getLatestTermsOfService())
                                        || legalDocumentCheck.getActivePrivacyPolicy() == null
                                        || !legalDocumentCheck.getActivePrivacyPolicy().equals(legalDocumentCheck.getLatestPrivacyPolicy())) {
                                    Navigation.findNavController(view).navigate(R.id.action_startFragment_to_generalConsentsFragment, null, options);
                                } else {
                                    // Process invite flow only when consents are OK
                                    if (userSession.getUser().getWorkerInvitation() != null) {
                                        Navigation.findNavController(view).navigate(R.id.action_startFragment_to_workerInvitationFragment, null, options);
                                    } else {
                                        // With consents current and no invitation pending, the
                                        // insurance check decides between the attention screen and
                                        // services.
                                        checkInsuranceAttentionRequired();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // On failure the user is sent to the consents screen.
                                Log.e(TAG, "Failed getting user consent updates", e);
                                Navigation.findNavController(view).navigate(R.id.action_startFragment_to_generalConsentsFragment, null, options);
                            }
                        });
                    }
                } else {
                    Navigation.findNavController(view).navigate(R.id.action_startFragment_to_loginFragment, null, options);
                }
                break;
            case 3:
                // Code 3 comes from loadNextStep when the device is offline.
                exitFullScreen();
                Navigation.findNavController(view).navigate(R.id.action_startFragment_to_noInternetFragment, null, options);
                break;
            default:
                // Any other code, including 4 from a missing session, opens the login screen;
                // exitFullScreen is not called on this path.
                Navigation.findNavController(view).navigate(R.id.action_startFragment_to_loginFragment, null, options);
        }
    }

    private void checkInsuranceAttentionRequired() {
        // Runs only after the consent check has passed; it is asynchronous and outside
        // loadNextViewSafe's try, so requireView below needs the fragment's view to still exist
        // when results arrive.
        insuranceSubscription = getUserController().getIncompleteInsurancePolicyUsers().subscribeWith(new DisposeOnCompleteObserver<List<PolicyUser>>() {
            @Override
            public void onNext(List<PolicyUser> policyUsers) {
                // In case we have incomplete policy users
                if (policyUsers != null && !policyUsers.isEmpty()) {
                    // The list is handed to the user controller before navigating; this navigation
                    // has no options, so the start screen stays on the back stack.
                    getUserController().setIncompletePolicyUsers(policyUsers);
                    // Go to view that asks user to take actions
                    Navigation.findNavController(requireView()).navigate(R.id.action_startFragment_to_insuranceAttentionRequiredFragment, null, null);
                } else {
                    goToServicesView();
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.e(TAG, "Failed getting incomplete policy user data", e);
                // An error is treated like an empty list and goes to services.
                goToServicesView();
            }
        });
    }

    private void goToServicesView() {
        // Inclusive pop of startFragment, as in loadNextView, so Back does not return to the
        // splash.
        NavOptions options = new NavOptions.Builder()
                .setPopUpTo(R.id.startFragment, true)
                .build();
        Navigation.findNavController(requireView()).navigate(R.id.action_startFragment_to_servicesFragment, null, options);
    }
}
