/*
 * Runs the first step of a prescription booking, where the user picks an active ingredient or a
 * specific drug from two server-backed autocomplete fields. The choice is stored in the
 * PrescriptionRequest shared through the booking controller. Each keystroke reschedules a delayed
 * Handler message, so a search runs only once typing pauses, and its results replace the matching
 * adapter's data. Picking a suggestion writes it to the request, redraws the disclaimer or consent
 * area through checkDrugValidity and posts usage statistics. The next button checks the stored
 * selection and consent before moving to the dosage-frequency step, and onDestroy cancels pending
 * searches and requests.
 */
package ee.valmero.ui.booking.prescription;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.Drug;
import ee.valmero.model.DrugIngredient;
import ee.valmero.model.Prescription;
import ee.valmero.model.PrescriptionRequest;
import ee.valmero.model.PrescriptionStats;
import ee.valmero.model.enums.DrugIngredientType;
import ee.valmero.ui.booking.BaseBookingStepFragment;
import ee.valmero.ui.components.DrugSuggestionAdapter;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class BookingStepSelectDrugFragment extends BaseBookingStepFragment {
    public static final String TAG = BookingStepSelectDrugFragment.class.getSimpleName();

    public static final String PRESCRIPTION_NUMBER = "prescriptionNumber";
    public static final String ATC_CODE = "atcCode";
    public static final String IS_X_ROAD_RENEWAL = "isXRoadRenewal";

    /**
     * Message code used by both debounce handlers; Handler.removeMessages only removes messages
     * sent to that same handler, so clearing one field's pending search does not cancel the
     * other's.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    /**
     * Debounce delay in milliseconds: typing three letters 100 ms apart removes and reposts the
     * message each time, so a single search for the full three-letter text runs 300 ms after the
     * last key.
     */
    private static final long AUTO_COMPLETE_DELAY = 300;

    /**
     * Assigned in initDrugIngredientSearchView and null before that, which is why onDestroy checks
     * it.
     */
    private Handler drugIngredientSearchHandler;
    /**
     * Holds only the newest ingredient search; each new search disposes the previous one first, so
     * an older, slower response cannot overwrite newer suggestions.
     */
    private DisposableObserver<?> drugIngredientSearchSubscription;
    /**
     * Holds the statistics request of the latest selection; a new selection disposes the previous
     * one.
     */
    private DisposableObserver<?> statisticsSubscription;
    private DisposableObserver<?> drugSearchSubscription;
    private Handler drugSearchHandler;
    private DrugSuggestionAdapter drugIngredientSuggestionAdapter;
    private DrugSuggestionAdapter drugSuggestionAdapter;
    private View clearDrugIngredient;
    private View clearDrug;

    public static BookingStepSelectDrugFragment newInstance() {
        return new BookingStepSelectDrugFragment();
    }

    @Override
    protected int getStepNumber() {
        return 1;
    }

    @Override
    public void onDestroy() {
        // Pending debounce messages are removed so a delayed search cannot fire after the fragment
        // is gone; subscriptions still running are then disposed.
        if (drugIngredientSearchHandler != null) {
            drugIngredientSearchHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
        }
        if (drugSearchHandler != null) {
            drugSearchHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
        }
        if (drugIngredientSearchSubscription != null && !drugIngredientSearchSubscription.isDisposed()) {
            drugIngredientSearchSubscription.dispose();
        }
        if (drugSearchSubscription != null && !drugSearchSubscription.isDisposed()) {
            drugSearchSubscription.dispose();
        }
        if (statisticsSubscription != null && !statisticsSubscription.isDisposed()) {
            statisticsSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_step_prescription_select_drug, container, false);

        TextView prescriptionNumber = view.findViewById(R.id.prescriptionNumber);
        TextView activeIngredient = view.findViewById(R.id.activeIngredient);
        TextView orLabel = view.findViewById(R.id.orLabel);
        TextView drugIngredientLabel = view.findViewById(R.id.drugIngredientLabel);
        TextView drugSelectDisclaimer = view.findViewById(R.id.drugSelectDisclaimer);
        AppCompatAutoCompleteTextView drugIngredientAutoComplete = view.findViewById(R.id.drugIngredientAutoComplete);
        TextView drugLabel = view.findViewById(R.id.drugLabel);

        AppCompatAutoCompleteTextView drugAutoComplete = view.findViewById(R.id.drugAutoComplete);
        CheckBox drugConsentCheckBox = view.findViewById(R.id.drugConsentCheckBox);
        // Lets links inside the consent checkbox's HTML text, set in checkDrugValidity, respond to
        // taps.
        drugConsentCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        // Renewal mode: the prescription is already known, so only its number and ingredient are
        // shown and both search fields with their labels are hidden.
        final boolean isRidxRenewal = getBookingController().getBookingRequest().getPrescriptionRequest() != null &&
                getBookingController().getBookingRequest().getPrescriptionRequest().isxRoadRenewal();

        if (isRidxRenewal) {
            prescriptionNumber.setVisibility(View.VISIBLE);
            activeIngredient.setVisibility(View.VISIBLE);

            Prescription prescription = getBookingController().getBookingRequest().getPrescriptionRequest().getPrescription();
            if (prescription != null) {
                prescriptionNumber.setText(getString(R.string.prescription_list_item_prescription_number) + ": " + prescription.getPrescriptionNumber());
                activeIngredient.setText(getString(R.string.prescription_list_item_substance) + ": " + prescription.getIngredientName());
            }
            drugSelectDisclaimer.setText(R.string.drug_select_disclaimer_short);
            orLabel.setVisibility(View.GONE);
            drugIngredientLabel.setVisibility(View.GONE);
            drugLabel.setVisibility(View.GONE);
            drugIngredientAutoComplete.setVisibility(View.GONE);
            drugAutoComplete.setVisibility(View.GONE);
        }

        clearDrug = view.findViewById(R.id.clearMedication);
        // Clearing the drug keeps the chosen ingredient and redraws its disclaimer with consent
        // unchecked. Emptying the text also fires the watcher, whose delayed handler then clears
        // the drug and the consent flag in the request again.
        clearDrug.setOnClickListener(l -> {
            drugAutoComplete.setText(null);
            getBookingController().getBookingRequest().getPrescriptionRequest().setDrug(null);
            checkDrugValidity(getBookingController().getBookingRequest().getPrescriptionRequest().getDrugIngredient(), container, false);
        });

        clearDrugIngredient = view.findViewById(R.id.clearDrugIngredient);
        // Clearing the ingredient also clears the drug, since drug searches are filtered by the
        // chosen ingredient's id; with no selection left, checkDrugValidity falls back to the
        // general disclaimer.
        clearDrugIngredient.setOnClickListener(l -> {
            drugAutoComplete.setText(null);
            getBookingController().getBookingRequest().getPrescriptionRequest().setDrug(null);

            drugIngredientAutoComplete.setText(null);
            getBookingController().getBookingRequest().getPrescriptionRequest().setDrugIngredient(null);
            checkDrugValidity(null, container, false);
        });

        // Restores an earlier selection when the step is shown again. The drug is read after the
        // ingredient, so when both are set the drug decides which disclaimer is shown, and a null
        // disclaimerAccepted restores the checkbox as unchecked. The text watchers are attached
        // later in initDrugIngredientSearchView and initDrugSearchView, so these setText calls do
        // not schedule a search.
        if (getBookingController().getBookingRequest() != null && getBookingController().getBookingRequest().getPrescriptionRequest() != null) {
            PrescriptionRequest prescriptionRequest = getBookingController().getBookingRequest().getPrescriptionRequest();

            DrugIngredient drugIngredient = null;
            if (prescriptionRequest.getDrugIngredient() != null) {
                drugIngredient = prescriptionRequest.getDrugIngredient();

                if (!isRidxRenewal) {
                    drugIngredientAutoComplete.setText(drugIngredient.getName());
                    clearDrugIngredient.setVisibility(View.VISIBLE);
                }
            }
            if (prescriptionRequest.getDrug() != null) {
                drugIngredient = prescriptionRequest.getDrug();

                if (!isRidxRenewal) {
                    drugAutoComplete.setText(prescriptionRequest.getDrug().getName() + " " + prescriptionRequest.getDrug().getAmount());
                    clearDrug.setVisibility(View.VISIBLE);
                }
            }
            if (drugIngredient != null) {
                checkDrugValidity(drugIngredient, view, prescriptionRequest.getDisclaimerAccepted() != null ? prescriptionRequest.getDisclaimerAccepted() : false);
                if (isRidxRenewal) {
                    drugSelectDisclaimer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no prescription request yet, a new prescription booking request is started
            // through the booking controller.
            getBookingController().startPrescriptionBookingInstantRequest(false);
        }

        initDrugIngredientSearchView(drugIngredientAutoComplete, drugAutoComplete, view);
        initDrugSearchView(drugAutoComplete, view);
        Button nextButton = view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(l -> {
            DrugIngredient drugIngredient = getBookingController().getBookingRequest().getPrescriptionRequest().getDrugIngredient();
            Drug drug = getBookingController().getBookingRequest().getPrescriptionRequest().getDrug();

            // Fails only when neither selection passes its enabled-and-allowed check; for example,
            // a disabled drug with an enabled ingredient still passes, and the type is then read
            // from the drug.
            if (!isDrugIngredientEnabled(drugIngredient) && !isDrugEnabled(drug)) {
                displayError(R.string.drug_ingredient_selecting_required);
                return;
            }
            DrugIngredientType type;
            // The drug's type wins over the ingredient's. When drug is null, drugIngredient cannot
            // be null here, because the check above then required the ingredient to be enabled.
            if (drug != null) {
                type = drug.getType();
            } else {
                type = drugIngredient.getType();
            }
            if (type != null) {
                // For consent types the checkbox state is written to the request either way, and
                // onCreateView reads it back to restore the checkbox; other types leave
                // disclaimerAccepted untouched.
                if (isConsentRequiredDrugIngredientType(type)) {
                    if (!drugConsentCheckBox.isChecked()) {
                        getBookingController().getBookingRequest().getPrescriptionRequest().setDisclaimerAccepted(false);
                        displayError(R.string.booking_consents_accepting_all_required);
                        return;
                    } else {
                        getBookingController().getBookingRequest().getPrescriptionRequest().setDisclaimerAccepted(true);
                    }
                }
            }
            // Text typed but never picked from the suggestions is cleared, so each field shows
            // only what is stored in the request.
            if (drugIngredient == null && drugIngredientAutoComplete.getText() != null && !drugIngredientAutoComplete.getText().toString().isEmpty()) {
                drugIngredientAutoComplete.setText(null);
            }
            if (drug == null && drugAutoComplete.getText() != null && !drugAutoComplete.getText().toString().isEmpty()) {
                drugAutoComplete.setText(null);
            }
            Navigation.findNavController(view).navigate(R.id.action_bookingStepSelectDrugFragment_to_bookingStepDosageFrequencyFragment);
        });
        return view;
    }

    private boolean isDrugEnabled(Drug drug) {
        // A null enabled flag counts as enabled. For example, a drug with enabled null and type
        // STATINS passes, while an enabled drug of type ANTIVIRAL fails because
        // isAllowedDrugIngredientType rejects it.
        return drug != null && (drug.getEnabled() == null || drug.getEnabled() == true) && isAllowedDrugIngredientType(drug.getType());
    }

    private boolean isAllowedDrugIngredientType(DrugIngredientType type) {
        // Allows a null type, ANTIFUNGAL and the five consent types; every other type, such as
        // ANTIVIRAL, PSYCHOTROPIC or ANTIBACTERIAL, can be selected but is refused at the next
        // button.
        return type == null || type == DrugIngredientType.ANTIFUNGAL || isConsentRequiredDrugIngredientType(type);
    }

    private boolean isConsentRequiredDrugIngredientType(DrugIngredientType type) {
        // These five types are the ones checkDrugValidity answers with the consent checkbox, and
        // the next button requires that box to be ticked for them.
        return type == DrugIngredientType.CONTRACEPTIVES ||
                type == DrugIngredientType.ERECTILE ||
                type == DrugIngredientType.HYPERTENSION ||
                type == DrugIngredientType.NEUROLOGICAL ||
                type == DrugIngredientType.STATINS;
    }

    private boolean isDrugIngredientEnabled(DrugIngredient drugIngredient) {
        return drugIngredient != null && (drugIngredient.getEnabled() == null || drugIngredient.getEnabled() == true) &&
                isAllowedDrugIngredientType(drugIngredient.getType());
    }


    private void initDrugIngredientSearchView(AppCompatAutoCompleteTextView drugIngredientAutoComplete,
                                              AppCompatAutoCompleteTextView drugAutoComplete,
                                              View container) {
        // A threshold of 1 lets the dropdown open after a single character.
        drugIngredientAutoComplete.setThreshold(1);
        drugIngredientSuggestionAdapter = new DrugSuggestionAdapter(requireContext(), R.layout.list_item_drug_dropdown_select);
        drugIngredientAutoComplete.setAdapter(drugIngredientSuggestionAdapter);
        drugIngredientAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
            // A drug chosen earlier may not belong to the new ingredient, so it is dropped along
            // with its consent, and the drug field's text is emptied too. The adapter returns a
            // Drug, which is stored here as the ingredient.
            if (getBookingController().getBookingRequest().getPrescriptionRequest().getDrug() != null) {
                getBookingController().getBookingRequest().getPrescriptionRequest().setDrug(null);
                getBookingController().getBookingRequest().getPrescriptionRequest().setDisclaimerAccepted(false);
            }

            drugAutoComplete.setText(null);
            Drug selectedIngredient = drugIngredientSuggestionAdapter.getObject(position);
            // The disclaimer is redrawn with consent unchecked before the selection is stored, and
            // the statistics carry only the ingredient id.
            checkDrugValidity(selectedIngredient, container, false);
            getBookingController().getBookingRequest().getPrescriptionRequest().setDrugIngredient(selectedIngredient);
            hideSoftKeyboard();
            postStats(null, selectedIngredient);
        });

        drugIngredientAutoComplete.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Shows the clear button while the field has text. Each change removes any pending
                // search message and posts a new one, so only the last change within
                // AUTO_COMPLETE_DELAY leads to a search.
                if (charSequence.length() > 0) {
                    clearDrugIngredient.setVisibility(View.VISIBLE);
                } else {
                    clearDrugIngredient.setVisibility(View.GONE);
                }
                drugIngredientSearchHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
                drugIngredientSearchHandler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);
            }

            public void afterTextChanged(Editable editable) {
            }
        });

        // Created during onCreateView on the main thread, so its callback runs there. An empty
        // field clears the stored ingredient and consent flag but leaves a stored drug in place.
        // Returning false lets Handler.handleMessage run next, which does nothing because the
        // Handler is not subclassed.
        drugIngredientSearchHandler = new Handler(message -> {
            if (message.what == TRIGGER_AUTO_COMPLETE) {
                if (!TextUtils.isEmpty(drugIngredientAutoComplete.getText())) {
                    findDrugIngredients(drugIngredientAutoComplete.getText().toString());
                } else {
                    getBookingController().getBookingRequest().getPrescriptionRequest().setDrugIngredient(null);
                    getBookingController().getBookingRequest().getPrescriptionRequest().setDisclaimerAccepted(false);
                }
            }
            return false;
        });
    }

    private void postStats(Drug drug, DrugIngredient drugIngredient) {
        // Any earlier statistics request still running is disposed first. Either id stays unset
        // when its argument is null, and the origin may also be null.
        if (statisticsSubscription != null && !statisticsSubscription.isDisposed()) {
            statisticsSubscription.dispose();
        }
        PrescriptionStats stats = new PrescriptionStats();
        if (drug != null) {
            stats.setDrugId(drug.getId());
        }
        if (drugIngredient != null) {
            stats.setDrugIngredientId(drugIngredient.getId());
        }
        stats.setOrigin(getOrigin());
        statisticsSubscription = getBookingInstantRequestController().postStats(stats)
                .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> drugIngredientList) {
                        // A non-200 response is only logged and is not routed to onError.
                        if (drugIngredientList.code() == 200) {
                            Log.d(TAG, "Sending prescription stats succeeded");
                        } else {
                            Log.e(TAG, "Sending prescription stats failed silently");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Sending prescription stats failed", e);
                    }
                });
    }

    private String getOrigin() {
        // Returns null when the session, its user or the user's origin is missing; otherwise
        // returns the user's origin.
        return getUserSession() != null && getUserSession().getUser() != null && getUserSession().getUser().getOrigin() != null ? getUserSession().getUser().getOrigin() : null;
    }

    /**
     * Redraws the disclaimer area for a selection, first setting the consent checkbox to
     * drugConsentChecked. A selection with a type goes through the switch; a disabled selection
     * without a type shows the disabled notice; anything else, including null, clears errors and
     * shows the general disclaimer. A type without a case leaves the views as they were.
     */
    private void checkDrugValidity(DrugIngredient drugIngredient, View container, boolean drugConsentChecked) {
        TextView drugSelectDisclaimer = container.findViewById(R.id.drugSelectDisclaimer);
        TextView drugTypeDisclaimer = container.findViewById(R.id.drugTypeDisclaimer);
        CheckBox drugConsentCheckBox = container.findViewById(R.id.drugConsentCheckBox);
        View drugConsentRequired = container.findViewById(R.id.drugConsentRequired);
        // The link placed in the consent text depends on whether the user's origin equals one
        // specific value; any other origin, null included, gets the other regional link.
        String disclaimerLink = getUserSession().getUser().getOrigin() != null && "valmero.fi".equals(getUserSession().getUser().getOrigin()) ?
                "https://www.telehealth-fi.example" : "https://www.telehealth-ee.example";
        drugConsentCheckBox.setChecked(drugConsentChecked);
        if (drugIngredient != null && drugIngredient.getType() != null) {
            switch (drugIngredient.getType()) {
                case ANTIVIRAL:
                    displaySimpleDrugDisclaimer(drugConsentRequired, drugTypeDisclaimer, drugSelectDisclaimer, R.string.drug_select_disclaimer_antiviral, R.color.red);
                    break;
                case PSYCHOTROPIC:
                    displaySimpleDrugDisclaimer(drugConsentRequired, drugTypeDisclaimer, drugSelectDisclaimer, R.string.drug_select_disclaimer_psychotropic, R.color.red);
                    break;
                case ANTIBACTERIAL:
                    displaySimpleDrugDisclaimer(drugConsentRequired, drugTypeDisclaimer, drugSelectDisclaimer, R.string.drug_select_disclaimer_antibacterial, R.color.red);
                    break;
                case ANTIFUNGAL:
                    // ANTIFUNGAL gets the same layout in black, and unlike the three red types it
                    // also passes the next-button check.
                    displaySimpleDrugDisclaimer(drugConsentRequired, drugTypeDisclaimer, drugSelectDisclaimer, R.string.drug_select_disclaimer_antifungal, R.color.black);
                    break;
                case STATINS:
                case CONTRACEPTIVES:
                case ERECTILE:
                case HYPERTENSION:
                case NEUROLOGICAL:
                    // The consent text is HTML built from the regional link and the lower-cased
                    // enum name; for example, STATINS becomes statins.
                    drugConsentCheckBox.setText(Html.fromHtml(getString(R.string.drug_ingredient_consent_required_disclaimer, disclaimerLink, drugIngredient.getType().name().toLowerCase())));
                    drugConsentRequired.setVisibility(View.VISIBLE);
                    drugSelectDisclaimer.setVisibility(View.GONE);

                    break;
                default:
                    break;
            }

        } else if (drugIngredient != null && (drugIngredient.getEnabled() != null && drugIngredient.getEnabled() == false)) {
            drugTypeDisclaimer.setText(R.string.drug_select_disclaimer_disabled);
            drugSelectDisclaimer.setVisibility(View.GONE);
            drugConsentRequired.setVisibility(View.GONE);
            drugTypeDisclaimer.setVisibility(View.VISIBLE);
        } else {
            clearErrorMessages();
            drugTypeDisclaimer.setVisibility(View.GONE);
            drugConsentRequired.setVisibility(View.GONE);
            drugSelectDisclaimer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows the type-specific warning with the given string and color resources, and hides both
     * the general disclaimer and the consent area.
     */
    private void displaySimpleDrugDisclaimer(View drugConsentRequired, TextView drugTypeDisclaimer, TextView drugSelectDisclaimer, int text, int textColor) {
        drugTypeDisclaimer.setText(text);
        drugTypeDisclaimer.setTextColor(getResources().getColor(textColor));
        drugSelectDisclaimer.setVisibility(View.GONE);
        drugConsentRequired.setVisibility(View.GONE);
        drugTypeDisclaimer.setVisibility(View.VISIBLE);
    }

    private void initDrugSearchView(AppCompatAutoCompleteTextView drugAutoComplete, View container) {
        drugAutoComplete.setThreshold(1);
        drugSuggestionAdapter = new DrugSuggestionAdapter(requireContext(), R.layout.list_item_drug_dropdown_select);
        drugAutoComplete.setAdapter(drugSuggestionAdapter);
        // Unlike an ingredient pick, a drug pick always resets the consent flag and keeps the
        // chosen ingredient, and the statistics carry both ids.
        drugAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
            Drug selectedDrug = drugSuggestionAdapter.getObject(position);
            getBookingController().getBookingRequest().getPrescriptionRequest().setDisclaimerAccepted(false);
            checkDrugValidity(selectedDrug, container, false);
            getBookingController().getBookingRequest().getPrescriptionRequest().setDrug(selectedDrug);
            hideSoftKeyboard();
            postStats(selectedDrug, getBookingController().getBookingRequest().getPrescriptionRequest().getDrugIngredient());
        });

        drugAutoComplete.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Same debounce as the ingredient field, using its own handler and clear button.
                if (charSequence.length() > 0) {
                    clearDrug.setVisibility(View.VISIBLE);
                } else {
                    clearDrug.setVisibility(View.GONE);
                }
                drugSearchHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
                drugSearchHandler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);
            }

            public void afterTextChanged(Editable editable) {
            }
        });

        drugSearchHandler = new Handler(message -> {
            if (message.what == TRIGGER_AUTO_COMPLETE) {
                if (!TextUtils.isEmpty(drugAutoComplete.getText())) {
                    // The search passes the chosen ingredient's id so drug suggestions can be
                    // narrowed to it, or null when no ingredient is chosen.
                    findDrug(drugAutoComplete.getText().toString(), getDrugIngredientId());
                } else {
                    // Emptying the field clears the stored drug and consent flag but keeps the
                    // ingredient.
                    getBookingController().getBookingRequest().getPrescriptionRequest().setDrug(null);
                    getBookingController().getBookingRequest().getPrescriptionRequest().setDisclaimerAccepted(false);
                }
            }
            return false;
        });
    }

    private Long getDrugIngredientId() {
        return getBookingController().getBookingRequest().getPrescriptionRequest().getDrugIngredient() != null ?
                getBookingController().getBookingRequest().getPrescriptionRequest().getDrugIngredient().getId() : null;
    }

    private void findDrugIngredients(String ingredient) {
        // Disposing the previous search first keeps a slower, older response from replacing newer
        // suggestions.
        if (drugIngredientSearchSubscription != null && !drugIngredientSearchSubscription.isDisposed()) {
            drugIngredientSearchSubscription.dispose();
        }
        drugIngredientSearchSubscription = getBookingInstantRequestController()
                .findIngredients(ingredient, getOrigin())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposeOnCompleteObserver<List<Drug>>() {
                    @Override
                    public void onNext(List<Drug> drugIngredientList) {
                        // Each result replaces the whole suggestion list, and the dropdown is then
                        // told to redraw.
                        drugIngredientSuggestionAdapter.setData(drugIngredientList);
                        drugIngredientSuggestionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Failed finding drug ingredient", e);
                    }
                });
    }

    private void findDrug(String drug, Long ingredient) {
        // Same pattern as findDrugIngredients: the previous search is disposed, and results
        // replace the drug adapter's list on the main thread.
        if (drugSearchSubscription != null && !drugSearchSubscription.isDisposed()) {
            drugSearchSubscription.dispose();
        }
        drugSearchSubscription = getBookingInstantRequestController()
                .findDrugs(drug, ingredient, getOrigin())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposeOnCompleteObserver<List<Drug>>() {
                    @Override
                    public void onNext(List<Drug> drugIngredientList) {
                        drugSuggestionAdapter.setData(drugIngredientList);
                        drugSuggestionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Failed finding drug", e);
                    }
                });
    }
}
