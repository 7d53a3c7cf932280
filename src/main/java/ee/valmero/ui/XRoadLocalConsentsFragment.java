/*
 * Asks the user to tick two consent checkboxes. On accept it marks the user's general consent with
 * both XRoad access grants, sends it to the server, and pops back to the previous screen on
 * success. The stored consent comes from a fetch started in onCreateView; if that fetch has not
 * delivered one, a new consent object is built instead. Subscriptions for the fetch and the send
 * are kept in fields so onDestroy can dispose them, and the send field also stops a second send
 * while one is live.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.UserGeneralConsent;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class XRoadLocalConsentsFragment extends AbstractBaseFragment {
    private static final String TAG = XRoadLocalConsentsFragment.class.getSimpleName();

    private DisposableObserver<?> consentsSubscription;
    private DisposableObserver<?> createRedirectTokenSubscription;
    /**
     * Consent record loaded from the server, updated in place on accept and sent back. It is null
     * until the fetch delivers, and stays null if the fetch fails.
     */
    private UserGeneralConsent userGeneralConsent;

    @Override
    public void onDestroy() {
        if (this.consentsSubscription != null && !this.consentsSubscription.isDisposed()) {
            this.consentsSubscription.dispose();
        }
        if (this.createRedirectTokenSubscription != null && !this.createRedirectTokenSubscription.isDisposed()) {
            this.createRedirectTokenSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xroad_local_consents, container, false);

        CheckBox dataSharingCheckBox = rootView.findViewById(R.id.dataSharingConsentCheckBox);
        CheckBox dataProcessingCheckBox = rootView.findViewById(R.id.dataProcessingConsentCheckBox);

        View acceptButton = rootView.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(v -> {
            // The tap is ignored unless disableCustomButton returns true. Every path that does not
            // navigate away calls enableCustomButton again.
            if (!this.disableCustomButton(acceptButton)) {
                return;
            }

            // Both boxes must be ticked. With either one unticked nothing is sent and the button
            // is re-enabled.
            if (dataSharingCheckBox.isChecked() && dataProcessingCheckBox.isChecked()) {
                // Covers a failed or unfinished fetch, so the two grants are still sent on a fresh
                // object.
                if (this.userGeneralConsent == null) {
                    this.userGeneralConsent = new UserGeneralConsent();
                }
                this.userGeneralConsent.setXroadHealthInsuranceAccessGranted(true);
                this.userGeneralConsent.setXroadPrescriptionsAccessGranted(true);
                redirectToPrescriptionRenewal(rootView);
            } else {
                this.enableCustomButton(acceptButton);

                // Passing null clears any earlier error mark, so after each tap only a box that is
                // still unticked carries an error.
                dataSharingCheckBox.setError(dataSharingCheckBox.isChecked() ? null : "");
                dataProcessingCheckBox.setError(dataProcessingCheckBox.isChecked() ? null : "");
            }
        });

        this.loadUserGeneralConsents(acceptButton);

        return rootView;
    }

    private void loadUserGeneralConsents(View acceptButton) {
        consentsSubscription = getUserController().getUserGeneralConsent().subscribeWith(new DisposeOnCompleteObserver<UserGeneralConsent>() {
            @Override
            public void onNext(UserGeneralConsent consents) {
                acceptButton.setVisibility(View.VISIBLE);
                userGeneralConsent = consents;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                acceptButton.setVisibility(View.VISIBLE);
                // On fetch failure accept is shown but disabled, so no consent can be sent.
                acceptButton.setEnabled(false);

                Log.e(TAG, "Failed getting user consents", e);
            }
        });
    }

    private void redirectToPrescriptionRenewal(View view) {
        // A live send subscription means a request may still be pending, so a second tap does not
        // start another one.
        if (this.createRedirectTokenSubscription != null && !this.createRedirectTokenSubscription.isDisposed()) {
            return;
        }

        this.createRedirectTokenSubscription = this.getUserController().acceptUserXRoadConsent(userGeneralConsent)
                .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> xRoadRedirectUrlResponse) {
                        // Retrofit delivers a non-2xx reply wrapped in Response as a normal onNext
                        // value rather than an error, so the status is checked here. A failure
                        // logs the HTTP code and re-enables accept for a retry.
                        if (!xRoadRedirectUrlResponse.isSuccessful()) {
                            Log.d(TAG, "Failed accepting consents, code " + xRoadRedirectUrlResponse.code());
                            XRoadLocalConsentsFragment.this.enableCustomButton(view.findViewById(R.id.acceptButton));
                            return;
                        }
                        Log.d(TAG, "Consents accepted");

                        // Popping returns to the screen that opened this one.
                        Navigation.findNavController(view).popBackStack();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        Log.d(TAG, "Failed accepting consents", e);
                        // The button is looked up again by id from the root view, because only the
                        // root view is passed into this method.
                        XRoadLocalConsentsFragment.this.enableCustomButton(view.findViewById(R.id.acceptButton));
                    }
                });
    }
}
