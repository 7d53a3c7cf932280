/*
 * Drives the profile's account features end to end under Robolectric. Each test starts a fresh
 * backend and logs in through Screens, then walks the real screens by clicking and typing into
 * view ids. It then checks three things: what the UI shows (toasts, error texts, visible views),
 * the application's user session, and the backend's recorded requests and stored user fields.
 * Screens' waitFor and waitUntil poll until asynchronous answers have arrived, so each step that
 * depends on the server is followed by such a wait before the next action. The private helpers at
 * the end open the profile and profile-edit screens, pick employers from the search drop-down, and
 * read visibility and error texts.
 */
package ee.valmero.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.model.BusinessClientSearchResult;
import ee.valmero.model.User;
import ee.valmero.services.UploadService;
import ee.valmero.ui.upload.UploadTypePickerActivity;
import standin.backend.BackendStandIn;

/** The account jobs of the profile (password, log-out, deletion, discount codes), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The account most tests log in as, always with "Test1234!", the password the first test
     * replaces.
     */
    private static final String KRISTI = "kristi.kivi@example.com";

    @Test
    public void aChangedPasswordIsTheOneLoginAcceptsAfterLoggingOut() {
        // backend.requests() lists each call as "METHOD path", the form every contains check in
        // these tests matches against.
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAs(KRISTI, "Test1234!");
        openProfile(activity);
        Screens.click(activity, R.id.changePasswordButton);
        Screens.waitFor(activity, ChangePasswordFragment.class);

        Screens.type(activity, R.id.oldPasswordEditText, "Test1234!");
        Screens.type(activity, R.id.newPasswordEditText, "Spring2026!");
        // The confirmation differs from the new password, so the screen refuses the change itself:
        // the mismatch toast shows and no change request reaches the backend.
        Screens.type(activity, R.id.confirmPasswordEditText, "Spring2027!");
        Screens.click(activity, R.id.bottomUpdateButton);
        assertEquals(activity.getString(R.string.change_password_mismatch), ShadowToast.getTextOfLatestToast());
        assertTrue(!backend.requests().contains("POST /rest/user/password/change"));

        // The new-password field still holds "Spring2026!" from before. With the confirmation now
        // matching it, the request is sent, and the backend refuses the wrong old password. The
        // failure toast arrives asynchronously, so it is awaited rather than checked at once.
        Screens.type(activity, R.id.oldPasswordEditText, "Wrong1234!");
        Screens.type(activity, R.id.confirmPasswordEditText, "Spring2026!");
        Screens.click(activity, R.id.bottomUpdateButton);
        Screens.waitUntil(() -> activity.getString(R.string.update_failed).equals(ShadowToast.getTextOfLatestToast()));

        // Only the old password changes now, so all three fields agree, the change succeeds and
        // the app returns to the profile.
        Screens.type(activity, R.id.oldPasswordEditText, "Test1234!");
        Screens.click(activity, R.id.bottomUpdateButton);
        Screens.waitFor(activity, ProfileFragment.class);
        Screens.click(activity, R.id.profileLogoutButton);
        Screens.waitFor(activity, LoginFragment.class);
        // Logging out drops the application's user session, not only the screen.
        assertNull(((ApplicationEntryPoint) activity.getApplication()).getUserSession());

        // The old password now ends on the failed-login screen, and the next line logs in with the
        // new one.
        Screens.waitFor(Screens.emailLogin(KRISTI, "Test1234!"), LoginFailedFragment.class);
        Screens.loggedInAs(KRISTI, "Spring2026!");
    }

    @Test
    public void profileEditVerifiesThePhoneThenTurnsOnTwoFactorAndTotpAndTurnsOffChatNotifications() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAs(KRISTI, "Test1234!");
        ProfileEditFragment edit = openProfileEdit(activity);

        // Asking for verification makes the backend issue a code, so the wait covers both the code
        // existing there and the code field appearing.
        Screens.click(activity, R.id.verifyPhoneNumberButton);
        Screens.waitUntil(() -> backend.twoFaCode(KRISTI) != null && shown(edit, R.id.verificationCodeLayout));
        String code = backend.twoFaCode(KRISTI);
        // Types a code sure to be wrong: 999999 unless that is the real code, and then 111111.
        // This way the wrong-code message must show.
        Screens.type(activity, R.id.verificationCodeText, code.equals("999999") ? "111111" : "999999");
        Screens.click(activity, R.id.submitCodeButton);
        Screens.waitUntil(() -> shown(edit, R.id.wrongVerificationCode));
        Screens.type(activity, R.id.verificationCodeText, code);
        Screens.click(activity, R.id.submitCodeButton);
        Screens.waitUntil(() -> shown(edit, R.id.verificationSuccessfullyInfo));

        // Each setting has its own checkbox and submit button. The result is checked on the
        // backend's user record, not only on screen.
        Screens.click(activity, R.id.twoFaEnableCheckbox);
        Screens.click(activity, R.id.submit2faButton);
        Screens.waitUntil(() -> shown(edit, R.id.enable2FaSuccessfully));
        assertTrue(backend.userByEmail(KRISTI).get("twoFaEnabled").asBoolean());

        Screens.click(activity, R.id.totpEnableCheckbox);
        Screens.click(activity, R.id.submitTotpButton);
        Screens.waitUntil(() -> shown(edit, R.id.totpVerificationCodeLayout));
        int totp = backend.totpCode(KRISTI);
        // One more than the current code, wrapped into range, always differs from it: 123456
        // becomes 123457 and 999999 becomes 0.
        Screens.type(activity, R.id.totpVerificationCodeText, String.valueOf((totp + 1) % 1_000_000));
        Screens.click(activity, R.id.verifyCodeButton);
        Screens.waitUntil(() -> shown(edit, R.id.wrongTotpVerificationCode));
        // The code is read again rather than reusing totp, so a code that rolled over since the
        // wrong attempt is still the current one.
        Screens.type(activity, R.id.totpVerificationCodeText, String.valueOf(backend.totpCode(KRISTI)));
        Screens.click(activity, R.id.verifyCodeButton);
        Screens.waitUntil(() -> shown(edit, R.id.enableTotpSuccessfully));
        assertTrue(backend.userByEmail(KRISTI).get("totpAuthEnabled").asBoolean());

        // Chat notifications start on, so this click unticks the box and the submit turns them
        // off, as the flag check below shows.
        Screens.click(activity, R.id.chatNotificationEnableCheckbox);
        Screens.click(activity, R.id.submitChatNotificationButton);
        Screens.waitUntil(() -> shown(edit, R.id.disableChatNotificationSuccessfully));
        assertTrue(!backend.userByEmail(KRISTI).get("chatNotificationEnabled").asBoolean());
    }

    @Test
    public void profileEditShowsTheTwoFactorLoginOfAUserWhoHasItOn() {
        BackendStandIn backend = Screens.freshBackend();
        // This user logs in with a code, so the backend is passed in for the helper to read that
        // code.
        ProfileEditFragment edit = openProfileEdit(Screens.loggedInWithCodeAs(backend, "jaan.tamm@example.com", "Test1234!"));

        // The checkbox is filled from the user's existing two-factor setting, without any click.
        assertTrue(((CheckBox) edit.requireView().findViewById(R.id.twoFaEnableCheckbox)).isChecked());
    }

    @Test
    public void aCountryCodeThatIsNotInTheListIsSavedAndProfileEditOpensAgainWithTheDefaultCountry() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAs(KRISTI, "Test1234!");
        ProfileEditFragment edit = openProfileEdit(activity);
        // The code is typed straight into the field, bypassing any country list.
        Screens.type(activity, R.id.countryCodeEditText, "+55");
        Screens.click(activity, R.id.updateButton);

        // Saving reopens the screen as a new fragment instance. The wait therefore asks for a
        // ProfileEditFragment other than edit that is resumed before its field is read.
        Screens.waitUntil(() -> Screens.current(activity) != edit && Screens.current(activity) instanceof ProfileEditFragment
                && Screens.current(activity).isResumed());
        // The backend keeps the code exactly as typed.
        assertEquals("+55", backend.userByEmail(KRISTI).get("countryCode").asText());
        // a code that no country of the list has falls back to the default country
        assertEquals("+372", ((TextView) Screens.current(activity).requireView().findViewById(R.id.countryCodeEditText)).getText().toString());
    }

    @Test
    public void anIncompleteSignUpIsFinishedOnProfileEditWithConsentsAndAnEmailOfItsOwn() {
        BackendStandIn backend = Screens.freshBackend();
        // This account has not finished sign-up, so login lands on profile edit instead of the
        // services dashboard.
        MainActivity activity = Screens.emailLogin("anna.allikas@example.com", "Test1234!");
        Screens.waitFor(activity, ProfileEditFragment.class);
        // the screen sets the boxes from the consents it asks for (keeping them on the session's user); ticked before
        // those are in, they are unticked again
        Screens.waitUntil(() -> ((ApplicationEntryPoint) activity.getApplication()).getUserSession().getUser().getConsents() != null);
        // With no consent ticked, the form is rejected before any request and only the fix-errors
        // toast shows.
        Screens.click(activity, R.id.bottomUpdateButton);
        assertEquals(activity.getString(R.string.fix_errors_first), ShadowToast.getTextOfLatestToast());
        Screens.click(activity, R.id.tosAndPrivacyPolicyConsent);
        Screens.click(activity, R.id.dataSharingConsent);
        Screens.click(activity, R.id.dataStorageTimeConsent);
        // This address belongs to another account, and the backend's refusal shows as the
        // email-taken toast.
        Screens.type(activity, R.id.emailEditText, "mari.maasikas@example.com");
        Screens.click(activity, R.id.bottomUpdateButton);
        Screens.waitUntil(() -> activity.getString(R.string.profile_email_taken).equals(ShadowToast.getTextOfLatestToast()));

        // With the account's own address back, the save goes through and the app moves on to the
        // services dashboard.
        Screens.type(activity, R.id.emailEditText, "anna.allikas@example.com");
        Screens.click(activity, R.id.bottomUpdateButton);
        Screens.waitFor(activity, ServicesFragment.class);
        assertTrue(backend.userByEmail("anna.allikas@example.com").get("signupCompleted").asBoolean());
        assertTrue(backend.requests().contains("POST /rest/user/consent/general/accept"));
    }

    @Test
    public void aDeletedAccountGoesBackToLoginAndCanNoLongerLogIn() {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAs(KRISTI, "Test1234!");
        openProfile(activity);
        Screens.click(activity, R.id.deleteMyAccountButton);
        Screens.waitFor(activity, DeleteMyAccountFragment.class);
        // Confirming deletion also logs out: the session is gone and login is shown.
        Screens.click(activity, R.id.acceptButton);
        Screens.waitFor(activity, LoginFragment.class);
        assertNull(((ApplicationEntryPoint) activity.getApplication()).getUserSession());
        // The deleted account's credentials now end on the failed-login screen.
        Screens.waitFor(Screens.emailLogin(KRISTI, "Test1234!"), LoginFailedFragment.class);
    }

    @Test
    public void aKnownDiscountCodeAppliesOnceAndAnUnknownOneIsRefused() {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAs(KRISTI, "Test1234!");
        openProfile(activity);
        Screens.click(activity, R.id.discountActivationButton);
        DiscountActivationFragment discount = Screens.waitFor(activity, DiscountActivationFragment.class);
        // Errors show on the code's TextInputLayout; the success text shows on the separate
        // message view.
        TextInputLayout code = discount.requireView().findViewById(R.id.code);
        TextView message = discount.requireView().findViewById(R.id.message);

        Screens.type(activity, R.id.codeText, "WINTER99");
        Screens.click(activity, R.id.activationButton);
        // getError is null until an answer arrives; String.valueOf turns that into "null", so the
        // poll keeps waiting instead of throwing.
        Screens.waitUntil(() -> activity.getString(R.string.discount_activation_error_not_found).equals(String.valueOf(code.getError())));

        Screens.type(activity, R.id.codeText, "SPRING15");
        Screens.click(activity, R.id.activationButton);
        // A known code shows the discount amount in the message view instead of an error.
        Screens.waitUntil(() -> "Promo code activated. Discount: 15.00 EUR".equals(message.getText().toString()));

        // The same code a second time is refused as already applied.
        Screens.type(activity, R.id.codeText, "SPRING15");
        Screens.click(activity, R.id.activationButton);
        Screens.waitUntil(() -> activity.getString(R.string.discount_activation_error_already_applied).equals(String.valueOf(code.getError())));
    }

    @Test
    public void theReferralCodeIsSharedThroughTheShareSheet() {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAs(KRISTI, "Test1234!");
        openProfile(activity);
        Screens.click(activity, R.id.discountSharingButton);
        Screens.waitFor(activity, DiscountSharingFragment.class);
        Screens.click(activity, R.id.shareButton);
        // The share button starts a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is also the assertion message, so a wrong text shows in the failure
        // report. The referral code is expected inside it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("KRISTI1008"));
    }

    @Test
    public void employerSearchLinksAWorkerAndSendsAJoinRequestWhereTheEmployerTakesThem() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAs(KRISTI, "Test1234!");
        openProfile(activity);
        Screens.click(activity, R.id.employerSearchButton);
        // The first employer picked has no integration, which the screen's error text says.
        pickEmployer(activity, "Acme", "Acme Retail OÜ");
        assertEquals(activity.getString(R.string.employer_search_no_integration), shownError(activity));

        // This employer takes join requests. Send posts one and returns to the profile.
        pickEmployer(activity, "Nordic", "Nordic Logistics OÜ");
        assertEquals(activity.getString(R.string.employer_search_join_request), shownError(activity));
        Screens.click(activity, R.id.sendButton);
        Screens.waitFor(activity, ProfileFragment.class);
        assertTrue(backend.requests().contains("POST /rest/business/join/request"));

        // The search is opened again for the third case, an employer that links workers directly.
        Screens.click(activity, R.id.employerSearchButton);
        pickEmployer(activity, "Acme", "Acme AS");
        // Adding without the worker-query consent is refused with the consent error; the second
        // add, after ticking it, goes through.
        Screens.click(activity, R.id.addButton);
        assertEquals(activity.getString(R.string.employer_search_consent_required), shownError(activity));
        Screens.click(activity, R.id.consentWorkerQueryCheckbox);
        Screens.click(activity, R.id.addButton);
        ProfileFragment profile = Screens.waitFor(activity, ProfileFragment.class);
        // The profile reloads asynchronously, so the wait is on the employer line appearing among
        // its texts.
        Screens.waitUntil(() -> Screens.texts(profile.requireView()).contains("Employer: Acme AS"));
    }

    @Test
    public void theTelecomPackageNeedsTheTermsAndAPackageBeforeItsJoinRequestGoesOut() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAs(KRISTI, "Test1234!");
        openProfile(activity);
        // tapUntil returns the package picker fragment opened from the profile button.
        ElisaPackagePickerFragment picker = Screens.tapUntil(activity, R.id.activatePackageButton, ElisaPackagePickerFragment.class);
        // With nothing set, sending fails on the terms first, and then on the missing package once
        // the terms are ticked.
        Screens.click(activity, R.id.sendButton);
        assertEquals(activity.getString(R.string.package_picker_consent_required), shownError(activity));
        Screens.click(activity, R.id.packageConsentCheckbox);
        Screens.click(activity, R.id.sendButton);
        assertEquals(activity.getString(R.string.package_picker_package_required), shownError(activity));
        ((RadioGroup) picker.requireView().findViewById(R.id.selectRadioGroup)).check(1204);
        // The package was selected by checking the radio button with view id 1204 on the group
        // directly. With terms and package both set, the join request goes out and the processing
        // screen follows.
        Screens.click(activity, R.id.sendButton);
        Screens.waitFor(activity, ElisaPackageProcessingFragment.class);
        assertTrue(backend.requests().contains("POST /rest/business/join/request"));
    }

    @Test
    public void aPictureTakenFromTheProfileImageBecomesTheProfilePictureThroughTheUploadService() throws Exception {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAs(KRISTI, "Test1234!");
        openProfileEdit(activity);
        // The media read permissions are granted up front, before the profile image is tapped.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Screens.click(activity, R.id.profileImage);
        // Robolectric records started activities instead of launching them, so the picker is built
        // from the intent the tap started.
        UploadTypePickerActivity picker = Robolectric.buildActivity(UploadTypePickerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        picker.findViewById(R.id.pictureUpload).performClick();
        // The picture goes under the files directory because FileProvider.getUriForFile throws for
        // a file outside its configured paths. The authority passed must match the app's provider.
        File picture = new File(activity.getFilesDir(), "Pictures/face.png");
        picture.getParentFile().mkdirs();
        byte[] png = "PNG kristi's face".getBytes(StandardCharsets.UTF_8);
        Files.write(picture.toPath(), png);
        // The picker's own chooser is answered with an OK result carrying the picture's content
        // URI.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(picker, "ee.valmero.fileprovider", picture)));

        Application app = activity.getApplication();
        Intent[] service = new Intent[1];
        // A lambda cannot assign a local variable, so the one-element array carries the started
        // service intent out of the wait.
        Screens.waitUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        // The started service is only recorded, so it is built here and given one start command,
        // with flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, service[0]).create().startCommand(0, 1);
        User user = ((ApplicationEntryPoint) app).getUserSession().getUser();
        // The upload updates the session's user in place, and fileUrl ends with the picture's name
        // once it is done.
        Screens.waitUntil(() -> user.getFileUrl() != null && user.getFileUrl().endsWith("face.png"));
        // The thumbnail points to a copy of the picture in the cache directory.
        assertEquals(new File(activity.getCacheDir(), "face.png").getPath(), user.getThumbnailUrl());
        assertTrue(backend.requests().contains("POST /rest/post/picture/type/PROFILE_ALBUM/add/face.png"));
        // The URL the backend stored serves exactly the bytes written, so the file itself arrived.
        try (InputStream in = new URL(backend.userByEmail(KRISTI).get("fileUrl").asText()).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }

    /** Types into the employer search and picks a result from its drop-down as a tap does. */
    private static void pickEmployer(MainActivity activity, String typed, String name) {
        // Search results arrive asynchronously, so the wait polls until the named result is in the
        // adapter before it is picked.
        EmployerSearchFragment search = Screens.waitFor(activity, EmployerSearchFragment.class);
        AutoCompleteTextView field = search.requireView().findViewById(R.id.searchAutoComplete);
        Screens.type(activity, R.id.searchAutoComplete, typed);
        Screens.waitUntil(() -> position(field, name) >= 0);
        // Calls the item-click listener directly, with a null parent, the result's current
        // position and id 0.
        field.getOnItemClickListener().onItemClick(null, field, position(field, name), 0);
    }

    /**
     * Scans the adapter for a result whose name equals name exactly and returns its index, or -1
     * when absent. With several matches for "Acme", each call finds its own result by the full
     * name.
     */
    private static int position(AutoCompleteTextView field, String name) {
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (name.equals(((BusinessClientSearchResult) field.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks only the view's own visibility, not whether its parents are shown.
     */
    private static boolean shown(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads errorText on whichever fragment is current, so it is only meaningful once the screen
     * in question is up.
     */
    private static String shownError(MainActivity activity) {
        return ((TextView) Screens.current(activity).requireView().findViewById(R.id.errorText)).getText().toString();
    }

    private static void openProfile(MainActivity activity) {
        // Taps the navigation item with id profileFragment, then waits for the profile screen.
        activity.findViewById(R.id.profileFragment).performClick();
        Screens.waitFor(activity, ProfileFragment.class);
    }

    /**
     * Returns the edit fragment so tests can query its views after later clicks.
     */
    private static ProfileEditFragment openProfileEdit(MainActivity activity) {
        openProfile(activity);
        Screens.click(activity, R.id.profileEditButton);
        return Screens.waitFor(activity, ProfileEditFragment.class);
    }
}
