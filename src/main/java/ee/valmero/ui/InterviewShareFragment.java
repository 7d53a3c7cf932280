/*
 * Lists the user's active bookings so that one symptom checker interview, identified by the
 * argument ID, can be shared with a booking or unshared from it. onCreateView starts loadBookings,
 * which fetches active bookings through the booking controller. It then either builds
 * SymptomCheckerInterviewShareAdapter with the bookings and the interview ID, or shows the empty
 * state. The adapter calls back into share and removeShare, which hide the list, run the request
 * through the symptom checker controller and, on success, call loadBookings again. The loading and
 * action subscriptions are kept in separate fields, and onDestroy disposes each one that is still
 * active.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.model.symptom.checker.BookingSharedInterview;
import ee.valmero.ui.adapters.SymptomCheckerInterviewShareAdapter;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

/**
 * Share symptom checker interview fragment.
 */
public class InterviewShareFragment extends AbstractBaseFragment
{
    private final static String TAG = "InterviewShareFragment";

    /**
     * Bundle key written by newInstance and read in onCreate.
     */
    public static final String ARG_INTERVIEW_ID = "interviewId";

    private View progressBar;
    private ImageView emptyImage;
    private TextView emptyText;
    private RecyclerView bookings;
    private Long interviewId;

    /**
     * Holds the most recent bookings fetch. Each loadBookings call overwrites it, including the
     * reloads after a share or unshare.
     */
    private DisposableObserver<?> subscription;
    /**
     * Holds the most recent share or unshare request. Each new action overwrites the previous
     * reference.
     */
    private DisposableObserver<?> actionSubscription;

    /**
     * @param interviewId Symptom checker interview ID
     * @return A new instance of fragment InterviewShareFragment.
     */
    public static InterviewShareFragment newInstance(final Long interviewId)
    {
        final InterviewShareFragment fragment = new InterviewShareFragment();
        final Bundle args = new Bundle();
        // The ID must be non-null, because putLong unboxes it into a primitive long.
        args.putLong(ARG_INTERVIEW_ID, interviewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // getLong yields 0 when arguments exist but lack this key.
            interviewId = getArguments().getLong(ARG_INTERVIEW_ID);
        }
    }

    @Override
    public void onDestroy()
    {
        // Both requests are checked separately, because either one may never have started or may
        // already have finished.
        if (subscription != null && !subscription.isDisposed())
        {
            subscription.dispose();
        }

        if (actionSubscription != null && !actionSubscription.isDisposed())
        {
            actionSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_interview_sharing, container, false);
        progressBar = view.findViewById(R.id.progress);
        emptyImage = view.findViewById(R.id.noContentImage);
        emptyText = view.findViewById(R.id.noContentText);
        bookings = view.findViewById(R.id.bookings);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        bookings.setLayoutManager(layoutManager);

        bindBackButton(view);
        // Loading starts as soon as the views are bound, so the progress view covers the list from
        // the first frame.
        loadBookings();

        return view;
    }

    private void loadBookings()
    {
        // The list is hidden and the progress view shown on both the first load and every reload
        // after an action.
        bookings.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        subscription =
            getBookingController().getActiveBookings(false, null)
                .subscribeWith(new DisposeOnCompleteObserver<List<Booking>>()
                {
                    @Override
                    public void onNext(final List<Booking> bookingList)
                    {
                        // A null or empty list goes to the empty state, just as an error does.
                        if (bookingList != null && !bookingList.isEmpty())
                        {
                            // The adapter gets this fragment so that its rows can call share and
                            // removeShare, together with the interview ID those calls act on.
                            final SymptomCheckerInterviewShareAdapter adapter =
                                new SymptomCheckerInterviewShareAdapter(InterviewShareFragment.this,
                                bookingList, interviewId);
                            bookings.setAdapter(adapter);
                            bookings.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                        else
                        {
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onError(final Throwable e)
                    {
                        super.onError(e);
                        Log.e(TAG, "Failed loading active bookings", e);
                        // After the failure is logged, the empty state replaces the list.
                        showEmptyView();
                    }
                });
    }

    /**
     * Hides the progress view and the list, then shows the no-content image and text. Success in
     * loadBookings does not hide these two views again.
     */
    private void showEmptyView()
    {
        progressBar.setVisibility(View.GONE);
        bookings.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the adapter. The list is hidden during the request and shown again by the reload
     * that follows success, or directly on failure.
     */
    public void share(final Booking booking)
    {
        bookings.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        actionSubscription =
            getSymptomCheckerController().shareInterview(interviewId, booking)
                .subscribeWith(new DisposeOnCompleteObserver<BookingSharedInterview>()
                {
                    @Override
                    public void onNext(final BookingSharedInterview bookingShare)
                    {
                        // Success triggers a full reload, so the adapter is rebuilt from a fresh
                        // bookings fetch rather than updated in place. That reload also hides the
                        // progress view.
                        loadBookings();
                    }

                    @Override
                    public void onError(final Throwable e)
                    {
                        super.onError(e);
                        Log.e(TAG, "Failed sharing interview", e);
                        // On failure the existing list and adapter are shown again unchanged.
                        bookings.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Mirrors share but calls removeSharedInterview. It uses the same hide, request and
     * reload-on-success sequence, and shares the actionSubscription field.
     */
    public void removeShare(final Booking booking)
    {
        bookings.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        actionSubscription =
            getSymptomCheckerController().removeSharedInterview(interviewId, booking)
                .subscribeWith(new DisposeOnCompleteObserver<BookingSharedInterview>()
                {
                    @Override
                    public void onNext(final BookingSharedInterview bookingShare)
                    {
                        loadBookings();
                    }

                    @Override
                    public void onError(final Throwable e)
                    {
                        super.onError(e);
                        Log.e(TAG, "Failed removing shared interview", e);
                        bookings.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

}
