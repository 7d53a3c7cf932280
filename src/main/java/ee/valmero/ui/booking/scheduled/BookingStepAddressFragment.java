/*
 * Collects the user's postal address (country, city, street address and zip code) as a booking
 * step. The form starts from the contact info the user controller returns, and the edited record
 * is sent back through that controller before moving to the consents step. The load subscription
 * fills and reveals the form, replacing the progress view, and leaves contactInfo set whether it
 * succeeds or fails. Next validates the fields into that same contactInfo object and starts the
 * update subscription. Country is never read from its text field: it reaches contactInfo only by
 * loading or by picking a suggestion. Both subscriptions are disposed in onDestroy.
 */
package ee.valmero.ui.booking.scheduled;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.Country;
import ee.valmero.model.UserContactInfo;
import ee.valmero.ui.booking.BaseBookingStepFragment;
import ee.valmero.ui.components.BaseNamedItemSuggestionAdapter;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

public class BookingStepAddressFragment extends BaseBookingStepFragment {
    public static final String TAG = "BookingStepAddressFragment";

    /**
     * Update call started by Next; disposed in onDestroy if still running.
     */
    private DisposableObserver<UserContactInfo> updateSubscription;
    /**
     * Initial load of stored contact info; disposed in onDestroy if still running.
     */
    private DisposableObserver<UserContactInfo> loadSubscription;

    /**
     * Countries from the user controller, used as the autocomplete suggestion source.
     */
    private List<Country> countries;
    /**
     * Record edited and later sent; the load callbacks set it, and isAddressInvalid and the
     * country picker fill it in. It stays null until the load emits a value or fails.
     */
    private UserContactInfo contactInfo;

    /**
     * Shown until the load finishes; the load callbacks hide it and show stepMainContainer.
     */
    private View progressBar;
    private View stepMainContainer;

    public static BookingStepAddressFragment newInstance() {
        return new BookingStepAddressFragment();
    }

    @Override
    public void onDestroy() {
        // Disposing stops pending load or update callbacks from touching views or navigating after
        // the fragment is destroyed.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
        if (updateSubscription != null && !updateSubscription.isDisposed()) {
            updateSubscription.dispose();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_booking_step_scheduled_address, container, false);

        progressBar = view.findViewById(R.id.progress);
        stepMainContainer = view.findViewById(R.id.stepMainContainer);

        final AppCompatAutoCompleteTextView countryEditText = view.findViewById(R.id.countryEditText);
        final TextInputEditText cityEditText = view.findViewById(R.id.cityEditText);
        final TextInputEditText addressEditText = view.findViewById(R.id.addressEditText);
        final TextInputEditText zipCodeEditText = view.findViewById(R.id.zipCodeEditText);

        // Must be set before initCountryAutoComplete, which passes this list to the adapter.
        countries = getUserController().getCountries();

        initCountryAutoComplete(countryEditText);
        loadExistingUserContactInfo(countryEditText, cityEditText, addressEditText, zipCodeEditText);

        View nextButton = view.findViewById(R.id.nextButton);
        // Starts enabled; sendUserContactInfo disables it while an update is in flight, and the
        // error path enables it again.
        enableCustomButton(nextButton);
        nextButton.setOnClickListener(l -> {

            // Validation writes city, address and zip code into contactInfo as it goes and shows
            // an error at the first failing field, so no update is sent.
            if (isAddressInvalid(cityEditText, addressEditText, zipCodeEditText)) {
                return;
            }

            sendUserContactInfo(view, nextButton);
        });

        return view;
    }

    private void loadExistingUserContactInfo(AppCompatAutoCompleteTextView countryEditText, TextInputEditText cityEditText, TextInputEditText addressEditText, TextInputEditText zipCodeEditText) {
        loadSubscription = getUserController().getUserContactInfo()
                .subscribeWith(new DisposeOnCompleteObserver<UserContactInfo>() {
                    @Override
                    public void onNext(@NonNull UserContactInfo userContactInfo) {
                        // A record without an id counts as no stored address, and a blank
                        // UserContactInfo is used instead.
                        if (userContactInfo != null && userContactInfo.getId() != null) {
                            contactInfo = userContactInfo;

                            //fill in info
                            countryEditText.setText(contactInfo.getCountry());
                            cityEditText.setText(contactInfo.getCity());
                            addressEditText.setText(contactInfo.getAddress());
                            zipCodeEditText.setText(contactInfo.getZipCode());
                        } else {
                            contactInfo = new UserContactInfo();
                        }
                        // The form is revealed in both branches, so a user with no stored address
                        // still gets an empty form to fill.
                        progressBar.setVisibility(View.GONE);
                        stepMainContainer.setVisibility(View.VISIBLE);
                    }

                    // On a load error an empty contactInfo is made while the form is still shown,
                    // so the user can fill it in.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Failed loading user contact info", e);
                        contactInfo = new UserContactInfo();
                        progressBar.setVisibility(View.GONE);
                        stepMainContainer.setVisibility(View.VISIBLE);
                    }
                });

    }

    private void sendUserContactInfo(View view, View nextButton) {
        // The update is sent only when disableCustomButton returns true; otherwise the tap does
        // nothing.
        if (!disableCustomButton(nextButton)) return;
        updateSubscription = getUserController().updateUserContactInfo(contactInfo)
                .subscribeWith(new DisposeOnCompleteObserver<UserContactInfo>() {
                    @Override
                    public void onNext(@NonNull UserContactInfo userContactInfo) {
                        // Navigation happens on the value emitted by the update; the returned
                        // record itself is not used.
                        Navigation.findNavController(view).navigate(R.id.action_bookingStepAddressFragment_to_bookingStepConsentsFragment);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        super.onError(e);
                        displayError(R.string.update_failed);
                        Log.e(TAG, "Failed updating user contact info", e);
                        // Re-enabling the button lets the user retry after the error message.
                        enableCustomButton(nextButton);
                    }
                });
    }

    @SuppressWarnings("ConstantConditions")
    private boolean isAddressInvalid(TextInputEditText cityEditText, TextInputEditText addressEditText, TextInputEditText zipCodeEditText) {
        // Country is checked on contactInfo, not on countryEditText, so text typed without picking
        // a suggestion, and not loaded from storage, fails here.
        if (contactInfo.getCountry() == null || contactInfo.getCountry().isEmpty()) {
            displayError(R.string.fix_errors_first);
            return true;
        }

        // getText() is dereferenced directly; the ConstantConditions suppression covers the
        // nullability warning.
        String city = cityEditText.getText().toString();
        // Fields are checked in the order country, city, street address, zip code, and each valid
        // one is stored before the next is checked. With a city typed and an empty address, the
        // city is already in contactInfo when the error shows.
        if (!city.isEmpty()) {
            contactInfo.setCity(city);
        } else {
            displayError(R.string.fix_errors_first);
            return true;
        }

        String streetAddress = addressEditText.getText().toString();
        if (!streetAddress.isEmpty()) {
            contactInfo.setAddress(streetAddress);
        } else {
            displayError(R.string.fix_errors_first);
            return true;
        }

        String zipCode = zipCodeEditText.getText().toString();
        if (!zipCode.isEmpty()) {
            contactInfo.setZipCode(zipCode);
        } else {
            displayError(R.string.fix_errors_first);
            return true;
        }

        // All four fields are present, and contactInfo now holds the current form values.
        return false;
    }

    private void initCountryAutoComplete(final AppCompatAutoCompleteTextView countryEditText) {

        BaseNamedItemSuggestionAdapter<Country> adapter = new BaseNamedItemSuggestionAdapter<>(requireContext(), android.R.layout.select_dialog_item, countries);

        // A threshold of 1 shows suggestions after the first typed character.
        countryEditText.setThreshold(1);
        countryEditText.setAdapter(adapter);
        countryEditText.setOnItemClickListener((adapterView, clickedView, position, id) -> {
            Country country = (Country) adapterView.getItemAtPosition(position);
            // Stores the picked country's name, skipping the write when it equals the current one
            // ignoring case.
            if (contactInfo.getCountry() == null || !contactInfo.getCountry().equalsIgnoreCase(country.getName())) {
                contactInfo.setCountry(country.getName());
            }
        });
    }

    @Override
    protected int getStepNumber() {
        // Position of this step, returned for BaseBookingStepFragment to use.
        return 6;
    }
}
