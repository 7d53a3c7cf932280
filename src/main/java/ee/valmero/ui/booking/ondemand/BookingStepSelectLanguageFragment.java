/*
 * Second booking step, where the user ticks one or more of three consultation languages. The first
 * checkbox is the language of the user's origin, the second is always English, and the third is
 * Swedish for the .fi origin and Russian otherwise. The labels are set from the origin kept in the
 * user session, and earlier ticks are restored by substring matching against the comma-separated
 * codes stored on the booking request. On Next at least one box must be ticked; the codes are then
 * rebuilt, saved on the request, and the user moves to the communication method step.
 */
package ee.valmero.ui.booking.ondemand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.ui.booking.BaseBookingStepFragment;

public class BookingStepSelectLanguageFragment extends BaseBookingStepFragment {

    // --- SETUP METHODS ---

    public static BookingStepSelectLanguageFragment newInstance() {
        return new BookingStepSelectLanguageFragment();
    }


    // --- LIFECYCLE METHODS ---

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booking_step_select_language, container, false);

        CheckBox language1 = rootView.findViewById(R.id.language1);
        CheckBox language2 = rootView.findViewById(R.id.language2);
        CheckBox language3 = rootView.findViewById(R.id.language3);

        // Labels come from the origin alone. Ticks come from the request's stored language string.
        preloadLanguageTranslations(language1, language2, language3);
        preloadLanguageSelections(language1, language2, language3);

        // Set on click listener to the "Next" button
        rootView.findViewById(R.id.nextButton).setOnClickListener(view -> {
            // If language not selected, display an error
            if (!language1.isChecked() && !language2.isChecked() && !language3.isChecked()) {
                displayError(R.string.error_message_selection_mandatory);
                return;
            }

            // Update request params before next step
            updateBookingRequest(language1, language2, language3);

            // Proceed to the next step
            Navigation.findNavController(rootView).navigate(R.id.action_bookingStepSelectLanguageFragment_to_bookingStepCommunicationMethodFragment);
        });

        return rootView;
    }


    // --- HELPER METHODS ---

    private void preloadLanguageTranslations(CheckBox language1, CheckBox language2, CheckBox language3) {
        final String origin = getOrigin();
        // An origin outside these five leaves language1 with whatever text the layout gives it.
        if ("valmero.ee".equals(origin)) {
            // Origin - Estonia
            language1.setText(R.string.language_estonian);
        } else if ("valmero.fi".equals(origin)) {
            language1.setText(R.string.language_finnish);
        } else if ("valmero.lv".equals(origin)) {
            language1.setText(R.string.language_latvian);
        } else if ("valmero.lt".equals(origin)) {
            language1.setText(R.string.language_lithuanian);
        } else if ("valmero.pl".equals(origin)) {
            language1.setText(R.string.language_polish);
        }

        // ENG - for all origins
        language2.setText(R.string.language_english);

        // Only the .fi origin swaps the third option for Swedish. Every other origin, including
        // unlisted ones, shows Russian.
        if ("valmero.fi".equals(origin)) {
            language3.setText(R.string.language_swedish);
        } else {
            language3.setText(R.string.language_russian);
        }
    }

    private void preloadLanguageSelections(CheckBox language1, CheckBox language2, CheckBox language3) {
        final String languages = getBookingController().getBookingRequest().getLanguages();
        // A null or empty list leaves every box unticked, so the user must choose again.
        if (languages != null && !languages.isEmpty()) {
            final String origin = getOrigin();
            // Selections are matched with contains on the stored comma list, for example "EST,RUS"
            // checks language1 and language3 for valmero.ee.
            if ("valmero.ee".equals(origin)) {
                // Origin - Estonia
                if (languages.contains("EST")) language1.setChecked(true);
            } else if ("valmero.fi".equals(origin)) {
                // Origin - Finland
                if (languages.contains("FIN")) language1.setChecked(true);
            } else if ("valmero.lv".equals(origin)) {
                // Origin - Latvia
                if (languages.contains("LVA")) language1.setChecked(true);
            } else if ("valmero.lt".equals(origin)) {
                // Origin - Lithuania
                if (languages.contains("LTU")) language1.setChecked(true);
            } else if ("valmero.pl".equals(origin)) {
                // Origin - Poland
                if (languages.contains("POL")) language1.setChecked(true);
            }

            // ENG is matched for every origin, mirroring the English label set on language2.
            if (languages.contains("ENG")) language2.setChecked(true);
            if ("valmero.fi".equals(origin)) {
                if (languages.contains("SWE")) language3.setChecked(true);
            } else {
                if (languages.contains("RUS")) language3.setChecked(true);
            }
        }
    }

    private void updateBookingRequest(CheckBox language1, CheckBox language2, CheckBox language3) {
        // Codes are appended in box order, each with a trailing comma. For example, .fi with boxes
        // 1 and 3 ticked builds "FIN,SWE,", which is stored as "FIN,SWE".
        String languages = "";
        final String origin = getOrigin();
        if ("valmero.ee".equals(origin)) {
            // Origin - Estonia
            if (language1.isChecked()) languages = "EST,";
            if (language2.isChecked()) languages += "ENG,";
            if (language3.isChecked()) languages += "RUS,";
        } else if ("valmero.fi".equals(origin)) {
            if (language1.isChecked()) languages = "FIN,";
            if (language2.isChecked()) languages += "ENG,";
            if (language3.isChecked()) languages += "SWE,";
        } else if ("valmero.lv".equals(origin)) {
            if (language1.isChecked()) languages = "LVA,";
            if (language2.isChecked()) languages += "ENG,";
            if (language3.isChecked()) languages += "RUS,";
        } else if ("valmero.lt".equals(origin)) {
            if (language1.isChecked()) languages = "LTU,";
            if (language2.isChecked()) languages += "ENG,";
            if (language3.isChecked()) languages += "RUS,";
        } else if ("valmero.pl".equals(origin)) {
            if (language1.isChecked()) languages = "POL,";
            if (language2.isChecked()) languages += "ENG,";
            if (language3.isChecked()) languages += "RUS,";
        } else {
            // For an unlisted origin only English and Russian can produce codes, matching the
            // labels shown on language2 and language3.
            if (language2.isChecked()) languages += "ENG,";
            if (language3.isChecked()) languages += "RUS,";
        }

        // With an origin outside the five listed, language1 has no code, so languages may stay
        // empty; the last comma is then only removed when one was added.
        getBookingController().getBookingRequest().setLanguages(languages.isEmpty() ? languages : languages.substring(0, languages.length() - 1));
    }

    private String getOrigin() {
        // The origin is re-read from the user session on each call rather than cached. Labels,
        // preloading and saving therefore all use the current value.
        return getUserSession().getUser().getOrigin();
    }

    @Override
    protected int getStepNumber() {
        // This is the second step, between problem description (1) and communication method (3).
        return 2;
    }

}
