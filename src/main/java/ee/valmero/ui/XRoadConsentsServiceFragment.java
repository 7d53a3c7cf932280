/*
 * Shows a consents screen that fetches the user's current XRoad consent flags, picks one of three
 * explanatory messages from them, and then reveals the accept button. Pressing accept requests a
 * redirect URL for the "prescription-list" target. It then navigates to an in-app web view that
 * receives that URL under the "consentsRedirectUrl" argument. The close button returns to the
 * services screen. Both network calls are held in fields so onDestroy can dispose whichever is
 * still live, and the redirect field also blocks a second request while one is pending.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.XRoadRedirectUrlResponse;
import ee.valmero.model.XRoadValidConsents;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

public class XRoadConsentsServiceFragment extends AbstractBaseFragment {
    private static final String TAG = XRoadConsentsServiceFragment.class.getSimpleName();

    /**
     * Holds the live subscription for the consents fetch started in onCreateView, so onDestroy can
     * dispose it.
     */
    private DisposableObserver<?> consentsSubscription;
    /**
     * Set on each accept tap. While it is non-null and undisposed,
     * redirectToConsentsServiceExternalPage returns early, so only one redirect request runs at a
     * time.
     */
    private DisposableObserver<?> loadRedirectUrlSubscription;

    @Override
    public void onDestroy() {
        // Disposing before super.onDestroy stops either callback from touching views or navigation
        // after the fragment is gone. The null checks cover the case where accept was never
        // tapped.
        if (this.consentsSubscription != null && !this.consentsSubscription.isDisposed()) {
            this.consentsSubscription.dispose();
        }
        if (this.loadRedirectUrlSubscription != null && !this.loadRedirectUrlSubscription.isDisposed()) {
            this.loadRedirectUrlSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the user's device language to the resources before inflation, so the layout's
        // strings come out in that language.
        AppUtil.updateResources(this.getContext(), this.getUserSession().getUser().getDeviceLanguage());

        View rootView = inflater.inflate(R.layout.fragment_xroad_consents_service, container, false);

        TextView errorMessage = rootView.findViewById(R.id.errorMessage);

        View acceptButton = rootView.findViewById(R.id.acceptButton);

        View closeButton = rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(v -> {
            // popUpTo servicesFragment with inclusive false removes every screen above the
            // services screen but keeps it, so pressing back from there does not return here.
            NavOptions navigationOptions = new NavOptions.Builder().setPopUpTo(R.id.servicesFragment, false).build();
            Navigation.findNavController(rootView).navigate(R.id.action_xRoadConsentsServiceFragment_to_servicesFragment, null, navigationOptions);
        });

        acceptButton.setOnClickListener(v -> {
            // The tap is dropped unless disableCustomButton returns true. The button is re-enabled
            // only on the redirect error path, because success navigates away.
            if (!this.disableCustomButton(acceptButton)) {
                return;
            }
            redirectToConsentsServiceExternalPage(rootView, acceptButton);
        });

        // Accept stays hidden until this fetch answers. On success it is shown and enabled; on
        // failure it is shown but disabled.
        this.loadUserCurrentConsents(acceptButton, errorMessage);

        return rootView;
    }

    private void loadUserCurrentConsents(View acceptButton, TextView errorMessage) {
        consentsSubscription = getUserController().getUserValidXRoadConsents().subscribeWith(new DisposeOnCompleteObserver<XRoadValidConsents>() {
            @Override
            public void onNext(XRoadValidConsents consents) {
                displayErrorMessage(consents, errorMessage);
                acceptButton.setVisibility(View.VISIBLE);
                enableCustomButton(acceptButton);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                acceptButton.setVisibility(View.VISIBLE);
                // The button is disabled rather than hidden, so the user sees the control but
                // cannot continue without a known consent state.
                acceptButton.setEnabled(false);
                Log.e(TAG, "Failed fetching current consents", e);
            }
        });
    }

    private void displayErrorMessage(XRoadValidConsents consents, TextView errorMessage) {
        // Null flags count as not granted. Insured false with prescription true gives error_1, and
        // insured true with prescription false gives error_2. Both flags equal, whether both
        // granted or both not, gives error_3. A message is made visible in every case.
        boolean insuredConsent = consents.getxRoadConsentKirstInsured() != null ? consents.getxRoadConsentKirstInsured() : false;
        boolean prescriptionConsent = consents.getxRoadConsentRetsPrescriptionDetailed() != null ? consents.getxRoadConsentRetsPrescriptionDetailed() : false;

        if (!insuredConsent && prescriptionConsent) {
            errorMessage.setText(R.string.xroad_consents_service_error_1);
            errorMessage.setVisibility(View.VISIBLE);
        } else if (insuredConsent && !prescriptionConsent) {
            errorMessage.setText(R.string.xroad_consents_service_error_2);
            errorMessage.setVisibility(View.VISIBLE);
        } else {
            errorMessage.setText(R.string.xroad_consents_service_error_3);
            errorMessage.setVisibility(View.VISIBLE);
        }
    }

    private void redirectToConsentsServiceExternalPage(View view, View acceptButton) {
        if (this.loadRedirectUrlSubscription != null && !this.loadRedirectUrlSubscription.isDisposed()) {
            return;
        }

        loadRedirectUrlSubscription = this.getUserController().getXRoadConsentServiceRedirectUrl("prescription-list")
                .subscribeWith(new DisposeOnCompleteObserver<XRoadRedirectUrlResponse>() {
                    @Override
                    public void onNext(XRoadRedirectUrlResponse xRoadRedirectUrlResponse) {
                        // A null response is ignored and the button stays disabled.
                        if (xRoadRedirectUrlResponse == null) {
                            return;
                        }
                        Bundle args = new Bundle();
                        // The URL reaches the web view fragment as a navigation argument under
                        // this key.
                        args.putString("consentsRedirectUrl", xRoadRedirectUrlResponse.getUrl());
                        Navigation.findNavController(view).navigate(R.id.action_xRoadConsentsServiceFragment_to_xRoadConsentsExternalWebViewFragment, args);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Re-enabling after a failure lets the user tap accept again to retry.
                        enableCustomButton(acceptButton);
                        Log.d(TAG, "Failed fetching redirect URL", e);
                    }
                });
    }
}
