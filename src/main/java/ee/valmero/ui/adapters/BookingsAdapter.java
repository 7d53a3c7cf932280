/*
 * Shows bookings as rows of a RecyclerView list and opens a booking's details when a row is
 * tapped. onCreateViewHolder inflates a row and caches its child views in a BookingViewHolder.
 * onBindViewHolder then fills that holder from the Booking at the position. A booking flagged as a
 * load item is drawn as a bare loading row; any other booking gets its date, name, code,
 * description and optional extras. The list is held by reference and exposed through getDataSet,
 * and the date formatter and the navigation view both come from the owning BookingListFragment.
 */
package ee.valmero.ui.adapters;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.Prescription;
import ee.valmero.model.enums.BookingStatus;
import ee.valmero.ui.BookingListFragment;
import ee.valmero.utils.BusinessUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BookingsAdapter
        extends ScrollLockRecyclerViewAdapter<BookingsAdapter.BookingViewHolder>
        implements PagedAdapter<Booking> {

    private BookingListFragment parentFragment;
    private List<Booking> bookingDataSet;
    private SimpleDateFormat dateFormatter;
    /**
     * Checked against 2 on each bind; only that value makes the status view visible and fills it
     * with the booking status.
     */
    private long activeTab;
    @Override
    public List<Booking> getDataSet() {
        return bookingDataSet;
    }

    /**
     * The date formatter is fetched from the fragment once here and reused for every row.
     */
    public BookingsAdapter(BookingListFragment parentFragment, List<Booking> bookingDataSet, long activeTab) {
        this.parentFragment = parentFragment;
        this.bookingDataSet = bookingDataSet;
        this.dateFormatter = parentFragment.getDateFormatter();
        this.activeTab = activeTab;
    }

    @NonNull
    @Override
    public BookingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                                                                     .inflate(R.layout.list_item_booking, parent, false);

        TextView bookingDateTime = layout.findViewById(R.id.bookingDateTime);
        TextView userName = layout.findViewById(R.id.userName);
        TextView status = layout.findViewById(R.id.status);
        TextView userId = layout.findViewById(R.id.userId);
        TextView description = layout.findViewById(R.id.description);
        TextView careTakenInfo = layout.findViewById(R.id.careTakenInfo);
        ImageView userStatus = layout.findViewById(R.id.userStatus);
        TextView symptomCheckLink = layout.findViewById(R.id.symptomCheckLink);
        View loadingItem = layout.findViewById(R.id.loadingItem);
        View descriptionLabel = layout.findViewById(R.id.descriptionLabel);
        View separator = layout.findViewById(R.id.separator);
        View viewAction = layout.findViewById(R.id.viewAction);

        return new BookingViewHolder(layout, bookingDateTime, userName, status, userId, description, careTakenInfo, userStatus, symptomCheckLink, loadingItem, descriptionLabel, separator, viewAction);
    }

    @Override
    public void onBindViewHolder(@NonNull BookingViewHolder holder, int position) {
        // The Booking is captured here and used by the click listener below, so a tap always opens
        // the booking that was bound last.
        Booking booking = bookingDataSet.get(position);
        final View container = holder.container;

        // A load item is only a loading placeholder: every content view is hidden and binding
        // stops before listeners or text are set.
        if (booking.isLoadItem()) {
            holder.loadingItem.setVisibility(View.VISIBLE);
            holder.bookingDateTime.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
            holder.userStatus.setVisibility(View.GONE);
            holder.userName.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            holder.careTakenInfo.setVisibility(View.GONE);
            holder.symptomCheckLink.setVisibility(View.GONE);
            holder.userId.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
            holder.descriptionLabel.setVisibility(View.GONE);
            holder.viewAction.setVisibility(View.GONE);

            return;
        } else {
            holder.loadingItem.setVisibility(View.GONE);
            holder.bookingDateTime.setVisibility(View.VISIBLE);
            holder.description.setVisibility(View.VISIBLE);
            // Kept hidden by default and only shown further down when a presence icon is found for
            // the user.
            holder.userStatus.setVisibility(View.GONE);
            holder.userId.setVisibility(View.VISIBLE);
            holder.userName.setVisibility(View.VISIBLE);

            if (this.activeTab == 2L) {
                holder.status.setVisibility(View.VISIBLE);
            }

            holder.separator.setVisibility(View.VISIBLE);
            holder.descriptionLabel.setVisibility(View.VISIBLE);
            holder.viewAction.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind and sends the booking id under "bookingId" to the
        // details screen.
        container.setOnClickListener((View view) -> {
            Bundle bundle = new Bundle();
            bundle.putLong("bookingId", booking.getId());

            NavController navigationController = Navigation.findNavController(parentFragment.requireView());
            navigationController.navigate(R.id.action_bookingListFragment_to_bookingDetailsFragment, bundle);
        });

        String date = dateFormatter.format(booking.getScheduledStart());
        holder.bookingDateTime.setText(date);

        // A confirmed booking whose start is already past the current time is drawn in red.
        // Other rows get the layout's original colour back, so a recycled holder does not keep red text.
        if (booking.getStatus() == BookingStatus.CONFIRMED && (booking.getScheduledStart().before(new Date()))) {
            holder.bookingDateTime.setTextColor(ContextCompat.getColor(parentFragment.requireContext(), R.color.red));
        } else {
            holder.bookingDateTime.setTextColor(holder.defaultDateColors);
        }

        // Name, code, status and presence are filled only when the booking has a user with a first
        // name; otherwise the name and code are cleared.
        if (booking.getUser() != null && booking.getUser().getFirstname() != null) {
            holder.userName.setText(String.format("%s %s", booking.getUser().getFirstname(), booking.getUser().getLastname()));
            holder.userId.setText(getUserCode(booking));

            if (this.activeTab == 2L) {
                holder.status.setText(getStatus(booking));
            }

            // The helper returns -1 when it has no presence icon for this booking, and then the
            // icon view stays hidden.
            @DrawableRes int patientUserPresence = BusinessUtil.getPatientUserPresence(booking);

            if (patientUserPresence != -1) {
                holder.userStatus.setImageDrawable(parentFragment.requireActivity().getDrawable(patientUserPresence));
                holder.userStatus.setVisibility(View.VISIBLE);
            } else {
                holder.userStatus.setVisibility(View.GONE);
            }

        } else {
            // Cleared so a recycled holder does not show the name and code of a booking it was
            // bound to before.
            holder.userName.setText("");
            holder.userId.setText("");
        }

        holder.description.setText(getDescription(booking));
        holder.description.setVisibility(View.VISIBLE);

        // Care-taken info is shown as "name, personal code" and only when a personal code exists;
        // otherwise the view is hidden.
        if (booking.getCareTakenInfo() != null && booking.getCareTakenInfo().getPersonalCode() != null) {
            holder.careTakenInfo.setText(String.format("%s, %s", booking.getCareTakenInfo().getName(), booking.getCareTakenInfo().getPersonalCode()));
            holder.careTakenInfo.setVisibility(View.VISIBLE);
        } else {
            holder.careTakenInfo.setVisibility(View.GONE);
        }

        // The symptom-check link is shown only when the booking has an interview with a local id.
        if (booking.getInterview() != null && booking.getInterview().getLocalId() != null) {
            holder.symptomCheckLink.setVisibility(View.VISIBLE);
        } else {
            holder.symptomCheckLink.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the row description. Bookings with a prescription request describe the prescription or
     * the requested drug; other bookings use their comment. Any case with nothing to show falls
     * back to getEmptyTranslation.
     */
    private String getDescription(Booking booking) {
        if (booking.getBookingInstantRequest() != null
                    && booking.getBookingInstantRequest().getPrescriptionRequest() != null) {
            BookingInstantRequest bookingInstantRequest = booking.getBookingInstantRequest();
            Prescription prescription = bookingInstantRequest.getPrescriptionRequest().getPrescription();

            // The prescription is already done. Show the obtained prescription info.
            if (prescription != null) {
                // Builds from the prescription number. For example, number "N1", drug "D", amount
                // "10" and ingredient "I" give "N1, D 10, I". The amount is added only after a
                // drug name, but the ingredient is added even when there is no drug name.
                String description = prescription.getPrescriptionNumber();

                if (prescription.getDrugName() != null) {
                    description += ", " + prescription.getDrugName();

                    if (prescription.getAmount() != null) {
                        description += " " + prescription.getAmount();
                    }
                }

                if (prescription.getIngredientName() != null) {
                    description += ", " + prescription.getIngredientName();
                }

                return description;
            } else if (bookingInstantRequest.getPrescriptionRequest().getDrug() != null) {
                // the prescription isn't yet done, therefore, show only the requested drug, if available
                return bookingInstantRequest.getPrescriptionRequest().getDrug().getName()
                               + " "
                               + bookingInstantRequest.getPrescriptionRequest().getDrug().getAmount();
            } else if (bookingInstantRequest.getPrescriptionRequest().getDrugIngredient() != null) {
                // if a drug wasn't requested, show the ingredient instead
                return bookingInstantRequest.getPrescriptionRequest().getDrugIngredient().getName();
            }

            // Reached when the request has no prescription, no drug and no ingredient.
            return getEmptyTranslation();
        } else {
            // Without a prescription request, a non-empty comment is used; null or "" falls back
            // to the empty-content string.
            if (booking.getComment() != null && !booking.getComment().isEmpty()) {
                return booking.getComment();
            } else {
                return getEmptyTranslation();
            }
        }
    }

    /**
     * Returns "" when the fragment has no context, which avoids reading a resource while it is
     * detached.
     */
    private String getEmptyTranslation() {
        if (parentFragment.getContext() != null) {
            return parentFragment.getContext().getString(R.string.empty_content);
        }

        return "";
    }

    /**
     * Called only after onBindViewHolder has checked that the user is non-null; the personal code
     * is used when present, otherwise the user code.
     */
    private String getUserCode(Booking booking) {
        if (booking.getUser().getPersonalCode() != null) {
            return booking.getUser().getPersonalCode();
        } else {
            return booking.getUser().getUserCode();
        }
    }

    /**
     * Returns null for a missing status, and the status view then shows empty text.
     */
    private String getStatus(Booking booking) {
        if (booking.getStatus() != null) {
            return booking.getStatus().toString();
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return bookingDataSet.size();
    }

    /**
     * Both scroll hooks return false without doing anything else.
     */
    @Override
    public boolean scrollToBottom() {
        return false;
    }

    @Override
    public boolean scrollToTop() {
        return false;
    }

    /**
     * Caches the row's child views so that binding does not call findViewById again.
     */
    static class BookingViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView bookingDateTime;
        TextView userName;
        TextView status;
        TextView userId;
        TextView description;
        TextView careTakenInfo;
        ImageView userStatus;
        TextView symptomCheckLink;
        View loadingItem;
        View descriptionLabel;
        View separator;
        View viewAction;
        ColorStateList defaultDateColors;

        BookingViewHolder(
                LinearLayout container,
                TextView bookingDateTime,
                TextView userName,
                TextView status,
                TextView userId,
                TextView description,
                TextView careTakenInfo,
                ImageView userStatus,
                TextView symptomCheckLink,
                View loadingItem,
                View descriptionLabel,
                View separator,
                View viewAction) {
            super(container);

            this.container = container;
            this.bookingDateTime = bookingDateTime;
            this.userName = userName;
            this.status = status;
            this.userId = userId;
            this.description = description;
            this.careTakenInfo = careTakenInfo;
            this.userStatus = userStatus;
            this.symptomCheckLink = symptomCheckLink;
            this.loadingItem = loadingItem;
            this.descriptionLabel = descriptionLabel;
            this.separator = separator;
            this.viewAction = viewAction;
            // Read before any bind changes the colour, so these are the layout's own date colours
            // that onBindViewHolder restores.
            this.defaultDateColors = bookingDateTime.getTextColors();
        }
    }
}
