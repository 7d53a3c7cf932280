package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ee.valmero.R;
import standin.backend.BackendStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The insurance jobs, each from the app's start through its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {

    /**
     * An account number the payment step accepts, used after the malformed one is refused.
     */
    private static final String VALID_IBAN = "EE382200221020145685";

    @Test
    public void kadriActivatesHerPolicyFromTheStartAndTheNextStartGoesPastTheAttentionScreen() {
        BackendStandIn backend = Screens.freshBackend();
        // This login's activity is dropped and the app launched again, so the first screen checked
        // is the one a new start picks after login.
        loggedInAs("kadri.kuusk@example.com");

        MainActivity activity = Screens.launch();
        InsuranceAttentionRequiredFragment attention = Screens.waitFor(activity, InsuranceAttentionRequiredFragment.class);
        assertTrue(Screens.texts(attention.requireView()).contains("Your insurance policy HP-2024-000123 needs your attention."));
        Screens.click(activity, R.id.nextButton);

        InsuranceUserSettingsFragment settings = Screens.waitFor(activity, InsuranceUserSettingsFragment.class);
        // The button container turns visible once the saved settings have loaded.
        Screens.waitUntil(() -> settings.requireView().findViewById(R.id.buttonContainer).getVisibility() == View.VISIBLE);
        List<String> shown = Screens.texts(settings.requireView());
        // The saved country and birth date are prefilled from the seeded user.
        assertTrue(shown.toString(), shown.contains("Eesti") && shown.contains("14.03.1995"));
        Screens.click(activity, R.id.nextButton);

        InsuranceBankAccountFragment bank = Screens.waitFor(activity, InsuranceBankAccountFragment.class);
        View next = bank.requireView().findViewById(R.id.nextButton);
        Screens.waitUntil(() -> bank.requireView().findViewById(R.id.buttonContainer).getVisibility() == View.VISIBLE);
        // The owner name is prefilled from the user's profile.
        assertEquals("Kadri Kuusk", text(bank, R.id.bankAccountOwnerNameEditText));
        // an invalid account number: refused, the screen stays for another try
        Screens.type(activity, R.id.bankAccountNumberEditText, "EE12 3456");
        Screens.click(activity, R.id.nextButton);
        // The refusal is known to be in once the PUT is logged and Next is enabled again. Only
        // then is the current screen checked.
        Screens.waitUntil(() -> backend.requests().contains("PUT /insurance/api/v1/policy/user/payment/method") && next.isEnabled());
        assertTrue(Screens.current(activity) instanceof InsuranceBankAccountFragment);

        Screens.type(activity, R.id.bankAccountNumberEditText, VALID_IBAN);
        Screens.click(activity, R.id.nextButton);
        InsuranceQuestionnaireFragment questionnaire = Screens.waitFor(activity, InsuranceQuestionnaireFragment.class);
        ViewGroup questions = questionnaire.requireView().findViewById(R.id.questions);
        // Three children: two questions and the row holding Next.
        Screens.waitUntil(() -> questions.getChildCount() == 3);
        assertTrue(Screens.texts(questions).contains("Do you have a chronic illness?"));
        for (int i = 0; i < 2; i++) {
            RadioGroup answers = questions.getChildAt(i).findViewById(R.id.selectRadioGroup);
            // Picks the second radio button of each of the two questions.
            answers.getChildAt(1).performClick();
        }
        questions.getChildAt(2).findViewById(R.id.nextButton).performClick();

        InsuranceActivationNoticeFragment notice = Screens.waitFor(activity, InsuranceActivationNoticeFragment.class);
        assertTrue(Screens.texts(notice.requireView()).toString().contains("your policy is being activated"));
        // Both the settings save and the questionnaire submit must be in the log. containsAll
        // ignores their order and any other requests.
        assertTrue(backend.requests().containsAll(List.of("PUT /insurance/api/v1/policy/user/settings",
                "POST /insurance/api/v1/policy/user/9101/questionnaire/7001/en_GB/submit")));
        Screens.click(activity, R.id.continueButton);
        Screens.waitFor(activity, ProfileFragment.class);

        // A new launch now lands on the services screen, past the attention screen.
        Screens.waitFor(Screens.launch(), ServicesFragment.class);
    }

    @Test
    public void profileSendsAUserWithAnIncompletePolicyToTheAttentionScreen() {
        Screens.freshBackend();
        MainActivity activity = loggedInAs("kadri.kuusk@example.com");
        activity.findViewById(R.id.profileFragment).performClick();
        InsuranceAttentionRequiredFragment attention = Screens.waitFor(activity, InsuranceAttentionRequiredFragment.class);
        assertTrue(Screens.texts(attention.requireView()).contains("Your insurance policy HP-2024-000123 needs your attention."));
        // Back from the attention screen returns to the profile, not on into the flow.
        Screens.click(activity, R.id.backButton);
        Screens.waitFor(activity, ProfileFragment.class);
    }

    @Test
    public void profileOpensInsuranceHomeWithPoliciesAndAPolicyWithItsCoversAndContacts() {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        InsuranceFragment home = openInsurance(activity);
        ViewGroup list = home.requireView().findViewById(R.id.insurances);
        // Two policy rows are expected for this user.
        Screens.waitUntil(() -> list.getChildCount() == 2);
        List<String> shown = Screens.texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("EMP-2024-000045", "Staff Health",
                "Example Insurance AS (Acme AS)", "HP-2023-000077", "Active")));

        // Opens the first listed policy, whose covers show as two blocks.
        list.getChildAt(0).findViewById(R.id.viewAction).performClick();
        InsurancePolicyDetailsFragment details = Screens.waitFor(activity, InsurancePolicyDetailsFragment.class);
        ViewGroup covers = details.requireView().findViewById(R.id.packageBlockWrapperLayout);
        Screens.waitUntil(() -> covers.getChildCount() == 2);
        shown = Screens.texts(details.requireView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Family doctor visits", "Physiotherapy", "Limit: 400€",
                "Deductible: 5€", "Questions? Call us from 09:00 to 17:00 at +372 600 0000 or write to claims@insurance.example.")));
    }

    @Test
    public void claimIsSavedAsDraftWithoutInvoiceThenEditedWithAnUploadedInvoiceAndSubmitted() throws Exception {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        ClaimSubmissionFragment claim = toNewClaimFileStep(activity);
        View files = claim.requireView().findViewById(R.id.fileUploadLayout);

        // no invoice: the step stays, the draft is kept and listed with an edit action
        Screens.click(activity, R.id.acceptButton);
        // The files step shows a toast and stays visible.
        assertEquals("Please add at least one file.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, files.getVisibility());
        // Cancel leaves the files step. The claim is kept as a draft and listed first on the
        // claims tab.
        Screens.click(activity, R.id.cancelButton);
        ViewGroup claims = claimsTab(activity);
        assertTrue(Screens.texts(claims).containsAll(List.of("HP-2023-000077", "Eye examination")));
        // Editing the draft reopens the submission fragment with its saved fields, waited for
        // through the description.
        claims.getChildAt(0).findViewById(R.id.editAction).performClick();

        ClaimSubmissionFragment edit = Screens.waitFor(activity, ClaimSubmissionFragment.class);
        Screens.waitUntil(() -> "Eye examination".equals(text(edit, R.id.descriptionOfServiceEditText)));
        // Accept on the first step moves on to the files step again, still with no file.
        Screens.click(activity, R.id.acceptButton);
        View editFiles = edit.requireView().findViewById(R.id.fileUploadLayout);
        Screens.waitUntil(() -> editFiles.getVisibility() == View.VISIBLE);
        File invoice = new File(activity.getCacheDir(), "invoice-eye.jpg");
        Files.write(invoice.toPath(), new byte[]{1, 2, 3});
        Screens.click(activity, R.id.addPictureButton);
        // Add picture asks for a document with ACTION_OPEN_DOCUMENT. The result's file URI points
        // at bytes written into the cache directory.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(invoice)));
        ViewGroup uploaded = edit.requireView().findViewById(R.id.fileUploadLayoutInner);
        // The file's name in the uploaded list, with the step still shown, marks the upload as
        // done.
        Screens.waitUntil(() -> Screens.texts(uploaded).contains("invoice-eye.jpg") && editFiles.getVisibility() == View.VISIBLE);

        Screens.click(activity, R.id.acceptButton);
        // The bank step shows prefilled fields, taken from the user's saved payment method.
        Screens.waitUntil(() -> "Swedbank".equals(text(edit, R.id.bankNameEditText))
                && edit.requireView().findViewById(R.id.bankNameLayout).getVisibility() == View.VISIBLE);
        assertEquals("EE382200221020145685", text(edit, R.id.accountReferenceEditText));
        Screens.click(activity, R.id.acceptButton);
        View consent = edit.requireView().findViewById(R.id.consent1);
        Screens.waitUntil(() -> consent.getVisibility() == View.VISIBLE);
        // Both consents are ticked before the last accept submits the claim.
        Screens.click(activity, R.id.consent1);
        Screens.click(activity, R.id.consent2);
        Screens.click(activity, R.id.acceptButton);
        View confirmation = edit.requireView().findViewById(R.id.confirmationLayout);
        Screens.waitUntil(() -> confirmation.getVisibility() == View.VISIBLE);
        assertTrue(Screens.texts(confirmation).contains("Your claim has been submitted. The insurer will review it."));
        assertTrue(backend.requests().contains("POST /insurance/api/v1/claim/submit"));

        // submitted: still listed, no longer editable
        Screens.click(activity, R.id.cancelButton);
        claims = claimsTab(activity);
        assertTrue(Screens.texts(claims).contains("Eye examination"));
        // A submitted claim keeps its row, but its edit action is GONE.
        assertEquals(View.GONE, claims.getChildAt(0).findViewById(R.id.editAction).getVisibility());
    }

    @Test
    public void anUploadedInvoiceIsDeletedFromTheClaim() throws Exception {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        ClaimSubmissionFragment claim = toNewClaimFileStep(activity);
        View files = claim.requireView().findViewById(R.id.fileUploadLayout);
        File invoice = new File(activity.getCacheDir(), "invoice-eye.jpg");
        Files.write(invoice.toPath(), new byte[]{1, 2, 3});
        Screens.click(activity, R.id.addPictureButton);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(invoice)));
        ViewGroup uploaded = claim.requireView().findViewById(R.id.fileUploadLayoutInner);
        // One uploaded row, with the files step still shown, before deleting.
        Screens.waitUntil(() -> uploaded.getChildCount() == 1 && files.getVisibility() == View.VISIBLE);

        uploaded.getChildAt(0).findViewById(R.id.deleteFileButton).performClick();
        // Deletion is confirmed by any DELETE request plus the row's removal, while the files step
        // stays.
        Screens.waitUntil(() -> backend.requests().stream().anyMatch(r -> r.startsWith("DELETE "))
                && uploaded.getChildCount() == 0 && files.getVisibility() == View.VISIBLE);
    }

    @Test
    public void claimWithoutAnActivePolicyShowsAbsentPoliciesAndLeadsToServices() {
        Screens.freshBackend();
        // A seeded user with no active policy, so create leads to the absent-policies screen.
        MainActivity activity = loggedInAs("peeter.paju@example.com");
        openNewClaim(openInsurance(activity));
        AbsentInsurancePoliciesFragment absent = Screens.waitFor(activity, AbsentInsurancePoliciesFragment.class);
        assertTrue(Screens.texts(absent.requireView()).contains("You have no active insurance policy to submit a claim for."));
        Screens.click(activity, R.id.okButton);
        Screens.waitFor(activity, ServicesFragment.class);
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app and logs in by e-mail (Latvia: e-mail login) as the seeded user, up to the services. */
    private static MainActivity loggedInAs(String email) {
        MainActivity activity = Screens.launch();
        Screens.logIn(activity, email, "Test1234!");
        // Login is done once the services screen shows.
        Screens.waitFor(activity, ServicesFragment.class);
        return activity;
    }

    /** Profile tab → "personal insurance". */
    private static InsuranceFragment openInsurance(MainActivity activity) {
        activity.findViewById(R.id.profileFragment).performClick();
        Screens.waitFor(activity, ProfileFragment.class);
        Screens.click(activity, R.id.personalInsuranceButton);
        return Screens.waitFor(activity, InsuranceFragment.class);
    }

    /** The insurance home's claims tab, its list once shown. */
    private static ViewGroup claimsTab(MainActivity activity) {
        InsuranceFragment home = Screens.waitFor(activity, InsuranceFragment.class);
        // The loading flag must clear before the second tab, the claims tab, is tapped.
        Screens.waitUntil(() -> !home.loading.get());
        ((ViewGroup) home.requireView().findViewById(R.id.insuranceTabs)).getChildAt(1).performClick();
        ViewGroup list = home.requireView().findViewById(R.id.insurances);
        // Visible and not empty, so callers can take getChildAt(0) as a row.
        Screens.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return list;
    }

    /** The claims tab's "+" (shown on that tab only). */
    private static void openNewClaim(InsuranceFragment home) {
        Screens.waitUntil(() -> !home.loading.get());
        ((ViewGroup) home.requireView().findViewById(R.id.insuranceTabs)).getChildAt(1).performClick();
        View create = home.requireView().findViewById(R.id.createInsuranceClaim);
        // The create button shows only on the claims tab, and the loading flag is checked again
        // after the tab switch.
        Screens.waitUntil(() -> create.getVisibility() == View.VISIBLE && !home.loading.get());
        create.performClick();
    }

    /** A new claim on the second policy, dated 20.11.2026, "Eye examination" for 45, up to its files step. */
    private static ClaimSubmissionFragment toNewClaimFileStep(MainActivity activity) {
        openNewClaim(openInsurance(activity));
        ClaimSubmissionFragment claim = Screens.waitFor(activity, ClaimSubmissionFragment.class);
        Spinner policies = claim.requireView().findViewById(R.id.insurancePolicySpinner);
        // Two policies are expected; index 1 selects the second.
        Screens.waitUntil(() -> policies.getAdapter() != null && policies.getAdapter().getCount() == 2);
        policies.setSelection(1);
        Screens.click(activity, R.id.dateText);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 10 shows as the eleventh month in the field
        // checked below.
        picker.updateDate(2026, 10, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> "20.11.2026".equals(text(claim, R.id.dateText)));
        Screens.type(activity, R.id.descriptionOfServiceEditText, "Eye examination");
        Screens.type(activity, R.id.sumRequestedEditText, "45");
        // Accept on the first step leads to the files step, which is returned once visible.
        Screens.click(activity, R.id.acceptButton);
        View files = claim.requireView().findViewById(R.id.fileUploadLayout);
        Screens.waitUntil(() -> files.getVisibility() == View.VISIBLE);
        return claim;
    }

    private static String text(Fragment f, int id) {
        // String.valueOf turns a null text into the string null instead of throwing.
        return String.valueOf(((TextView) f.requireView().findViewById(id)).getText());
    }
}
