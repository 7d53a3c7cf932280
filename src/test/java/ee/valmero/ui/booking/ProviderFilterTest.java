package ee.valmero.ui.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import ee.valmero.ui.MainActivity;
import ee.valmero.ui.Screens;
import ee.valmero.ui.booking.scheduled.BookingStepFilterServiceProviderFragment;
import ee.valmero.ui.booking.scheduled.BookingStepSelectCategoryFragment;
import ee.valmero.ui.booking.scheduled.BookingStepSelectServiceProviderFragment;

/** The provider list's filter screen: a location entered there narrows the list the backend returns. */
@RunWith(RobolectricTestRunner.class)
public class ProviderFilterTest {

    @Test
    public void locationFilterNarrowsThePsychologyProviders() {
        Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        Screens.click(activity, R.id.service3);
        View categories = Screens.waitFor(activity, BookingStepSelectCategoryFragment.class).requireView();
        BookingPaymentTest.waitRow(categories, R.id.categories, "Psychology").findViewById(R.id.nextButton).performClick();
        View providers = Screens.waitFor(activity, BookingStepSelectServiceProviderFragment.class).requireView();
        BookingPaymentTest.waitRow(providers, R.id.serviceProviders, "P20002");
        assertEquals(2, ((RecyclerView) providers.findViewById(R.id.serviceProviders)).getAdapter().getItemCount());

        Screens.click(activity, R.id.filterButton);
        Screens.waitFor(activity, BookingStepFilterServiceProviderFragment.class);
        Screens.type(activity, R.id.locationInput, "Tartu");
        Screens.click(activity, R.id.applyButton);

        View filtered = Screens.waitFor(activity, BookingStepSelectServiceProviderFragment.class).requireView();
        RecyclerView list = filtered.findViewById(R.id.serviceProviders);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("Licence number: P20002"));
    }
}
