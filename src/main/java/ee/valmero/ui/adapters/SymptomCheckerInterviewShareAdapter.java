/*
 * Binds a list of Booking objects into rows that show the appointment start, the provider's name
 * and the share state of one interview, identified by its local id. Each bind compares the local
 * id of the interview a booking already carries with interviewId. The result picks one of three
 * states and wires at most one of two buttons. The buttons only pass the booking to share or
 * removeShare on the InterviewShareFragment; the adapter never changes bookingDataSet itself. The
 * date formatter is taken from the fragment once, at construction.
 */
package ee.valmero.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.model.User;
import ee.valmero.ui.InterviewShareFragment;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Active bookings a symptom checker interview can be shared with. A booking that already holds this
 * interview offers to stop sharing, a booking that holds another interview cannot take it, and any
 * other booking offers to share. The share calls run in the fragment, which reloads the list.
 */
public class SymptomCheckerInterviewShareAdapter extends RecyclerView.Adapter<SymptomCheckerInterviewShareAdapter.BookingShareViewHolder> {

    static class BookingShareViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView bookingDateTime;
        TextView userName;
        TextView shareStatus;
        TextView shareButton;
        TextView removeShareButton;

        BookingShareViewHolder(LinearLayout container, TextView bookingDateTime, TextView userName, TextView shareStatus,
                               TextView shareButton, TextView removeShareButton) {
            super(container);
            this.container = container;
            this.bookingDateTime = bookingDateTime;
            this.userName = userName;
            this.shareStatus = shareStatus;
            this.shareButton = shareButton;
            this.removeShareButton = removeShareButton;
        }
    }

    private final InterviewShareFragment parentFragment;
    private final List<Booking> bookingDataSet;
    /**
     * Comparing this id with each booking's interview local id decides the row state. If it is
     * null, no booking can match, so every booking that carries an interview shows as disabled.
     */
    private final Long interviewId;
    /**
     * Obtained once from the fragment, so the same formatter instance is used for every row this
     * adapter binds.
     */
    private final SimpleDateFormat dateFormatter;

    public SymptomCheckerInterviewShareAdapter(InterviewShareFragment parentFragment, List<Booking> bookingDataSet, Long interviewId) {
        this.parentFragment = parentFragment;
        this.bookingDataSet = bookingDataSet;
        this.interviewId = interviewId;
        this.dateFormatter = parentFragment.getDateFormatter();
    }

    @Override
    public BookingShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_symptom_checker_interview_share, parent, false);
        TextView bookingDateTime = layout.findViewById(R.id.bookingDateTime);
        TextView userName = layout.findViewById(R.id.userName);
        TextView shareStatus = layout.findViewById(R.id.shareStatus);
        TextView shareButton = layout.findViewById(R.id.shareButton);
        TextView removeShareButton = layout.findViewById(R.id.removeShareButton);

        return new BookingShareViewHolder(layout, bookingDateTime, userName, shareStatus, shareButton, removeShareButton);
    }

    @Override
    public void onBindViewHolder(BookingShareViewHolder holder, int position) {
        final Booking booking = bookingDataSet.get(position);

        // A booking without a start time gets an empty string, which clears any date left in a
        // recycled holder.
        holder.bookingDateTime.setText(booking.getScheduledStart() != null ? dateFormatter.format(booking.getScheduledStart()) : "");

        User serviceProvider = booking.getService() != null ? booking.getService().getUser() : null;
        // The name is set only when a first name exists. The empty string in the else branch
        // clears text left over from a recycled row.
        if (serviceProvider != null && serviceProvider.getFirstname() != null) {
            holder.userName.setText(String.format("%s %s", serviceProvider.getFirstname(), serviceProvider.getLastname()));
        } else {
            holder.userName.setText("");
        }

        // Holders are recycled, so both buttons are reset before one is shown.
        holder.shareButton.setVisibility(View.GONE);
        holder.shareButton.setOnClickListener(null);
        holder.removeShareButton.setVisibility(View.GONE);
        holder.removeShareButton.setOnClickListener(null);

        // This is null when the booking carries no interview or its interview has no local id, and
        // both cases count as free to share.
        final Long sharedInterviewId = booking.getInterview() != null ? booking.getInterview().getLocalId() : null;
        if (sharedInterviewId != null && sharedInterviewId.equals(interviewId)) {
            holder.shareStatus.setText(R.string.symptom_checker_sharing_exists);
            holder.removeShareButton.setVisibility(View.VISIBLE);
            // The lambda captures this bind's booking, and the listener is replaced on every bind,
            // so a recycled row never acts on its previous booking.
            holder.removeShareButton.setOnClickListener(v -> parentFragment.removeShare(booking));
        } else if (sharedInterviewId != null) {
            // A booking carries one symptom check, and this one already has another.
            holder.shareStatus.setText(R.string.symptom_checker_sharing_disabled);
        } else {
            // Share is offered only in this branch, when the booking holds no interview with a
            // local id.
            holder.shareStatus.setText(R.string.symptom_checker_sharing_possible);
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setOnClickListener(v -> parentFragment.share(booking));
        }
    }

    @Override
    public int getItemCount() {
        return bookingDataSet.size();
    }
}
