/*
 * Checks the dashboard shown after logging in against a freshly reset backend. It covers each
 * tile's price, the employer-paid labels and the session balance. It then checks that tapping the
 * scheduled tile opens the category step, listing the categories the backend serves.
 */
package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import ee.valmero.ui.booking.scheduled.BookingStepSelectCategoryFragment;

/** The services dashboard after login, from the stand-in's on-demand settings and Mari's wallet. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void dashboardShowsPricesAndEmployerPaysAndScheduledTileListsCategories() {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View screen = Screens.waitFor(activity, ServicesFragment.class).requireView();

        // The costs are filled in after the screen appears, so this waits for the last tile's cost
        // before any field is read.
        Screens.waitUntil(() -> !text(screen, R.id.service4Cost).isEmpty());
        assertEquals("25 € / 15 min", text(screen, R.id.service1Cost));
        assertEquals("15 €", text(screen, R.id.service2Cost));
        assertEquals("10 € / 10 min", text(screen, R.id.service4Cost));
        assertEquals("Paid by your employer", text(screen, R.id.service1EmployerLabel));
        assertEquals("Paid by your employer", text(screen, R.id.service3EmployerLabel));
        assertEquals("7", text(screen, R.id.sessionsBalanceText));

        // tapUntil returns the category step once it shows. The category list fills on its own
        // afterwards, so one category is awaited before the other is asserted.
        View categories = Screens.tapUntil(activity, R.id.service3, BookingStepSelectCategoryFragment.class).requireView();
        Screens.waitUntil(() -> Screens.texts(categories).contains("General practitioner"));
        assertTrue(Screens.texts(categories).toString(), Screens.texts(categories).contains("Dermatologist"));
    }

    /**
     * Reads a TextView's text by id. An id absent from the screen ends in a NullPointerException,
     * and an id naming another view type ends in a ClassCastException.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
