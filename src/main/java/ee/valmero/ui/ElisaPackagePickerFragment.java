package ee.valmero.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.BusinessClientWalletTypeMapping;
import ee.valmero.model.BusinessUserJoinRequest;
import ee.valmero.model.User;
import ee.valmero.model.enums.BusinessUserJoinRequestStatus;
import ee.valmero.model.enums.PlatformOrigin;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

/**
 * Elisa package selection view where the customer can send a join request to the package employer.
 */
public class ElisaPackagePickerFragment extends AbstractBaseFragment {

    private static final String TAG = "ElisaPackagePickerFragment";

    /**
     * Held so onDestroy can dispose the package load if the fragment goes away before the call
     * completes.
     */
    private DisposableObserver<?> elisaPackagesSubscription;
    private DisposableObserver<?> subscription;
    private TextView errorText;
    private CheckBox consentCheckbox;

    public static ElisaPackagePickerFragment newInstance() {
        return new ElisaPackagePickerFragment();
    }

    @Override
    public void onDestroy() {
        // Both calls are disposed before super.onDestroy so no late result touches a destroyed
        // fragment or its views.
        if (elisaPackagesSubscription != null && !elisaPackagesSubscription.isDisposed()) {
            elisaPackagesSubscription.dispose();
        }
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_elisa_package_picker, container, false);

        RadioGroup selectRadioGroup;

        consentCheckbox = view.findViewById(R.id.packageConsentCheckbox);
        // The link target in the consent text depends on the user's origin; any origin other than
        // "valmero.fi" gets the .ee site.
        String achtliUrl = "https://www.valmero.ee";
        if ("valmero.fi".equals(getUserSession().getUser().getOrigin())) {
            achtliUrl = "https://www.valmero.fi";
        }
        // The string resource holds HTML with a placeholder for the URL; LinkMovementMethod is
        // what makes the link tappable.
        consentCheckbox.setText(Html.fromHtml(getString(R.string.package_picker_consent, achtliUrl)));
        consentCheckbox.setMovementMethod(LinkMovementMethod.getInstance());

        errorText = view.findViewById(R.id.errorText);

        // Render Elisa package options
        selectRadioGroup = view.findViewById(R.id.selectRadioGroup);
        // Populate the group only once
        if (selectRadioGroup.getChildCount() == 0) {
            // Load Elisa packages if needed
            if (getBusinessServiceController().getElisaPackages() == null) {
                // Returns early without revealing the group or binding buttons; the load callback
                // does both once packages arrive.
                loadElisaPackages(view, selectRadioGroup);
                return view;
            } else {
                // Render packages
                renderPackageRadioGroup(selectRadioGroup);
            }

        }

        // Elisa packages already loaded so we can enable the button
        revealItems(view, selectRadioGroup);

        return view;
    }

    private void revealItems(View view, RadioGroup selectRadioGroup) {
        // Show package radiogroup
        selectRadioGroup.setVisibility(View.VISIBLE);
        // Bind send buton
        bindSendButton(view);
        // Bind back button
        bindBackButton(view);
    }

    /**
     * Load available Elisa packages.
     *
     * @param view             Fragment root view
     * @param selectRadioGroup Radio group holder
     */
    private void loadElisaPackages(View view, RadioGroup selectRadioGroup) {
        Observable<List<BusinessClientWalletTypeMapping>> subscriptionObservable;
        subscriptionObservable = getBusinessServiceController().getBusinessWallets("Elisa");

        // Make call to get Elisa packages
        elisaPackagesSubscription = subscriptionObservable.subscribeWith(
                new DisposeOnCompleteObserver<List<BusinessClientWalletTypeMapping>>() {
            // Runs on the stream's emission thread; rendering assumes the controller delivers on
            // the main thread.
            @Override
            public void onNext(List<BusinessClientWalletTypeMapping> elisaPackages) {
                // Store package info
                getBusinessServiceController().setElisaPackages(elisaPackages);
                // Render available packages
                renderPackageRadioGroup(selectRadioGroup);
                // Enable the send button
                revealItems(view, selectRadioGroup);
            }

            @Override
            public void onError(Throwable e) {
                // Errors only reach the base observer, so the group stays hidden and the buttons
                // stay unbound.
                super.onError(e);
            }
        });
    }

    /**
     * Render radiogroup with available packages.
     *
     * @param selectRadioGroup Radio group holder.
     */
    private void renderPackageRadioGroup(RadioGroup selectRadioGroup) {
        // Each call appends buttons, so this must only run on an empty group or options will
        // repeat.
        for (BusinessClientWalletTypeMapping mapping : getBusinessServiceController().getElisaPackages()) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(mapping.getName());
            // Store employer id as radio button id
            radioButton.setId(mapping.getBusinessService().getUser().getId().intValue());
            // Add button to group
            selectRadioGroup.addView(radioButton);
        }
    }

    private void bindSendButton(View view) {
        View sendButton = view.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(sendButtonView -> {
            errorText.setVisibility(View.GONE);

            if (!consentCheckbox.isChecked()) {
                errorText.setText(getString(R.string.package_picker_consent_required));
                errorText.setVisibility(View.VISIBLE);
                return;
            }

            RadioGroup packageGroup = view.findViewById(R.id.selectRadioGroup);

            // The checked button's id is the employer id; -1 means nothing is selected, and zero
            // or negative ids are rejected too.
            int selectedPackageEmployerId = packageGroup.getCheckedRadioButtonId();
            if (selectedPackageEmployerId <= 0) {
                errorText.setText(getString(R.string.package_picker_package_required));
                errorText.setVisibility(View.VISIBLE);
                return;
            }

            // Prevent button from multiple hits
            if (!disableCustomButton(sendButton)) {
                return;
            }

            // Build join request
            BusinessUserJoinRequest userJoinRequest = new BusinessUserJoinRequest();
            userJoinRequest.setPlatform(PlatformOrigin.ANDROID.name());
            // Only the employer id is sent; the selected package name is not part of the request.
            userJoinRequest.setEmployer(new User(Long.valueOf(selectedPackageEmployerId)));

            subscription = getBusinessServiceController().sendBusinessJoinRequest(userJoinRequest)
                    .subscribeWith(new DisposeOnCompleteObserver<BusinessUserJoinRequest>() {
                @Override
                public void onNext(BusinessUserJoinRequest joinRequest) {
                    Log.d(TAG, "Join request created");

                    if (joinRequest != null) {
                        // Accepted requests reset settings, rejected ones show an error
                        if (joinRequest.getStatus() == BusinessUserJoinRequestStatus.ACCEPTED) {
                            // Only an ACCEPTED status clears booking settings; any other
                            // non-rejected status, or a null request, still navigates on.
                            getBookingController().clearSettingsWithWallet();
                        } else if (joinRequest.getStatus() == BusinessUserJoinRequestStatus.REJECTED) {
                            // Show error
                            joinRequestFailed(R.string.package_picker_request_rejected, sendButton);
                            // Returning here keeps the user on the picker with the button
                            // re-enabled to try again.
                            return;
                        }
                    }

                    // Keep back stack until profile page
                    NavOptions navOptions = new NavOptions.Builder()
                            .setPopUpTo(R.id.profileFragment, false)
                            .build();

                    // Popping to profileFragment non-inclusively leaves profile on the back stack
                    // beneath the processing view.
                    Navigation.findNavController(view).navigate(
                            R.id.action_elisaPackagePickerFragment_to_elisaPackageProcessingFragment,
                            null, navOptions);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    Log.d(TAG, "Failed creating join request", e);
                    joinRequestFailed(R.string.package_picker_failed_sending, sendButton);
                }
            });
        });
    }

    /**
     * Join request failed.
     *
     * @param errorMsgId Error message resource ID
     * @param sendButton Send button
     */
    private void joinRequestFailed(int errorMsgId, View sendButton) {
        // Re-enabling lets the user resend after a rejection or a network failure.
        enableCustomButton(sendButton);
        errorText.setText(getString(errorMsgId));
        errorText.setVisibility(View.VISIBLE);
    }
}
