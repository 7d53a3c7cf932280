/*
 * Runs a multi-step insurance claim form: treatment details, invoice files, payout account and
 * contact details, then a confirmation screen. All steps share one layout, and setCurrentStep only
 * changes which views are visible. Startup loads the user's active policies, then either an
 * existing claim (when a nonzero claimId argument is given) or an empty one, and bindComponents
 * fills every input from the shared insuranceClaim object, with text watchers writing edits back
 * into it. The accept button checks the current step against the validator flags and sends that
 * step's request. Each success merges the reply into insuranceClaim, rebinds and advances
 * currentStep, while setLoaderStatus hides the inputs for as long as a request runs.
 */
package ee.valmero.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.otto.Subscribe;

import ee.valmero.R;
import ee.valmero.model.event.MessageActionEvent;
import ee.valmero.model.insurance.Claim;
import ee.valmero.model.insurance.ClaimFile;
import ee.valmero.model.insurance.PaymentMethod;
import ee.valmero.model.insurance.Policy;
import ee.valmero.model.insurance.PolicyUser;
import ee.valmero.model.insurance.ProviderContact;
import ee.valmero.ui.components.stepprogressbar.StateProgressBar;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.FileUtil;
import ee.valmero.utils.StringUtil;
import ee.valmero.utils.UiUtil;

import io.reactivex.rxjava3.observers.DisposableObserver;
import okhttp3.ResponseBody;
import retrofit2.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

@SuppressWarnings("java:S5901")
public class ClaimSubmissionFragment extends AbstractBaseFragment {

    private static final String TAG = ClaimSubmissionFragment.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell the two pickers apart: 11 is the image
     * picker opened by openUploadActivity, and 10 is the general file picker opened by
     * openSystemFilePicker.
     */
    private final int VALMERO_FILE_MANAGER_REQUEST_CODE = 11;
    private final int OS_FILE_MANAGER_REQUEST_CODE = 10;
    private static final String PHONE_INPUT_TYPE = "phone";
    private static final String EMAIL_INPUT_TYPE = "email";
    /**
     * Prefix for names of files copied into app storage. It yields 14 digits at one-second
     * resolution, which onActivityResult joins to the picked file's base name with an underscore.
     */
    public static final SimpleDateFormat UPLOAD_ID_FORMAT =
            new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    public final AtomicBoolean loading = new AtomicBoolean(true);

    private View view;
    private View progressBar;
    /**
     * Null when the fragment has no arguments. Zero is treated like null, as "no claim yet", by
     * the stage builders and by loadActiveInsurancePolicies. It is replaced by the server's id
     * once stage one succeeds, so later stages and uploads target that claim.
     */
    private Long claimId;
    /**
     * The single mutable claim shared by all steps. Text watchers and the spinner write into it,
     * and the stage builders read from it. It is created empty in bindComponents when no claim was
     * loaded, and loadClaimDetails replaces it wholesale.
     */
    private Claim insuranceClaim;
    /**
     * Ranges from 1 to 5 and decides both which views setCurrentStep shows and which request the
     * accept button sends. Steps 1 to 4 advance only inside a successful response callback, while
     * the back arrow decrements it with no request.
     */
    private int currentStep = 1;
    private TextView claimSubmissionSubTitle;
    private StateProgressBar stepProgressBar;
    private TextView insuranceContact;
    private TextView errorText;
    private LinearLayout insurancePolicyLayout;
    private TextInputLayout dateLayout;
    private TextInputLayout descriptionOfServiceLayout;
    private TextInputLayout sumRequestedLayout;
    private LinearLayout fileUploadLayout;
    private LinearLayout fileUploadLayoutInner;
    private TextInputLayout accountHolderNameLayout;
    private TextInputLayout accountReferenceLayout;
    private TextInputLayout bankNameLayout;
    private TextInputLayout emailEditLayout;
    private TextInputLayout phoneEditLayout;
    private CheckBox consent1;
    private CheckBox consent2;
    private LinearLayout confirmationLayout;
    private ImageView backArrowButton;
    private TextView acceptButton;
    /**
     * Maps an input view id to its validity flag. isInvalidStep treats a missing entry as valid,
     * so a text field can block a step only if it was empty when validators were bound or has been
     * edited since. Checkbox entries are always written.
     */
    private Map<Integer, AtomicBoolean> validator = new HashMap<>();
    /**
     * Active policies from the server. Spinner positions index straight into this list, so
     * getPolicyLabels must keep the same order and length.
     */
    private List<PolicyUser> policyUsers;
    /**
     * Used both to show a loaded treatment date and to show the date picked in the dialog. It must
     * exist before bindComponents first runs, which happens only after the asynchronous policy
     * load.
     */
    private SimpleDateFormat dateFormatter;

    // Subscriptions
    private DisposableObserver<?> updateClaimSubscription;
    private DisposableObserver<?> updatePaymentMethodSubscription;
    private DisposableObserver<?> contactDetailsSubscription;
    private DisposableObserver<?> activeInsurancePoliciesSubscription;
    private DisposableObserver<?> insuranceClaimSubscription;
    private DisposableObserver<?> getPaymentMethodSubscription;
    private DisposableObserver<?> deleteClaimFileSubscription;
    /**
     * Seeded from the user session in bindEmailInput and bindPhoneInput. These only prefill the
     * text fields; the values sent at step 4 come from insuranceClaim, which the field watchers
     * update.
     */
    private String email;
    private String phone;

    /**
     * Android recreates fragments through a public no-argument constructor, so state arrives
     * through arguments rather than constructor parameters.
     */
    public ClaimSubmissionFragment() {
    }

    @NonNull
    public static ClaimSubmissionFragment newInstance() {
        // No arguments are attached, so onCreateView sees a null claimId and a new claim is
        // started.
        return new ClaimSubmissionFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Disposes the request observers that are still active, so their callbacks don't run against
     * this fragment's views after destruction.
     */
    @Override
    public void onDestroy() {
        if (updateClaimSubscription != null && !updateClaimSubscription.isDisposed()) {
            updateClaimSubscription.dispose();
        }
        if (updatePaymentMethodSubscription != null && !updatePaymentMethodSubscription.isDisposed()) {
            updatePaymentMethodSubscription.dispose();
        }
        if (contactDetailsSubscription != null && !contactDetailsSubscription.isDisposed()) {
            contactDetailsSubscription.dispose();
        }
        if (activeInsurancePoliciesSubscription != null && !activeInsurancePoliciesSubscription.isDisposed()) {
            activeInsurancePoliciesSubscription.dispose();
        }
        if (insuranceClaimSubscription != null && !insuranceClaimSubscription.isDisposed()) {
            insuranceClaimSubscription.dispose();
        }
        if (deleteClaimFileSubscription != null && !deleteClaimFileSubscription.isDisposed()) {
            deleteClaimFileSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    protected boolean isBottomNavigationVisible() {
        return false;
    }

    /**
     * Every view field must be looked up before setCurrentStep(1), because setCurrentStep and
     * hideInputComponents touch them all. Loading the policies comes last: its
     * setLoaderStatus(true) hides step 1 again until the policies arrive and the inputs are bound.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_claim_submission, container, false);
        // Bundle.getLong returns 0 for a missing key, and later checks treat 0 the same as null.
        claimId = getArguments() != null ? getArguments().getLong("claimId") : null;
        progressBar = view.findViewById(R.id.progress);

        dateFormatter = getDateOnlyFormatter();

        claimSubmissionSubTitle = view.findViewById(R.id.claimSubmissionSubTitle);
        stepProgressBar = view.findViewById(R.id.state_progress_bar);
        insuranceContact = view.findViewById(R.id.insuranceContact);
        errorText = view.findViewById(R.id.errorText);
        insurancePolicyLayout = view.findViewById(R.id.insurancePolicyLayout);
        dateLayout = view.findViewById(R.id.dateLayout);
        descriptionOfServiceLayout = view.findViewById(R.id.descriptionOfServiceLayout);
        sumRequestedLayout = view.findViewById(R.id.sumRequestedLayout);
        fileUploadLayout = view.findViewById(R.id.fileUploadLayout);
        fileUploadLayoutInner = view.findViewById(R.id.fileUploadLayoutInner);
        accountHolderNameLayout = view.findViewById(R.id.accountHolderNameLayout);
        accountReferenceLayout = view.findViewById(R.id.accountReferenceLayout);
        bankNameLayout = view.findViewById(R.id.bankNameLayout);
        emailEditLayout = view.findViewById(R.id.emailEditLayout);
        phoneEditLayout = view.findViewById(R.id.phoneEditLayout);
        consent1 = view.findViewById(R.id.consent1);
        consent2 = view.findViewById(R.id.consent2);
        confirmationLayout = view.findViewById(R.id.confirmationLayout);
        backArrowButton = view.findViewById(R.id.backArrowButton);
        acceptButton = view.findViewById(R.id.acceptButton);

        setCurrentStep(1);
        bindButtons(view);
        loadActiveInsurancePolicies(view);
        return view;
    }

    /**
     * Hides everything first, then shows only the chosen step's views, so the visibility of one
     * step never leaks into the next. The stepper index is step minus one; for example, step 3
     * selects StateNumber.values()[2]. A value outside 1 to 5 leaves every input and both arrows
     * hidden. setLoaderStatus(false) also calls this to redraw the current step after a request.
     */
    private void setCurrentStep(int step) {
        hideInputComponents();
        if (step == 1) {
            // Update title
            claimSubmissionSubTitle.setVisibility(View.VISIBLE);
            claimSubmissionSubTitle.setText(getResources().getString(R.string.claim_subtitle_1));

            // Update progress bar
            stepProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.values()[0]);
            stepProgressBar.invalidate();

            // Add relevant input fields and buttons
            insurancePolicyLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.VISIBLE);
            descriptionOfServiceLayout.setVisibility(View.VISIBLE);
            sumRequestedLayout.setVisibility(View.VISIBLE);
            // The first step has no back arrow, since there is no earlier step to return to.
            updateNavigationButtonsVisibilityState(false, true);
        } else if (step == 2) {
            // Update title
            claimSubmissionSubTitle.setVisibility(View.VISIBLE);
            claimSubmissionSubTitle.setText(getResources().getString(R.string.claim_subtitle_2));

            // Update progress bar
            stepProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.values()[1]);
            stepProgressBar.invalidate();

            // Add relevant input fields and buttons
            fileUploadLayout.setVisibility(View.VISIBLE);
            updateNavigationButtonsVisibilityState(true, true);
        } else if (step == 3) {
            // Update title
            claimSubmissionSubTitle.setVisibility(View.VISIBLE);
            claimSubmissionSubTitle.setText(getResources().getString(R.string.claim_subtitle_3));

            // Update progress bar
            stepProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.values()[2]);
            stepProgressBar.invalidate();

            // Add relevant input fields and buttons
            accountHolderNameLayout.setVisibility(View.VISIBLE);
            accountReferenceLayout.setVisibility(View.VISIBLE);
            bankNameLayout.setVisibility(View.VISIBLE);
            updateNavigationButtonsVisibilityState(true, true);
        } else if (step == 4) {
            // Update title views
            claimSubmissionSubTitle.setVisibility(View.VISIBLE);
            claimSubmissionSubTitle.setText(getResources().getString(R.string.claim_subtitle_4));

            // Update progress bar
            stepProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.values()[3]);
            stepProgressBar.invalidate();

            // Add relevant input fields and buttons
            emailEditLayout.setVisibility(View.VISIBLE);
            phoneEditLayout.setVisibility(View.VISIBLE);
            consent1.setVisibility(View.VISIBLE);
            consent2.setVisibility(View.VISIBLE);
            updateNavigationButtonsVisibilityState(true, true);
        } else if (step == 5) {
            // Update progress bar
            stepProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.values()[4]);
            stepProgressBar.invalidate();

            // Add relevant input fields and buttons
            confirmationLayout.setVisibility(View.VISIBLE);
            // The confirmation screen shows neither arrow; only the cancel button, which this
            // class never hides, remains to leave the form.
            updateNavigationButtonsVisibilityState(false, false);
        }
    }

    /**
     * A null claimsNotSupported counts as supported. The error text is set or cleared on every
     * selection, so switching to a supported policy removes an earlier warning.
     */
    private void checkClaimsSupport(PolicyUser selectedPolicyUser) {
        if (selectedPolicyUser.getPolicy().getClaimsNotSupported() != null
                && selectedPolicyUser.getPolicy().getClaimsNotSupported()) {
            errorText.setText(getString(R.string.insurance_policy_claims_not_supported));
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Sent when leaving step 1. If the selected policy (copied into insuranceClaim by the spinner
     * listener) forbids claims, the error is shown and no request is made. Otherwise a trimmed
     * claim goes to the server, and the reply's id, treatment fields and policy user are copied
     * back. The reply's id becomes claimId, so uploads and later stages target the same claim. The
     * view is rebound and the form moves to step 2. On error the loader is removed and the form
     * stays on step 1.
     */
    private void updateInsuranceClaimForStageOne(View view) {
        if (updateClaimSubscription != null && !updateClaimSubscription.isDisposed()) {
            updateClaimSubscription.dispose();
        }
        if (insuranceClaim.getPolicyUser() != null
                && insuranceClaim.getPolicyUser().getPolicy().getClaimsNotSupported() != null
                && insuranceClaim.getPolicyUser().getPolicy().getClaimsNotSupported()) {
            checkClaimsSupport(insuranceClaim.getPolicyUser());
            return;
        }
        // Hides the inputs and shows the progress bar until one of the callbacks below calls
        // setLoaderStatus(false).
        setLoaderStatus(true);
        updateClaimSubscription =
                getInsuranceController()
                        .updateInsuranceClaim(buildInsuranceClaimForStageOne())
                        .subscribeWith(
                                new DisposeOnCompleteObserver<Claim>() {
                                    @Override
                                    public void onNext(@NonNull Claim value) {
                                        setLoaderStatus(false);
                                        insuranceClaim.setId(value.getId());
                                        insuranceClaim.setTreatmentPlace(value.getTreatmentPlace());
                                        insuranceClaim.setTreatmentDescription(value.getTreatmentDescription());
                                        insuranceClaim.setTreatmentDate(value.getTreatmentDate());
                                        insuranceClaim.setSumRequested(value.getSumRequested());
                                        insuranceClaim.setPolicyUser(value.getPolicyUser());
                                        claimId = value.getId();
                                        bindComponents(view);
                                        // setLoaderStatus(false) has just redrawn the old step, so
                                        // the pre-increment here then shows the next one.
                                        setCurrentStep(++currentStep);
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        super.onError(e);
                                        setLoaderStatus(false);
                                        Log.e(TAG, "Failed loading insurance active policies 1", e);
                                    }
                                });
    }

    /**
     * Sent when leaving step 2, to prefill step 3. Only account holder, number and bank fields
     * that are null or empty are taken from the first saved payment method, so anything the user
     * already typed wins. For example, a typed holder name with an empty account number keeps the
     * name and takes the number from the first saved method. With no saved methods the fields stay
     * as they were, and the form still advances.
     */
    private void getPaymentMethod(View view) {
        if (getPaymentMethodSubscription != null && !getPaymentMethodSubscription.isDisposed()) {
            getPaymentMethodSubscription.dispose();
        }
        setLoaderStatus(true);
        getPaymentMethodSubscription =
                getInsuranceController()
                        .getPaymentMethods()
                        .subscribeWith(
                                new DisposeOnCompleteObserver<List<PaymentMethod>>() {
                                    @Override
                                    public void onNext(@NonNull List<PaymentMethod> value) {
                                        setLoaderStatus(false);
                                        // Ensures a payment method exists before its fields are
                                        // read below.
                                        if (insuranceClaim.getPaymentMethod() == null) {
                                            insuranceClaim.setPaymentMethod(new PaymentMethod());
                                        }
                                        if (value != null && value.size() > 0) {
                                            if (insuranceClaim.getPaymentMethod().getAccountHolderName() == null || insuranceClaim.getPaymentMethod().getAccountHolderName().isEmpty()) {
                                                insuranceClaim.getPaymentMethod().setAccountHolderName(value.get(0).getAccountHolderName());
                                            }
                                            if (insuranceClaim.getPaymentMethod().getAccountNumber() == null || insuranceClaim.getPaymentMethod().getAccountNumber().isEmpty()) {
                                                insuranceClaim.getPaymentMethod().setAccountNumber(value.get(0).getAccountNumber());
                                            }
                                            if (insuranceClaim.getPaymentMethod().getBankName() == null || insuranceClaim.getPaymentMethod().getBankName().isEmpty()) {
                                                insuranceClaim.getPaymentMethod().setBankName(value.get(0).getBankName());
                                            }
                                        }
                                        bindComponents(view);
                                        setCurrentStep(++currentStep);
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        super.onError(e);
                                        setLoaderStatus(false);
                                        Log.e(TAG, "Failed getting payment methods", e);
                                    }
                                });
    }

    /**
     * Sent when leaving step 3. The server's returned holder name, account number and bank name
     * overwrite the local values, so step 3 shows what was actually stored if the user goes back.
     */
    private void updatePaymentMethod(View view) {
        if (updatePaymentMethodSubscription != null && !updatePaymentMethodSubscription.isDisposed()) {
            updatePaymentMethodSubscription.dispose();
        }
        setLoaderStatus(true);
        PaymentMethod paymentMethod = buildPaymentMethodForStageThree();
        updatePaymentMethodSubscription =
                getInsuranceController()
                        .updatePaymentMethod(paymentMethod)
                        .subscribeWith(
                                new DisposeOnCompleteObserver<PaymentMethod>() {
                                    @Override
                                    public void onNext(@NonNull PaymentMethod value) {
                                        setLoaderStatus(false);
                                        if (insuranceClaim.getPaymentMethod() == null) {
                                            insuranceClaim.setPaymentMethod(new PaymentMethod());
                                        }
                                        insuranceClaim.getPaymentMethod().setAccountHolderName(value.getAccountHolderName());
                                        insuranceClaim.getPaymentMethod().setAccountNumber(value.getAccountNumber());
                                        insuranceClaim.getPaymentMethod().setBankName(value.getBankName());
                                        bindComponents(view);
                                        setCurrentStep(++currentStep);
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        super.onError(e);
                                        setLoaderStatus(false);
                                        Log.e(TAG, "Failed updating payment method", e);
                                    }
                                });
    }

    /**
     * Sent when leaving step 4. The local variable insuranceClaim shadows the field, so the
     * setters in onNext update the request object built here, not the fragment's shared claim.
     * After a success the form moves to the confirmation step.
     */
    private void updateContactDetails(View view) {
        if (contactDetailsSubscription != null && !contactDetailsSubscription.isDisposed()) {
            contactDetailsSubscription.dispose();
        }
        setLoaderStatus(true);
        Claim insuranceClaim = buildInsuranceClaimForStageFour();
        contactDetailsSubscription =
                getInsuranceController()
                        .submitInsuranceClaim(insuranceClaim)
                        .subscribeWith(
                                new DisposeOnCompleteObserver<Claim>() {
                                    @Override
                                    public void onNext(@NonNull Claim value) {
                                        setLoaderStatus(false);
                                        insuranceClaim.setId(value.getId());
                                        insuranceClaim.setContactEmail(value.getContactEmail());
                                        insuranceClaim.setContactPhone(value.getContactPhone());
                                        insuranceClaim.setConsentsAccepted(true);
                                        bindComponents(view);
                                        setCurrentStep(++currentStep);
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        super.onError(e);
                                        setLoaderStatus(false);
                                        Log.e(TAG, "Failed updating contact details", e);
                                    }
                                });
    }

    /**
     * Builds the stage-one request with only the claim id, the policy user id and the four
     * treatment fields. The id is null when claimId is null or 0. If no spinner selection has
     * reached insuranceClaim, the first active policy's user id is used instead; with an empty
     * list, the policy user is sent without an id.
     */
    private Claim buildInsuranceClaimForStageOne() {
        Claim updatedClaim = new Claim();
        updatedClaim.setId(claimId != null && claimId != 0 ? claimId : null);
        updatedClaim.setPolicyUser(new PolicyUser());
        if (insuranceClaim.getPolicyUser() != null && insuranceClaim.getPolicyUser().getId() != null) {
            updatedClaim.getPolicyUser().setId(insuranceClaim.getPolicyUser().getId());
        } else {
            PolicyUser policyUser = policyUsers != null && !policyUsers.isEmpty() ? policyUsers.get(0) : null;
            if (policyUser != null) {
                updatedClaim.getPolicyUser().setId(policyUser.getId());
            }
        }
        updatedClaim.setTreatmentPlace(insuranceClaim.getTreatmentPlace());
        updatedClaim.setTreatmentDescription(insuranceClaim.getTreatmentDescription());
        updatedClaim.setTreatmentDate(insuranceClaim.getTreatmentDate());
        updatedClaim.setSumRequested(insuranceClaim.getSumRequested());
        return updatedClaim;
    }

    /**
     * The payment method is tied to the claim through a Claim that carries only its id. Each field
     * is null when the claim has no payment method yet.
     */
    private PaymentMethod buildPaymentMethodForStageThree() {
        Claim updatedClaim = new Claim();
        updatedClaim.setId(claimId != null && claimId != 0 ? claimId : null);

        PaymentMethod updatedPaymentMethod = new PaymentMethod();
        updatedPaymentMethod.setAccountNumber(insuranceClaim.getPaymentMethod() != null ? insuranceClaim.getPaymentMethod().getAccountNumber() : null);
        updatedPaymentMethod.setAccountHolderName(insuranceClaim.getPaymentMethod() != null ? insuranceClaim.getPaymentMethod().getAccountHolderName() : null);
        updatedPaymentMethod.setBankName(insuranceClaim.getPaymentMethod() != null ? insuranceClaim.getPaymentMethod().getBankName() : null);
        updatedPaymentMethod.setClaim(updatedClaim);
        return updatedPaymentMethod;
    }

    /**
     * Consents are always sent as accepted. Step 4 validation blocks this call unless both consent
     * checkboxes are checked, because their validator entries always exist.
     */
    private Claim buildInsuranceClaimForStageFour() {
        Claim updatedClaim = new Claim();
        updatedClaim.setId(claimId != null && claimId != 0 ? claimId : null);
        updatedClaim.setContactEmail(insuranceClaim.getContactEmail());
        updatedClaim.setContactPhone(insuranceClaim.getContactPhone());
        updatedClaim.setConsentsAccepted(true);
        return updatedClaim;
    }

    /**
     * First request after the view is created. policyUsers is stored before any binding because
     * the spinner is built from it. An empty list leaves the form for the no-policies screen.
     * Otherwise the saved claim is loaded when claimId is nonzero, or the inputs are bound to a
     * fresh claim.
     */
    private void loadActiveInsurancePolicies(View view) {
        if (activeInsurancePoliciesSubscription != null && !activeInsurancePoliciesSubscription.isDisposed()) {
            activeInsurancePoliciesSubscription.dispose();
        }
        setLoaderStatus(true);
        activeInsurancePoliciesSubscription =
                getInsuranceController()
                        .getActiveInsurancePolicies()
                        .subscribeWith(
                                new DisposeOnCompleteObserver<List<PolicyUser>>() {
                                    @Override
                                    public void onNext(@NonNull List<PolicyUser> value) {
                                        setLoaderStatus(false);
                                        policyUsers = value;
                                        if (value.size() == 0) {
                                            Navigation
                                                    .findNavController(view)
                                                    .navigate(R.id.action_fragmentClaimSubmission_to_fragmentAbsentInsurancePolicies);
                                            return;
                                        }
                                        if (claimId != null && claimId != 0) {
                                            loadClaimDetails(view);
                                        } else {
                                            bindComponents(view);
                                        }
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        super.onError(e);
                                        Log.e(TAG, "    Failed loading insurance active policies 2", e);
                                    }
                                });
    }

    /**
     * Replaces insuranceClaim with the server's copy and rebinds every input. It runs on startup
     * for an existing claim and after each upload, which is how the file list shown on step 2
     * picks up a newly uploaded file.
     */
    private void loadClaimDetails(View view) {
        if (insuranceClaimSubscription != null && !insuranceClaimSubscription.isDisposed()) {
            insuranceClaimSubscription.dispose();
        }
        setLoaderStatus(true);
        insuranceClaimSubscription =
                getInsuranceController()
                        .getInsuranceClaim(claimId)
                        .subscribeWith(
                                new DisposeOnCompleteObserver<Claim>() {
                                    @Override
                                    public void onNext(@NonNull Claim value) {
                                        setLoaderStatus(false);
                                        insuranceClaim = value;
                                        bindComponents(view);
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        super.onError(e);
                                        Log.e(TAG, "Failed loading insurance active policies", e);
                                    }
                                });
    }

    /**
     * While loading, every input and both arrows are hidden. When loading ends, setCurrentStep
     * redraws whichever step currentStep holds at that moment, which is why callers call this
     * before incrementing.
     */
    private void setLoaderStatus(boolean isLoading) {
        if (isLoading) {
            hideInputComponents();
        } else {
            setCurrentStep(currentStep);
        }
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * insuranceContact and errorText are left as the spinner listener set them.
     */
    private void hideInputComponents() {
        claimSubmissionSubTitle.setVisibility(View.GONE);
        insurancePolicyLayout.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);
        descriptionOfServiceLayout.setVisibility(View.GONE);
        sumRequestedLayout.setVisibility(View.GONE);
        fileUploadLayout.setVisibility(View.GONE);
        accountHolderNameLayout.setVisibility(View.GONE);
        accountReferenceLayout.setVisibility(View.GONE);
        bankNameLayout.setVisibility(View.GONE);
        emailEditLayout.setVisibility(View.GONE);
        phoneEditLayout.setVisibility(View.GONE);
        consent1.setVisibility(View.GONE);
        consent2.setVisibility(View.GONE);
        confirmationLayout.setVisibility(View.GONE);
        updateNavigationButtonsVisibilityState(false, false);
    }

    /**
     * The back arrow becomes INVISIBLE so it keeps its layout space. The accept button becomes
     * GONE.
     */
    private void updateNavigationButtonsVisibilityState(boolean isBackButtonVisible, boolean isForwardButtonVisible) {
        backArrowButton.setVisibility(isBackButtonVisible ? View.VISIBLE : View.INVISIBLE);
        acceptButton.setVisibility(isForwardButtonVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills every step's inputs at once, since all of them live in one layout and only visibility
     * differs. The views are reused, so each call adds more text watchers to the same fields. A
     * later call's setText therefore also fires the watchers from earlier calls, which write the
     * shown value back into insuranceClaim and refresh the validator flags.
     */
    private void bindComponents(View view) {
        if (insuranceClaim == null) {
            insuranceClaim = new Claim();
        }
        bindPolicyDropdownInput(view);
        bindDescriptionOfServiceInput(view);
        bindSumRequestedInput(view);
        bindDatePicker(view);
        bindFilesLayout(view);
        bindAccountOwnerNameInput(view);
        bindBankNameInput(view);
        bindAccountNumberInput(view);
        bindEmailInput(view);
        bindPhoneInput(view);
        // Must run after the fields are filled, because addValidator seeds a false flag only for
        // fields that are still empty.
        bindValidators(view);
    }

    /**
     * Called once from onCreateView. Cancel pops the back stack up to and including the start
     * fragment before navigating to the insurance screen. Back only decrements the step, without a
     * request; the entered data stays in insuranceClaim, and moving forward again repeats that
     * step's request.
     */
    private void bindButtons(View view) {
        view.findViewById(R.id.addPictureButton)
                .setOnClickListener(v -> openUploadActivity());
        view.findViewById(R.id.addFileButton)
                .setOnClickListener(v -> openSystemFilePicker());
        view.findViewById(R.id.cancelButton)
                .setOnClickListener(
                        v -> {
                            NavOptions navOptions =
                                    new NavOptions.Builder()
                                            .setPopUpTo(R.id.startFragment, true)
                                            .build();
                            Navigation
                                    .findNavController(view)
                                    .navigate(R.id.action_fragmentClaimSubmission_to_fragmentInsurance, null, navOptions);
                        });
        view.findViewById(R.id.backArrowButton)
                .setOnClickListener(v -> setCurrentStep(--currentStep));
        view.findViewById(R.id.acceptButton)
                .setOnClickListener(
                        v -> {
                            hideSoftKeyboard();
                            // Invalid fields get their error set and a toast is shown; the step's
                            // request is not sent.
                            if (isInvalidStep(view)) {
                                return;
                            }
                            if (currentStep == 1) {
                                updateInsuranceClaimForStageOne(view);
                            } else if (currentStep == 2) {
                                getPaymentMethod(view);
                            } else if (currentStep == 3) {
                                updatePaymentMethod(view);
                            } else if (currentStep == 4) {
                                updateContactDetails(view);
                            } else {
                                setCurrentStep(++currentStep);
                            }
                        });
    }

    /**
     * Returns true when the current step may not advance, marking each failing field as it goes.
     * Text and checkbox steps read the validator flags, where a missing entry passes. For example,
     * a description prefilled from a loaded claim and never edited has no entry and passes. Step 2
     * instead requires at least one file in insuranceClaim, a list refreshed only by
     * loadClaimDetails and deleteFile. Step 5 has no checks.
     */
    private boolean isInvalidStep(View view) {
        boolean errorFound = false;
        if (currentStep == 1) {
            boolean descriptionInvalidError;
            boolean sumRequestedInvalidError;
            boolean dateInvalidError;

            descriptionInvalidError = validator.get(R.id.descriptionOfServiceEditText) != null && !Objects.requireNonNull(validator.get(R.id.descriptionOfServiceEditText)).get();
            sumRequestedInvalidError = validator.get(R.id.sumRequestedEditText) != null && !Objects.requireNonNull(validator.get(R.id.sumRequestedEditText)).get();
            dateInvalidError = validator.get(R.id.dateText) != null && !Objects.requireNonNull(validator.get(R.id.dateText)).get();
            errorFound = descriptionInvalidError || dateInvalidError || sumRequestedInvalidError;
            if (descriptionInvalidError) {
                TextInputEditText addTextDescription =
                        view.findViewById(R.id.descriptionOfServiceEditText);
                addTextDescription.setError(getResources().getString(R.string.invalid_text));
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
            }
            if (sumRequestedInvalidError) {
                TextInputEditText sumText = view.findViewById(R.id.sumRequestedEditText);
                sumText.setError(getResources().getString(R.string.invalid_text));
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
            }
            if (dateInvalidError) {
                TextInputEditText date = view.findViewById(R.id.dateText);
                date.setError(getResources().getString(R.string.invalid_text));
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
            }
        } else if (currentStep == 2) {
            // The file list counts only files already uploaded to the server, not a file the user
            // is still choosing.
            if (insuranceClaim == null || insuranceClaim.getFiles() == null || insuranceClaim.getFiles().isEmpty()) {
                //Error no files present
                errorFound = true;
                Toast.makeText(getActivity(), R.string.claim_add_at_least_one_file, Toast.LENGTH_SHORT).show();
            }
        } else if (currentStep == 3) {
            boolean accountHolderNameInvalidError;
            boolean accountReferenceInvalidError;
            boolean bankNameInvalidError;
            accountHolderNameInvalidError = validator.get(R.id.accountHolderNameEditText) != null && !Objects.requireNonNull(validator.get(R.id.accountHolderNameEditText)).get();
            accountReferenceInvalidError = validator.get(R.id.accountReferenceEditText) != null && !Objects.requireNonNull(validator.get(R.id.accountReferenceEditText)).get();
            bankNameInvalidError = validator.get(R.id.bankNameEditText) != null && !Objects.requireNonNull(validator.get(R.id.bankNameEditText)).get();
            errorFound =
                    accountHolderNameInvalidError
                            || accountReferenceInvalidError
                            || bankNameInvalidError;
            if (accountHolderNameInvalidError) {
                TextInputEditText name = view.findViewById(R.id.accountHolderNameEditText);
                name.setError(getResources().getString(R.string.invalid_text));
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
            }
            if (accountReferenceInvalidError) {
                TextInputEditText reference = view.findViewById(R.id.accountReferenceEditText);
                reference.setError(getResources().getString(R.string.invalid_text));
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
            }
            if (bankNameInvalidError) {
                TextInputEditText name = view.findViewById(R.id.bankNameEditText);
                name.setError(getResources().getString(R.string.invalid_text));
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
            }
        } else if (currentStep == 4) {
            boolean emailInvalidError;
            boolean phoneInvalidError;
            boolean consent1InvalidError;
            boolean consent2InvalidError;
            // After bindValidators, both consent entries always exist, so an unchecked box always
            // fails here.
            emailInvalidError = validator.get(R.id.emailEditText) != null && Objects.requireNonNull(validator.get(R.id.emailEditText)).get() == false;
            phoneInvalidError = validator.get(R.id.phoneEditText) != null && Objects.requireNonNull(validator.get(R.id.phoneEditText)).get() == false;
            consent1InvalidError = validator.get(R.id.consent1) != null && Objects.requireNonNull(validator.get(R.id.consent1)).get() == false;
            consent2InvalidError = validator.get(R.id.consent2) != null && Objects.requireNonNull(validator.get(R.id.consent2)).get() == false;
            errorFound =
                    emailInvalidError
                            || phoneInvalidError
                            || consent1InvalidError
                            || consent2InvalidError;
            if (emailInvalidError) {
                TextInputEditText email = view.findViewById(R.id.emailEditText);
                email.setError(getResources().getString(R.string.invalid_text));
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
            }
            if (phoneInvalidError) {
                TextInputEditText phone = view.findViewById(R.id.phoneEditText);
                phone.setError(getResources().getString(R.string.invalid_text));
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
            }
            if (consent1InvalidError) {
                CheckBox consent1Check = view.findViewById(R.id.consent1);
                consent1Check.setError(getResources().getString(R.string.invalid_text));
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
            }
            if (consent2InvalidError) {
                CheckBox consent2Check = view.findViewById(R.id.consent2);
                consent2Check.setError(getResources().getString(R.string.invalid_text));
                Toast.makeText(getActivity(), R.string.fix_errors_first, Toast.LENGTH_SHORT).show();
            }
        }
        return errorFound;
    }

    /**
     * Each label is the policy number, a space and the package display name, in policyUsers order,
     * so a spinner position equals a list index.
     */
    private List<String> getPolicyLabels() {
        return policyUsers
                .stream()
                .map(policyUser -> policyUser.getPolicy().getPolicyNumber() + " " + policyUser.getPolicy().getPurchasedPackage().getDisplayName())
                .collect(Collectors.toList());
    }

    /**
     * Uses the same label format as getPolicyLabels so the adapter can find it. A null number, or
     * a number matching no active policy, gives null, which matches no adapter item.
     */
    private String getPolicyLabel(String policyNumber) {
        return policyNumber == null
                ? null
                : policyUsers
                .stream()
                .filter(policyUser -> policyNumber.equals(policyUser.getPolicy().getPolicyNumber()))
                .map(policyUser -> policyUser.getPolicy().getPolicyNumber() + " " + policyUser.getPolicy().getPurchasedPackage().getDisplayName())
                .findFirst()
                .orElse(null);
    }

    /**
     * Null when any link from the claim to its policy is missing, for example for a fresh claim
     * before a selection.
     */
    private String getPolicyNumber() {
        return insuranceClaim != null && insuranceClaim.getPolicyUser() != null && insuranceClaim.getPolicyUser().getPolicy() != null
                ? insuranceClaim.getPolicyUser().getPolicy().getPolicyNumber()
                : null;
    }

    /**
     * Opens a document picker limited to local images. Its result arrives in onActivityResult with
     * code 11.
     */
    private void openUploadActivity() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, VALMERO_FILE_MANAGER_REQUEST_CODE);
    }

    private void openSystemFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(
                Intent.EXTRA_MIME_TYPES, new String[]{"text/*", "application/pdf", "image/*", "application/vnd.etsi.asic-e+zip", "*/bdoc", "*/cdoc", "*/ddoc", "*/asice"});
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, OS_FILE_MANAGER_REQUEST_CODE);
    }

    /**
     * Handles results from both pickers. The system picker result goes through a real path if one
     * can be resolved, or is otherwise copied into internal storage. The image picker result is
     * handled the same way, except that a resolved file is named by its own file name. After the
     * upload finishes, the claim is reloaded so the file list is current.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any other request code, or a cancelled pick, is ignored.
        if ((requestCode == OS_FILE_MANAGER_REQUEST_CODE
                || requestCode == VALMERO_FILE_MANAGER_REQUEST_CODE)
                && resultCode == Activity.RESULT_OK) {
            if (data == null || data.getData() == null) {
                return;
            }
            String fileName = null;
            File file = null;
            if (requestCode == OS_FILE_MANAGER_REQUEST_CODE) {
                // getFileName throws IllegalArgumentException when the provider returns no rows,
                // and returns null when the query gives no cursor.
                fileName = getFileName(data.getData());
                String path = FileUtil.getRealPathFromURI(requireContext(), data.getData());
                if (path != null) {
                    file = new File(path);
                }
                //copy file from external storage to internal folder
                if (file == null) {
                    // The name becomes the timestamp, an underscore and the base name, for example
                    // 14 digits followed by "_invoice.pdf". File.getName drops any directory part
                    // of the display name, and String.valueOf turns a null name into the text
                    // "null".
                    String uploadId = UPLOAD_ID_FORMAT.format(new Date()) + "_" + new File(String.valueOf(fileName)).getName();
                    file = new File(getContext().getFilesDir(), uploadId);
                    FileUtil.copyFileToAppStorage(getActivity().getContentResolver(), data.getData(), file);
                }
            } else {
                String path = FileUtil.getRealPathFromURI(requireContext(), data.getData());
                if (path != null) {
                    file = new File(path);
                    fileName = file.getName();
                } else {
                    fileName = getFileName(data.getData());
                    String uploadId = UPLOAD_ID_FORMAT.format(new Date()) + "_" + new File(String.valueOf(fileName)).getName();
                    file = new File(getContext().getFilesDir(), uploadId);
                    FileUtil.copyFileToAppStorage(getActivity().getContentResolver(), data.getData(), file);
                }
            }
            // An upload needs a name for the server. In the general picker branch, a null display
            // name stops it here even when a file was resolved.
            if (file == null || fileName == null) {
                return;
            }
            setLoaderStatus(true);
            // Uploads to the claim created at stage one. On success the claim is reloaded so step
            // 2 lists the new file. On failure only the loader is removed, and the file list is
            // unchanged.
            getInsuranceController().uploadInvoice(
                    claimId,
                    file,
                    fileName,
                    (v) -> {
                        setLoaderStatus(false);
                        loadClaimDetails(view);
                    },
                    (e) -> {
                        setLoaderStatus(false);
                    });
        }
    }

    /**
     * Queries the content provider for the picked item and reads DISPLAY_NAME from the first row,
     * closing the cursor before returning. A null cursor gives null, and an empty cursor throws.
     * getColumnIndexOrThrow throws when the provider has no display name column.
     */
    private String getFileName(Uri uri) throws IllegalArgumentException {
        Cursor cursor =
                requireContext()
                        .getContentResolver()
                        .query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
                throw new IllegalArgumentException("Can't obtain file name, cursor is empty");
            }
            cursor.moveToFirst();
            String fileName = cursor.getString(
                    cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            cursor.close();
            return fileName;
        }
        return null;
    }

    /**
     * A new adapter is built on every bind and preselects the claim's current policy by its label.
     * The listener copies the chosen policy user's id and a reduced Policy into insuranceClaim. It
     * also shows the insurer contact line and refreshes the claims-not-supported error.
     */
    private void bindPolicyDropdownInput(View view) {
        // Get a reference to the Spinner
        Spinner spinner = (Spinner) view.findViewById(R.id.insurancePolicySpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                requireContext(), android.R.layout.simple_spinner_item, getPolicyLabels());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(adapter.getPosition(getPolicyLabel(getPolicyNumber())));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into policyUsers, relying on the
                // adapter's labels matching that list item for item.
                PolicyUser selectedPolicyUser = policyUsers.get(position);
                checkClaimsSupport(selectedPolicyUser);
                if (insuranceClaim == null) {
                    insuranceClaim = new Claim();
                }
                if (insuranceClaim.getPolicyUser() == null) {
                    insuranceClaim.setPolicyUser(new PolicyUser());
                }
                insuranceClaim.getPolicyUser().setId(selectedPolicyUser.getId());
                ProviderContact insuranceContactValue = selectedPolicyUser.getPolicy().getInsuranceContact();
                if (selectedPolicyUser.getPolicy().getInsuranceContact() != null) {
                    // With both email and phone, the combined text also shows the opening hours.
                    // Email alone omits the hours. Phone alone includes the hours. With neither,
                    // the contact line is hidden.
                    if (insuranceContactValue.getEmail() != null && !insuranceContactValue.getEmail().isEmpty()
                            && (insuranceContactValue.getPhone() != null && !insuranceContactValue.getPhone().isEmpty())) {
                        insuranceContact.setText(
                                getString(
                                        R.string.insurance_policy_contact_us_phone_or_email,
                                        insuranceContactValue.getStartTime(),
                                        insuranceContactValue.getEndTime(),
                                        insuranceContactValue.getPhone(),
                                        insuranceContactValue.getEmail()));
                        insuranceContact.setVisibility(View.VISIBLE);
                    } else if (insuranceContactValue.getEmail() != null && !insuranceContactValue.getEmail().isEmpty()) {
                        insuranceContact.setText(
                                getString(R.string.insurance_policy_contact_us_email_only, insuranceContactValue.getEmail()));
                        insuranceContact.setVisibility(View.VISIBLE);
                    } else if (insuranceContactValue.getPhone() != null && !insuranceContactValue.getPhone().isEmpty()) {
                        insuranceContact.setText(
                                getString(R.string.insurance_policy_contact_us_phone_only, insuranceContactValue.getStartTime(), insuranceContactValue.getEndTime(),
                                        insuranceContactValue.getPhone()));
                        insuranceContact.setVisibility(View.VISIBLE);
                    } else {
                        insuranceContact.setVisibility(View.GONE);
                    }
                } else {
                    insuranceContact.setVisibility(View.GONE);
                }
                // The copied policy number lets getPolicyNumber preselect this policy on the next
                // bind. claimsNotSupported is what updateInsuranceClaimForStageOne checks before
                // sending.
                Policy selectedPolicy = new Policy();
                selectedPolicy.setId(selectedPolicyUser.getId());
                selectedPolicy.setPolicyNumber(selectedPolicyUser.getPolicy().getPolicyNumber());
                selectedPolicy.setClaimsNotSupported(selectedPolicyUser.getPolicy().getClaimsNotSupported());

                insuranceClaim.getPolicyUser().setPolicy(selectedPolicy);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The sum is kept as text. Every keystroke is written into insuranceClaim, so the value sent
     * at stage one is whatever the field shows.
     */
    private void bindSumRequestedInput(View view) {
        TextInputEditText sumRequestedInputText = view.findViewById(R.id.sumRequestedEditText);
        sumRequestedInputText.setText(insuranceClaim.getSumRequested());
        sumRequestedInputText.addTextChangedListener(
                new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        insuranceClaim.setSumRequested(s.toString());
                    }

                    @Override public void afterTextChanged(Editable s) {
                    }
                });
    }

    /**
     * Every keystroke is written into insuranceClaim as the treatment description, which stage one
     * sends.
     */
    private void bindDescriptionOfServiceInput(View view) {
        TextInputEditText descriptionOfServiceInputText =
                view.findViewById(R.id.descriptionOfServiceEditText);
        descriptionOfServiceInputText.setText(insuranceClaim.getTreatmentDescription());
        descriptionOfServiceInputText.addTextChangedListener(
                new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        insuranceClaim.setTreatmentDescription(s.toString());
                    }

                    @Override public void afterTextChanged(Editable s) {
                    }
                });
    }

    /**
     * A tap opens a date dialog starting at the stored treatment date, or today when none is set.
     * The chosen year, month and day are written into that same Calendar, so the time of day of
     * the starting value is kept. Month numbers are zero-based in both Calendar and the dialog
     * callback, so they pass through unchanged. Setting the text fires the date field's validator
     * watcher, which marks the date valid.
     */
    private void bindDatePicker(View view) {
        TextInputEditText inputText = view.findViewById(R.id.dateText);
        if (insuranceClaim.getTreatmentDate() != null) {
            inputText.setText(dateFormatter.format(insuranceClaim.getTreatmentDate()));
        }
        inputText.setOnClickListener(listener -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(insuranceClaim.getTreatmentDate() != null ? insuranceClaim.getTreatmentDate() : new Date());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePicker = new DatePickerDialog(
                    requireContext(), (view1, year1, monthOfYear, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year1);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date updatedDate = calendar.getTime();
                insuranceClaim.setTreatmentDate(updatedDate);
                inputText.setText(dateFormatter.format(updatedDate));
            }, year, month, day);
            UiUtil.fixDatePickerButtons(datePicker, this.getContext());
            datePicker.show();
        });
    }

    /**
     * Clears and rebuilds one row per claim file. Each row is added at index 0, so the last file
     * in the list appears on top. Each delete button keeps the ClaimFile it was built for.
     */
    private void bindFilesLayout(View view) {
        List<ClaimFile> files = insuranceClaim.getFiles() == null ?
                Collections.emptyList() : insuranceClaim.getFiles();
        fileUploadLayoutInner.removeAllViewsInLayout();
        for (ClaimFile file : files) {
            View insuranceClaimFileView = getLayoutInflater()
                    .inflate(R.layout.fragment_claim_submission_file, fileUploadLayoutInner, false);
            TextView fileName =
                    insuranceClaimFileView.findViewById(R.id.fileName);
            fileName.setText(file.getFileName());

            ImageView deleteFileButton = insuranceClaimFileView.findViewById(R.id.deleteFileButton);
            deleteFileButton.setOnClickListener(v -> deleteFile(view, file));
            fileUploadLayoutInner.addView(insuranceClaimFileView, 0);
        }
    }

    /**
     * Deletes one file on the server. Only a successful HTTP response removes the file, matched by
     * id, from the local list and redraws the rows. Any other response just removes the loader,
     * and the row stays.
     */
    private void deleteFile(View view, ClaimFile file) {
        if (deleteClaimFileSubscription != null && !deleteClaimFileSubscription.isDisposed()) {
            deleteClaimFileSubscription.dispose();
        }
        setLoaderStatus(true);
        deleteClaimFileSubscription =
                getInsuranceController()
                        .deleteFile(file)
                        .subscribeWith(
                                new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                                    @Override
                                    public void onNext(@NonNull Response<ResponseBody> value) {
                                        setLoaderStatus(false);
                                        if (!value.isSuccessful()) {
                                            return;
                                        }
                                        if (insuranceClaim.getFiles() == null) {
                                            insuranceClaim.setFiles(new ArrayList<>());
                                        }
                                        insuranceClaim.setFiles(insuranceClaim.getFiles()
                                                .stream()
                                                .filter((existingFile) -> !existingFile.getId().equals(file.getId()))
                                                .collect(Collectors.toList()));
                                        bindFilesLayout(view);
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        super.onError(e);
                                        setLoaderStatus(false);
                                        Log.e(TAG, "Failed loading insurance active policies 3", e);
                                    }
                                });
    }

    /**
     * Creates the payment method if missing, because this watcher writes straight into it. The
     * bank name and account number binders repeat the same guard, so their order doesn't matter.
     */
    private void bindAccountOwnerNameInput(View view) {
        if (insuranceClaim.getPaymentMethod() == null) {
            insuranceClaim.setPaymentMethod(new PaymentMethod());
        }
        TextInputEditText accountHolderNameInput = view.findViewById(R.id.accountHolderNameEditText);
        accountHolderNameInput.setText(insuranceClaim.getPaymentMethod().getAccountHolderName());
        accountHolderNameInput.addTextChangedListener(
                new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        insuranceClaim.getPaymentMethod().setAccountHolderName(s.toString());
                    }

                    @Override public void afterTextChanged(Editable s) {
                    }
                });
    }

    private void bindBankNameInput(View view) {
        if (insuranceClaim.getPaymentMethod() == null) {
            insuranceClaim.setPaymentMethod(new PaymentMethod());
        }
        TextInputEditText bankNameInput = view.findViewById(R.id.bankNameEditText);
        bankNameInput.setText(insuranceClaim.getPaymentMethod().getBankName());
        bankNameInput.addTextChangedListener(
                new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        insuranceClaim.getPaymentMethod().setBankName(s.toString());
                    }

                    @Override public void afterTextChanged(Editable s) {
                    }
                });
    }

    private void bindAccountNumberInput(View view) {
        if (insuranceClaim.getPaymentMethod() == null) {
            insuranceClaim.setPaymentMethod(new PaymentMethod());
        }
        TextInputEditText accountNumberInput = view.findViewById(R.id.accountReferenceEditText);
        accountNumberInput.setText(insuranceClaim.getPaymentMethod().getAccountNumber());
        accountNumberInput.addTextChangedListener(
                new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        insuranceClaim.getPaymentMethod().setAccountNumber(s.toString());
                    }

                    @Override public void afterTextChanged(Editable s) {
                    }
                });
    }

    /**
     * The session email, when present, replaces the shown value on every bind. Without a session
     * user, the field keeps the last stored value. Edits go to the claim's contact email.
     */
    private void bindEmailInput(View view) {
        if (getUserSession() != null && getUserSession().getUser() != null) {
            email = getUserSession().getUser().getEmail();
        }
        TextInputEditText emailInput = view.findViewById(R.id.emailEditText);
        emailInput.setText(email);
        emailInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        insuranceClaim.setContactEmail(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
    }

    /**
     * Works like bindEmailInput for the phone number: the session value is shown, and edits go to
     * the claim's contact phone.
     */
    private void bindPhoneInput(View view) {
        if (getUserSession() != null && getUserSession().getUser() != null) {
            phone = getUserSession().getUser().getPhone();
        }
        TextInputEditText phoneInput = view.findViewById(R.id.phoneEditText);
        phoneInput.setText(phone);
        phoneInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        insuranceClaim.setContactPhone(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
    }

    /**
     * Length limits are 1 to 255 characters for most fields, 6 to 255 for email and 1 to 20 for
     * phone. Email and phone also get a format check in addValidator.
     */
    private void bindValidators(View view) {
        addValidator(view, R.id.descriptionOfServiceEditText, 1, 255, null);
        addValidator(view, R.id.sumRequestedEditText, 1, 255, null);
        addValidator(view, R.id.dateText, 1, 255, null);
        addValidator(view, R.id.accountHolderNameEditText, 1, 255, null);
        addValidator(view, R.id.accountReferenceEditText, 1, 255, null);
        addValidator(view, R.id.bankNameEditText, 1, 255, null);
        addValidator(view, R.id.emailEditText, 6, 255, EMAIL_INPUT_TYPE);
        addValidator(view, R.id.phoneEditText, 1, 20, PHONE_INPUT_TYPE);
        addCheckBoxValidator(view, R.id.consent1);
        addCheckBoxValidator(view, R.id.consent2);
    }

    /**
     * A field that is empty at bind time is marked invalid at once. A non-empty field keeps any
     * entry it already had, or has none. The watcher then recomputes the flag after every edit:
     * empty text is always invalid, then the length limits apply, then the check for the field's
     * input type. A field with no input type passes once its length fits. For example, a
     * 23-character phone number fails on length before the phone format check runs.
     */
    private void addValidator(
            View view, final Integer inputViewId, final int minLength, final int maxLength, final String inputType) {
        TextInputEditText addTextDescription = view.findViewById(inputViewId);
        if (Objects.requireNonNull(addTextDescription.getText()).toString().isEmpty()) {
            validator.put(inputViewId, new AtomicBoolean(false));
        }
        addTextDescription.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        String value = s.toString();
                        boolean isValidInput = false;
                        if (value.isEmpty()) {
                            // Empty input is always invalid
                            AtomicBoolean existingValidator = validator.get(inputViewId);
                            if (existingValidator != null) {
                                existingValidator.set(false);
                            } else {
                                validator.put(inputViewId, new AtomicBoolean(false));
                            }
                            addTextDescription.setError(getResources().getString(R.string.invalid_text));
                            return;
                        }

                        if (value.length() < minLength || value.length() > maxLength) {
                            isValidInput = false;
                        }
                        else if (inputType == null) {
                            isValidInput = true;
                        } else if (PHONE_INPUT_TYPE.equals(inputType)) {
                            isValidInput = StringUtil.isPhoneValid(value);
                        } else if (EMAIL_INPUT_TYPE.equals(inputType)) {
                            // An email must pass the general format check and must not end with
                            // the one domain that isAcceptableEmail rejects.
                            isValidInput = StringUtil.isEmailValid(value) && isAcceptableEmail(value);
                        } else {
                            isValidInput = true;
                        }

                        AtomicBoolean existingValidator = validator.get(inputViewId);
                        if (existingValidator != null) {
                            existingValidator.set(isValidInput);
                        } else {
                            validator.put(inputViewId, new AtomicBoolean(isValidInput));
                        }

                        if (isValidInput) {
                            addTextDescription.setError(null);
                        } else {
                            addTextDescription.setError(getResources().getString(R.string.invalid_text));
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
    }

    /**
     * Checkbox flags start from the box's current checked state whenever validators are bound.
     */
    private void addCheckBoxValidator(View view, int checkBoxViewId) {
        CheckBox addCheckBox = view.findViewById(checkBoxViewId);
        validator.put(addCheckBox.getId(), new AtomicBoolean(addCheckBox.isChecked()));
        addCheckBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    validator.put(addCheckBox.getId(), new AtomicBoolean(isChecked));
                    if (isChecked) {
                        addCheckBox.setError(null);
                    } else {
                        addCheckBox.setError("");
                    }
                });
    }

    /**
     * Null is rejected. The suffix comparison is case-sensitive, so only that exact lowercase
     * ending is refused.
     */
    private boolean isAcceptableEmail(String email) {
        return email != null && !email.endsWith("@eesti.ee");
    }

    /**
     * Otto subscriber for MessageActionEvent. Its body is empty, so any delivered event is
     * accepted and ignored.
     */
    @Subscribe
    public void consumeBusEvents(MessageActionEvent event) {
    }

}
