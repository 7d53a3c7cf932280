/*
 * First step of an on-demand consultation booking. onCreate reads the consultation subcategory and
 * an optional symptom-check interview id from the fragment arguments, so it must run before
 * onCreateView, which relies on both fields. The view then either restores the saved comment, when
 * the shared request is already a CONSULTATION of the same subcategory, or replaces it with a
 * fresh request. Next it attaches the interview, chooses the description text and disclaimer for
 * the flow, and on Next saves a non-empty description before moving to the language step.
 */
package ee.valmero.ui.booking.ondemand;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.enums.BookingInstantRequestType;
import ee.valmero.model.enums.PlatformOrigin;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.ui.booking.BaseBookingStepFragment;

public class BookingStepProblemDescriptionFragment extends BaseBookingStepFragment {

    // PROPERTIES
    public static final String ARG_CONSULTATION_TYPE = "consultationSubcategory";
    /**
     * Default used when no argument overrides it. The same value is compared against the stored
     * request and copied into newly created requests.
     */
    private String consultationSubcategory = "GENERAL_MEDICAL_PRACTICE";
    public static final String ARG_SYMPTOM_CHECK_INTERVIEW_ID = "interviewId";
    /**
     * Boxed so that null can mean "not in the symptom-check flow".
     */
    private Long interviewId;

    // --- SETUP METHODS ---

    public static BookingStepProblemDescriptionFragment newInstance() {
        return new BookingStepProblemDescriptionFragment();
    }


    // --- LIFECYCLE METHODS ---

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Override consultation subcategory if passed as parameter (replaces default)
        if (getArguments() != null && getArguments().containsKey(ARG_CONSULTATION_TYPE)) {
            this.consultationSubcategory = getArguments().getString(ARG_CONSULTATION_TYPE);
        }

        if (getArguments() != null && getArguments().containsKey(ARG_SYMPTOM_CHECK_INTERVIEW_ID)) {
            // getLong yields a primitive. A passed 0 is still treated later as no interview,
            // because of the > 0 check.
            this.interviewId = getArguments().getLong(ARG_SYMPTOM_CHECK_INTERVIEW_ID);
        } else {
            this.interviewId = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booking_step_problem_description, container, false);

        TextInputEditText bookingDescriptionEditText = rootView.findViewById(R.id.bookingDescriptionEditText);

        // The old request is kept only when both type and subcategory match. For example, a stored
        // PHARMACIST request followed by opening this step for GENERAL_MEDICAL_PRACTICE builds a
        // new request, so the previous comment and other choices are not carried over.
        if (getBookingController().getBookingRequest() != null && getBookingController().getBookingRequest().getType() == BookingInstantRequestType.CONSULTATION && getBookingController().getBookingRequest().getSubcategory().equals(consultationSubcategory)) {
            bookingDescriptionEditText.setText(getBookingController().getBookingRequest().getComment());
        } else {
            // Otherwise reset the booking request object
            initBookingInstantRequest();
        }

        // STEP - Description - "Kuidas saame aidata?" - text input
        TextView stepDescription = rootView.findViewById(R.id.stepDescription);
        // This runs after the request has been restored or re-created, so the interview is
        // attached to the request actually in use. Zero or negative ids count as absent.
        if (interviewId != null && interviewId > 0) {
            // Symptom check flow - overwrite old text with new text and set interview to the request
            Interview interview = new Interview();
            // Only the local id is set on the interview. Nothing else about it is loaded here.
            interview.setLocalId(interviewId);
            getBookingController().getBookingRequest().setInterview(interview);
            stepDescription.setText(R.string.booking_problem_description_symptom_check);
        } else {
            // Non-symptom check flow (typical, without interview)
            stepDescription.setText(R.string.booking_problem_description);
        }

        // STEP - Description - "Kuidas saame aidata?" - disclaimer
        TextView disclaimer = rootView.findViewById(R.id.disclaimer);
        if (isPharmacistFlow()) {
            // Pharmacist flow disclaimer
            disclaimer.setText(R.string.instant_request_pharmacist_disclaimer);
        } else {
            // The doctor disclaimer resource holds HTML markup, so it is passed through
            // Html.fromHtml. The pharmacist disclaimer is set as a plain string resource.
            disclaimer.setText(Html.fromHtml(getString(R.string.instant_request_doctor_disclaimer)));
        }

        // Next step
        rootView.findViewById(R.id.nextButton).setOnClickListener(v -> {
            // Proceed if not left empty
            String description = bookingDescriptionEditText.getText().toString();
            // Only an empty string is rejected. Text made up solely of spaces counts as a
            // description and is saved.
            if (!description.isEmpty()) {
                getBookingController().getBookingRequest().setComment(description);

                Navigation.findNavController(rootView).navigate(R.id.action_bookingStepProblemDescriptionFragment_to_bookingStepSelectLanguageFragment);
            } else {
                // Description mandatory, show error
                displayError(R.string.error_message_text_mandatory);
            }
        });

        return rootView;
    }


    // --- HELPER METHODS ---

    private void initBookingInstantRequest() {
        // Init (first step of the flow)
        getBookingController().setBooking(null);
        BookingInstantRequest request = new BookingInstantRequest();
        request.setType(BookingInstantRequestType.CONSULTATION);

        // Consultation subcategory - from arguments or default
        request.setSubcategory(this.consultationSubcategory);
        // Further subcategory - the one the services tile prices this consultation by
        request.setFurtherSubcategory("PHARMACIST".equals(this.consultationSubcategory) ? "PHARMACIST" : "FAMILY_PHYSICIAN");

        // Set origin
        request.setOrigin(PlatformOrigin.ANDROID.name());
        // Replacing the controller's request means the later steps (language, communication
        // method) start with empty selections.
        getBookingController().setBookingRequest(request);
    }

    @Override
    protected int getStepNumber() {
        // Step numbering begins here, at 1, because this fragment creates the request.
        return 1;
    }

}
