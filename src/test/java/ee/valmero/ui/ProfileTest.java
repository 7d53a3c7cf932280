package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import standin.backend.BackendStandIn;

/** The profile jobs, each from the app's start through its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static final String MARI = "mari.maasikas@example.com";

    @Test
    public void profileTabShowsMariOpensLegalInfoAndSavesAnEditedName() {
        // The reset comes before the launch so the name asserted later and the saved last name
        // start from seed data, not from an earlier test's edit.
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        ProfileFragment profile = openProfile(activity);
        assertTrue(Screens.texts(profile.requireView()).toString(),
                Screens.texts(profile.requireView()).contains("Mari Maasikas"));

        Screens.click(activity, R.id.legalButton);
        LegalInfoFragment legal = Screens.waitFor(activity, LegalInfoFragment.class);
        String shown = Screens.texts(legal.requireView()).toString();
        assertTrue(shown, shown.contains("terms of service") && shown.contains("privacy policy"));

        // Back from the legal screen must return to the profile before the edit button can be
        // clicked, hence the wait on ProfileFragment.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Screens.waitFor(activity, ProfileFragment.class);
        Screens.click(activity, R.id.profileEditButton);
        Screens.waitFor(activity, ProfileEditFragment.class);
        Screens.type(activity, R.id.lastNameEditText, "Mustikas");
        Screens.click(activity, R.id.updateButton);
        Screens.waitUntil(() -> backend.requests().contains("POST /rest/user/updateUser"));
        assertEquals("Mustikas", backend.userByEmail(MARI).get("lastname").asText());
    }

    /**
     * Taps the bottom navigation item for the profile and returns the profile fragment only once
     * it is resumed.
     */
    private static ProfileFragment openProfile(MainActivity activity) {
        activity.findViewById(R.id.profileFragment).performClick();
        return Screens.waitFor(activity, ProfileFragment.class);
    }
}
