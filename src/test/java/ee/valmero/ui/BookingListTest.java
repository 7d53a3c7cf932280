package ee.valmero.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ee.valmero.R;
import ee.valmero.ui.components.CancelBookingDialogFragment;
import standin.backend.BackendStandIn;

/** The patient's booking list, from the app's start through its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookingListTest {

    @Test
    public void upcomingBookingOpensWithItsProviderIsCancelledThroughTheDialogAndShowsInHistory() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        View row = PatientBookingsTest.expandedRow(activity, 0, "Eva Ehala, P20002");
        View screen = Screens.waitFor(activity, BookingListFragment.class).requireView();
        Screens.waitUntil(() -> row.findViewById(R.id.cancelButton).isShown());

        row.findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CancelBookingDialogFragment.DIALOG_ID);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Screens.waitUntil(() -> backend.bookings().stream()
                .anyMatch(b -> b.path("id").asLong() == 4002 && "DECLINED".equals(b.path("status").asText())));
        Screens.waitUntil(() -> rows(screen).stream().noneMatch(r -> Screens.texts(r).contains("Eva Ehala, P20002")));

        ((ViewGroup) screen.findViewById(R.id.bookingTabs)).getChildAt(2).performClick();
        rowWith(screen, "Kristjan Kask, D10001");
        rowWith(screen, "Eva Ehala, P20002");
    }

    /** Waits until a row of the screen's list shows that text, and returns the row. */
    private static View rowWith(View screen, String text) {
        View[] found = new View[1];
        Screens.waitUntil(() -> {
            for (View r : rows(screen)) {
                if (Screens.texts(r).contains(text)) {
                    found[0] = r;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static java.util.List<View> rows(View screen) {
        RecyclerView list = screen.findViewById(R.id.bookings);
        java.util.List<View> out = new java.util.ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }
}
