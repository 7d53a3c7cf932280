package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import ee.valmero.model.Country;
import standin.backend.BackendStandIn;

import java.util.ArrayList;
import java.util.List;

/** The service provider's side of bookings, from the app's start through its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProviderBookingsTest {

    /** Seeded provider Eva Ehala (psychologist, service 2002); Peeter Paju's booking 4003 with her is paid. */
    private static final String EVA = "dr.ehala@example.com";

    @Test
    public void paidBookingOpensFromTheListAndIsConfirmed() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = loggedInAsProvider(EVA);
        View details = openBooking(activity, 1, "Peeter Paju");
        assertTrue(Screens.texts(details).contains("Stress at work."));

        details.findViewById(R.id.acceptButton).performClick();
        Screens.waitUntil(() -> "CONFIRMED".equals(status(backend, 4003)) && details.findViewById(R.id.bookingContent).isShown());
        assertEquals(View.GONE, details.findViewById(R.id.acceptButton).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app and logs in by e-mail (Latvia: e-mail login) as a provider, up to their instant requests. */
    static MainActivity loggedInAsProvider(String email) {
        MainActivity activity = Screens.launch();
        LoginFragment login = Screens.waitFor(activity, LoginFragment.class);
        AppCompatSpinner countries = login.requireView().findViewById(R.id.countries);
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if ("Latvia".equals(((Country) countries.getAdapter().getItem(i)).getName())) {
                countries.setSelection(i);
            }
        }
        Screens.waitUntil(() -> login.requireView().findViewById(R.id.loginButton).getVisibility() == View.VISIBLE);
        Screens.click(activity, R.id.loginButton);
        Screens.waitFor(activity, EmailLoginFragment.class);
        Screens.type(activity, R.id.emailText, email);
        Screens.type(activity, R.id.passwordText, "Test1234!");
        Screens.click(activity, R.id.emailButton);
        Screens.waitFor(activity, BookingInstantRequestListFragment.class);
        return activity;
    }

    /** From the bookings tab: the list tab (0 confirmed, 1 paid, 2 history), the row showing that patient, its details. */
    private static View openBooking(MainActivity activity, int tab, String patient) {
        activity.findViewById(R.id.bookingListFragment).performClick();
        View list = Screens.waitFor(activity, BookingListFragment.class).requireView();
        ((ViewGroup) list.findViewById(R.id.bookingTabs)).getChildAt(tab).performClick();
        rowWith(list, R.id.bookings, patient).performClick();
        View details = Screens.waitFor(activity, BookingDetailsFragment.class).requireView();
        Screens.waitUntil(() -> details.findViewById(R.id.bookingContent).isShown());
        return details;
    }

    /** Waits until a row of the screen's list shows that text, and returns the row. */
    static View rowWith(View screen, int listId, String text) {
        View[] found = new View[1];
        Screens.waitUntil(() -> {
            for (View r : rows(screen, listId)) {
                if (Screens.texts(r).contains(text)) {
                    found[0] = r;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static List<View> rows(View screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        List<View> out = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    private static String status(BackendStandIn backend, long bookingId) {
        return backend.bookings().stream().filter(b -> b.path("id").asLong() == bookingId)
                .map(b -> b.path("status").asText()).findFirst().orElse(null);
    }
}
