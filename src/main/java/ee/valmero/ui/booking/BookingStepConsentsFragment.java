/*
 * Runs the consent step of a booking flow for either a held booking or an instant booking request
 * kept in the booking controller. It builds the terms and notice texts with clickable links to one
 * of two site URLs, chosen by the user's origin. It prefills the checkboxes from consents already
 * stored, and hides the data-sharing and audio boxes when they are not required. On Next it checks
 * the required boxes, writes a new consent object back to the same holder and moves on to payment.
 * Whether a box is required depends on the service's subcategories for a booking and on the flow
 * type for an instant request.
 */
package ee.valmero.ui.booking;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.BusinessService;
import ee.valmero.model.UserBookingConsent;

public class BookingStepConsentsFragment extends BaseBookingStepFragment {

    public static BookingStepConsentsFragment newInstance() {
        return new BookingStepConsentsFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R.layout.fragment_booking_step_consents, container, false
        );
        // Any origin other than the exact "telehealth-fi.example" string, including null, falls
        // back to the default site; the URL fills both placeholders of the terms text and the one
        // in the notice.
        String siteUrl;
        if ("telehealth-fi.example".equals(getUserSession().getUser().getOrigin())) {
            siteUrl = "https://www.telehealth-fi.example";
        } else {
            siteUrl = "https://www.telehealth.example";
        }
        CheckBox tosAndPrivacyPolicyConsentCheckBox = view.findViewById(R.id.tosAndPrivacyPolicyConsent);
        tosAndPrivacyPolicyConsentCheckBox.setText(Html.fromHtml(
                getString(R.string.profile_tos_and_privacy_policy_consent, siteUrl, siteUrl))
        );
        // Without LinkMovementMethod the links built from the HTML text would show but not respond
        // to taps.
        tosAndPrivacyPolicyConsentCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        TextView secondaryNotice = view.findViewById(R.id.secondaryNotice);
        secondaryNotice.setText(Html.fromHtml(getString(R.string.booking_step_consents_notice, siteUrl)));
        secondaryNotice.setMovementMethod(LinkMovementMethod.getInstance());

        CheckBox consentDataStorageTimeCheckBox = view.findViewById(R.id.consentDataStorageTime);
        CheckBox consentAudioRecordingCheckBox = view.findViewById(R.id.consentAudioRecording);
        CheckBox consentDataSharingCheckBox = view.findViewById(R.id.consentDataSharing);

        preloadConsents(
                tosAndPrivacyPolicyConsentCheckBox,
                consentDataStorageTimeCheckBox,
                consentAudioRecordingCheckBox,
                consentDataSharingCheckBox
        );

        // Visibility uses the same checks as validation, so a hidden box is never demanded.
        if (isDataProcessingRequired()) {
            consentDataSharingCheckBox.setVisibility(View.VISIBLE);
        } else {
            consentDataSharingCheckBox.setVisibility(View.GONE);
        }

        if (isAudioRecordingVisible()) {
            consentAudioRecordingCheckBox.setVisibility(View.VISIBLE);
        } else {
            consentAudioRecordingCheckBox.setVisibility(View.GONE);
        }

        view.findViewById(R.id.nextButton).setOnClickListener(v -> {
            // Terms and data storage are required in every path; data sharing and audio only when
            // their checks say so.
            if (!tosAndPrivacyPolicyConsentCheckBox.isChecked()
                    || !consentDataStorageTimeCheckBox.isChecked()
                    || (isDataProcessingRequired() && !consentDataSharingCheckBox.isChecked())
                    || (isAudioRecordingRequired() && !consentAudioRecordingCheckBox.isChecked())) {
                displayError(R.string.booking_consents_accepting_all_required);
                return;
            }

            // Terms and data storage are stored as accepted, because validation has just passed;
            // audio and data sharing follow whether they were required, not the checkbox state.
            updateBookingInstantRequest(isAudioRecordingRequired());

            Navigation.findNavController(view).navigate(
                    R.id.action_bookingStepConsentsFragment_to_bookingStepPaymentFragment
            );
        });

        return view;
    }

    /**
     * The audio box is shown exactly when audio recording is required.
     */
    private boolean isAudioRecordingVisible() {
        return isAudioRecordingRequired();
    }

    /**
     * For a held booking, audio is not required for lower-requirement services or the HOME_VISITS
     * subcategory, and otherwise follows the service flag, where null counts as false. For an
     * instant request it is required except in prescription and pharmacist flows.
     */
    private boolean isAudioRecordingRequired() {
        if (getBookingController().getBooking() != null) {
            // case of Ongoing booking
            BusinessService service = getBookingController().getBooking().getService();
            // For example, a service with further subcategory "COACH" returns false even if its
            // audio flag is true.
            if (hasLowerLegalRequirements(service) || service.getSubcategory().equals("HOME_VISITS")) {
                return false;
            }
            return (service.getAudioRecordingRequired() != null) ? service.getAudioRecordingRequired() : false;
        } else {
            // Case of instant booking request
            if (isPrescriptionFlow() || isPharmacistFlow()) {
                return false;
            }
            return true;
        }
    }

    private boolean hasLowerLegalRequirements(BusinessService service) {
        // A null further subcategory has no lower requirements.
        return service.getFurtherSubcategory() != null && (service.getFurtherSubcategory().equals("COACH_SUPERVISOR")
                || service.getFurtherSubcategory().equals("COACH")
                || service.getFurtherSubcategory().equals("SUPERVISOR")
                || service.getFurtherSubcategory().equals("THERAPIST")
                || service.getFurtherSubcategory().equals("PSYCHOLOGIST")
                || service.getFurtherSubcategory().equals("CLINICAL_PSYCHOLOGIST")
                || service.getFurtherSubcategory().equals("PHYSIOTHERAPIST"));
    }

    /**
     * An instant request always needs data-sharing consent; a held booking needs it unless the
     * service has lower requirements.
     */
    private boolean isDataProcessingRequired() {
        if (getBookingController().getBooking() == null) {
            return true;
        }
        BusinessService service = getBookingController().getBooking().getService();
        return !hasLowerLegalRequirements(service);
    }

    /**
     * The request is checked before the booking, the same order updateBookingInstantRequest writes
     * in, so consents are read from and saved to the same holder. A null flag leaves its checkbox
     * in the layout's default state.
     */
    private void preloadConsents(
            CheckBox tosAndPrivacyPolicyConsentCheckBox,
            CheckBox consentDataStorageTimeCheckBox,
            CheckBox consentAudioRecordingCheckBox,
            CheckBox consentDataSharingCheckBox
    ) {
        UserBookingConsent consentToLoad = null;
        if (getBookingController().getBookingRequest() != null) {
            consentToLoad = getBookingController().getBookingRequest().getConsents();
        } else if (getBookingController().getBooking() != null) {
            consentToLoad = getBookingController().getBooking().getConsents();
        }
        if (consentToLoad != null) {
            if (consentToLoad.getTosAccepted() != null) {
                tosAndPrivacyPolicyConsentCheckBox.setChecked(consentToLoad.getTosAccepted());
            }
            if (consentToLoad.getAudioRecordingAccepted() != null) {
                consentAudioRecordingCheckBox.setChecked(consentToLoad.getAudioRecordingAccepted());
            }
            if (consentToLoad.getDataStorageTimeAccepted() != null) {
                consentDataStorageTimeCheckBox.setChecked(consentToLoad.getDataStorageTimeAccepted());
            }
            if (consentToLoad.getDataProcessingAccepted() != null) {
                consentDataSharingCheckBox.setChecked(consentToLoad.getDataProcessingAccepted());
            }
        }
    }

    private void updateBookingInstantRequest(boolean isAudioRecordingAccepted) {
        // A fresh object replaces any stored consents; if neither a request nor a booking exists,
        // nothing is stored.
        UserBookingConsent consentsToUpdate = new UserBookingConsent();
        consentsToUpdate.setTosAccepted(Boolean.TRUE);
        consentsToUpdate.setAudioRecordingAccepted(isAudioRecordingAccepted);
        consentsToUpdate.setDataProcessingAccepted(isDataProcessingRequired());
        consentsToUpdate.setDataStorageTimeAccepted(Boolean.TRUE);
        if (getBookingController().getBookingRequest() != null) {
            getBookingController().getBookingRequest().setConsents(consentsToUpdate);
        } else if (getBookingController().getBooking() != null) {
            getBookingController().getBooking().setConsents(consentsToUpdate);
        }
    }

    @Override
    protected int getStepNumber() {
        // The step shown depends on the path: a booking is step 7 with a contact address and 6
        // without; an instant request is step 10 in the prescription flow, 5 in the talk-to-GP
        // flow and 4 otherwise.
        if (getBookingController().getBooking() != null) {
            // case of Ongoing booking
            if (isContactAddressRequired()) {
                return 7;
            } else {
                return 6;
            }
        } else {
            // case of instant booking request
            if (isPrescriptionFlow()) {
                return 10;
            } else {
                if (isTalkToGpFlow()) {
                    return 5;
                } else {
                    return 4;
                }
            }
        }
    }

}
