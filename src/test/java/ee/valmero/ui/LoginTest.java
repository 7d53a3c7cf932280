/*
 * Drives each login path end to end under Robolectric. Screens.freshBackend() resets the backend
 * and returns it, so a test can read the codes it issued or the requests it received.
 * Screens.launch() starts MainActivity, and the Screens helpers type, click and wait until an
 * expected fragment is current. The e-mail and register paths first move the country away from
 * Estonia through pickCountry, because the login screen offers those buttons only there. Each test
 * calls freshBackend before launch so the app starts against a known state, and the tests share
 * nothing but the account constants.
 */
package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ee.valmero.R;
import ee.valmero.model.Country;
import standin.backend.BackendStandIn;

import java.util.List;

/** The login jobs, each from the app's start through its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Accounts the backend knows: JAAN is asked for an e-mailed code, LIIS for an authenticator
     * code, and MARI's address counts as taken at sign-up and can receive the recovery mail.
     */
    private static final String JAAN = "jaan.tamm@example.com";
    private static final String MARI = "mari.maasikas@example.com";
    private static final String LIIS = "liis.lepp@example.com";
    /**
     * One password serves all three accounts; only the wrong-password test types something else.
     */
    private static final String PASSWORD = "Test1234!";

    @Test
    public void emailLoginWithVerificationCodeReachesServicesAndASecondStartKeepsTheSession() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.launch();
        EmailLoginFragment login = openEmailLogin(activity);

        Screens.type(activity, R.id.emailText, JAAN);
        Screens.type(activity, R.id.passwordText, PASSWORD);
        Screens.click(activity, R.id.emailButton);
        // The field is looked up once, before waiting. It exists in the layout but stays hidden
        // until the backend's first reply asks for a code, so its visibility marks that round
        // trip.
        View codeField = login.requireView().findViewById(R.id.verificationCodeLayout);
        Screens.waitUntil(() -> codeField.getVisibility() == View.VISIBLE);
        // The code is read back from the backend for this account, so the test never depends on a
        // fixed value; the same emailButton then submits the second step.
        Screens.type(activity, R.id.verificationCodeText, backend.twoFaCode(JAAN));
        Screens.click(activity, R.id.emailButton);
        Screens.waitFor(activity, ServicesFragment.class);

        // A second launch that goes straight to ServicesFragment, skipping the login screen, shows
        // the session from the first login was kept.
        Screens.waitFor(Screens.launch(), ServicesFragment.class);
    }

    @Test
    public void emailLoginWithAuthenticatorCodeReachesServices() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.launch();
        EmailLoginFragment login = openEmailLogin(activity);

        Screens.type(activity, R.id.emailText, LIIS);
        Screens.type(activity, R.id.passwordText, PASSWORD);
        Screens.click(activity, R.id.emailButton);
        // Authenticator accounts get a different hidden field than e-mailed-code accounts, so
        // waiting on this layout also checks that the backend chose the authenticator route.
        View codeField = login.requireView().findViewById(R.id.totpVerificationCodeLayout);
        Screens.waitUntil(() -> codeField.getVisibility() == View.VISIBLE);
        // totpCode yields a number here, hence String.valueOf before typing.
        Screens.type(activity, R.id.totpVerificationCodeText, String.valueOf(backend.totpCode(LIIS)));
        Screens.click(activity, R.id.emailButton);
        Screens.waitFor(activity, ServicesFragment.class);
    }

    @Test
    public void emailLoginIgnoresAnEmptyEmailAndSendsAWrongPasswordToLoginFailed() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.launch();
        openEmailLogin(activity);

        // Only the password is filled in; the e-mail stays empty.
        Screens.type(activity, R.id.passwordText, PASSWORD);
        Screens.click(activity, R.id.emailButton);
        // An ignored click brings no screen change to wait for, so the test waits half a second of
        // wall-clock time. This gives a stray login request the chance to reach the backend before
        // the check that none did.
        long replyTime = System.currentTimeMillis() + 500;
        Screens.waitUntil(() -> System.currentTimeMillis() > replyTime);
        assertFalse(backend.requests().contains("POST /publicrest/auth/login"));
        assertTrue(Screens.current(activity) instanceof EmailLoginFragment);

        Screens.type(activity, R.id.emailText, MARI);
        Screens.type(activity, R.id.passwordText, "Wrong1234!");
        Screens.click(activity, R.id.emailButton);
        Screens.waitFor(activity, LoginFailedFragment.class);
        // loginFailedGoBack leads to the main login screen, not back to the e-mail form.
        Screens.click(activity, R.id.loginFailedGoBack);
        Screens.waitFor(activity, LoginFragment.class);
    }

    @Test
    public void mobileIdLoginShowsTheControlCodeAndReachesServices() {
        Screens.freshBackend();
        MainActivity activity = Screens.launch();
        // Mobile-ID is offered with the default country, so no pickCountry call comes before this
        // click.
        Screens.waitFor(activity, LoginFragment.class);
        Screens.click(activity, R.id.mobileIdButton);
        Screens.waitFor(activity, MobileIdLoginFragment.class);

        Screens.type(activity, R.id.mobileIdText, "+37255510001");
        Screens.type(activity, R.id.mobileIdPersonalCodeText, "48001085719");
        Screens.click(activity, R.id.mobileIdButton);
        // The challenge screen is checked while the login is still pending; its text must be a
        // four-digit control code.
        MobileIdChallengeFragment challenge = Screens.waitFor(activity, MobileIdChallengeFragment.class);
        String code = ((TextView) challenge.requireView().findViewById(R.id.mobileIdChallengeText)).getText().toString();
        assertTrue(code, code.matches("Control code: \\d{4}"));

        // After the challenge the app moves on by itself. The first name in the session shows
        // which person the backend matched to the phone number and personal code.
        Screens.waitFor(activity, ServicesFragment.class);
        assertEquals("Mari", ((ee.valmero.ApplicationEntryPoint) activity.getApplication()).getUserSession().getUser().getFirstname());
    }

    @Test
    public void smartIdLoginShowsTheVerificationCodeAndReachesServices() {
        Screens.freshBackend();
        MainActivity activity = Screens.launch();
        Screens.waitFor(activity, LoginFragment.class);
        Screens.click(activity, R.id.smartIdButton);
        Screens.waitFor(activity, SmartIdLoginFragment.class);

        Screens.type(activity, R.id.smartIdText, "49503140445");
        // As with Mobile-ID, only the personal code is typed; the four-digit code shows first and
        // the login then finishes on its own.
        Screens.click(activity, R.id.smartIdButton);
        SmartIdChallengeFragment challenge = Screens.waitFor(activity, SmartIdChallengeFragment.class);
        String code = ((TextView) challenge.requireView().findViewById(R.id.smartIdChallengeText)).getText().toString();
        assertTrue(code, code.matches("Control code: \\d{4}"));

        Screens.waitFor(activity, ServicesFragment.class);
        // The first name ties the session to the personal code typed above.
        assertEquals("Kadri", ((ee.valmero.ApplicationEntryPoint) activity.getApplication()).getUserSession().getUser().getFirstname());
    }

    @Test
    public void forgotPasswordSendsTheRecoveryEmailAndReturnsToEmailLogin() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.launch();
        openEmailLogin(activity);
        Screens.click(activity, R.id.forgotPasswordLink);
        Screens.waitFor(activity, ForgotPasswordFragment.class);

        Screens.type(activity, R.id.emailText, MARI);
        Screens.click(activity, R.id.emailButton);
        // Submitting the recovery form returns to the e-mail login, not the main login screen.
        Screens.waitFor(activity, EmailLoginFragment.class);

        // The backend records each recovery address, so exactly one mail, for MARI, must have been
        // requested.
        assertEquals(List.of(MARI), backend.recoveryEmails());
    }

    @Test
    public void registerByEmailRefusesATakenEmailThenTheNewUserLogsIn() {
        Screens.freshBackend();
        MainActivity activity = Screens.launch();
        openRegisterForm(activity);

        Screens.type(activity, R.id.firstNameEditText, "Uku");
        Screens.type(activity, R.id.lastNameEditText, "Uus");
        Screens.type(activity, R.id.emailEditText, MARI);
        Screens.type(activity, R.id.passwordEditText, "Secret123");
        Screens.type(activity, R.id.confirmPasswordEditText, "Secret123");
        // The first submission uses MARI's address, which the backend already holds, so the form
        // stays open and the refusal shows only as a toast.
        Screens.click(activity, R.id.bottomUpdateButton);
        Screens.waitUntil(() -> "This e-mail address is already in use.".equals(ShadowToast.getTextOfLatestToast()));

        // Only the e-mail is retyped; the names and both passwords keep their earlier values for
        // the second submission.
        Screens.type(activity, R.id.emailEditText, "uku.uus@example.com");
        Screens.click(activity, R.id.bottomUpdateButton);
        Screens.waitFor(activity, RegisterCompletedFragment.class);
        Screens.click(activity, R.id.loginButton);
        Screens.waitFor(activity, EmailLoginFragment.class);

        Screens.type(activity, R.id.emailText, "uku.uus@example.com");
        Screens.type(activity, R.id.passwordText, "Secret123");
        Screens.click(activity, R.id.emailButton);
        // A freshly registered user lands on the profile editor after the first login, not on the
        // services dashboard.
        Screens.waitFor(activity, ProfileEditFragment.class);
    }

    @Test
    public void registerRefusesAFormWhoseNamesWereLeftEmpty() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.launch();
        openRegisterForm(activity);

        // Both name fields are left empty.
        Screens.type(activity, R.id.emailEditText, "uku.uus@example.com");
        Screens.type(activity, R.id.passwordEditText, "Secret123");
        Screens.type(activity, R.id.confirmPasswordEditText, "Secret123");
        Screens.click(activity, R.id.bottomUpdateButton);
        // Validation on the device shows this toast and keeps the form open. The request check
        // below holds only because validation runs before any sign-up call.
        Screens.waitUntil(() -> "Please fix the errors first.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.current(activity) instanceof RegisterFragment);
        assertFalse(backend.requests().contains("POST /publicrest/signup"));
    }

    @Test
    public void loginScreenOffersIdCardMethodsInEstoniaEmailElsewhereAndTheRegionAfterSevenLogoTaps() {
        BackendStandIn backend = Screens.freshBackend();
        // This status makes the login screen show the Mobile-ID warning asserted below.
        backend.setSkStatus(true, false, null);
        MainActivity activity = Screens.launch();
        LoginFragment login = Screens.waitFor(activity, LoginFragment.class);
        View view = login.requireView();
        // skStatus appears only after the backend's status reply arrives, hence the wait before
        // its text is read.
        Screens.waitUntil(() -> view.findViewById(R.id.skStatus).getVisibility() == View.VISIBLE);
        assertEquals("Login with Mobile-ID may not work at the moment.",
                ((TextView) view.findViewById(R.id.skStatus)).getText().toString());
        // With the default country, Smart-ID is offered and the e-mail login button is hidden.
        assertEquals(View.VISIBLE, view.findViewById(R.id.smartIdButton).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.loginButton).getVisibility());

        // Outside Estonia the offer flips: Mobile-ID disappears and registering becomes possible.
        pickCountry(login, "Latvia");
        assertEquals(View.GONE, view.findViewById(R.id.mobileIdButton).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.registerButton).getVisibility());

        // Six taps leave the region selector INVISIBLE, which keeps its space but does not show
        // it. The seventh tap below makes it VISIBLE, so the threshold is exactly seven.
        for (int i = 0; i < 6; i++) {
            Screens.click(activity, R.id.logo);
        }
        assertEquals(View.INVISIBLE, view.findViewById(R.id.regionSelect).getVisibility());
        Screens.click(activity, R.id.logo);
        assertEquals(View.VISIBLE, view.findViewById(R.id.regionSelect).getVisibility());
    }

    /** Login screen → a country outside Estonia → e-mail login. */
    private static EmailLoginFragment openEmailLogin(MainActivity activity) {
        // pickCountry has already waited for loginButton to show, so this click lands on a visible
        // button.
        pickCountry(Screens.waitFor(activity, LoginFragment.class), "Latvia");
        Screens.click(activity, R.id.loginButton);
        return Screens.waitFor(activity, EmailLoginFragment.class);
    }

    /** Login screen → a country outside Estonia → register → both limited-usage consents → the sign-up form. */
    private static void openRegisterForm(MainActivity activity) {
        LoginFragment login = Screens.waitFor(activity, LoginFragment.class);
        pickCountry(login, "Latvia");
        Screens.click(activity, R.id.registerButton);
        // Both consent boxes are ticked directly on their CheckBox views instead of by tapping;
        // acceptButton then leads on to the form.
        LimitedUsageConsentsFragment consents = Screens.waitFor(activity, LimitedUsageConsentsFragment.class);
        ((CheckBox) consents.requireView().findViewById(R.id.generalConsentCheckBox)).setChecked(true);
        ((CheckBox) consents.requireView().findViewById(R.id.employeeConsentCheckBox)).setChecked(true);
        Screens.click(activity, R.id.acceptButton);
        Screens.waitFor(activity, RegisterFragment.class);
    }

    /** Picks the country in the login screen's country list, as a user does, and waits for the buttons to follow. */
    private static void pickCountry(LoginFragment login, String name) {
        // The spinner's adapter is searched by country name rather than by a fixed position, so a
        // reordered list still works.
        AppCompatSpinner countries = login.requireView().findViewById(R.id.countries);
        SpinnerAdapter adapter = countries.getAdapter();
        // Every adapter item is cast to Country. The loop does not stop at a match, so with
        // duplicate names the last one is selected. With no match nothing changes, and the wait
        // below succeeds only if the login button was already showing.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((Country) adapter.getItem(i)).getName())) {
                countries.setSelection(i);
            }
        }
        // A visible e-mail login button is the sign that the selection took effect. This holds for
        // countries outside Estonia; picking Estonia would not satisfy it.
        Screens.waitUntil(() -> login.requireView().findViewById(R.id.loginButton).getVisibility() == View.VISIBLE);
    }
}
