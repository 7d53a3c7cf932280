/*
 * Binds a RecyclerView list of instant booking requests, each row showing type, time,
 * communication method, languages, description and a live countdown. Every row gets a
 * CountDownTimer that runs until 240 seconds after the request's modified time and then disables
 * the accept button. The timer lives on the view holder and is cancelled whenever the holder is
 * rebound. Tapping accept marks the request as processing and calls the parent fragment's booking
 * controller. It then navigates to an accepted or unavailable screen depending on whether the call
 * succeeds. Strings, colours, the date format and navigation all come from the parent fragment.
 */
package ee.valmero.ui.adapters;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.lang.Boolean.TRUE;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.Prescription;
import ee.valmero.model.enums.BookingInstantRequestType;
import ee.valmero.ui.BookingInstantRequestListFragment;
import ee.valmero.utils.DisposeOnCompleteObserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookingInstantRequestsAdapter extends RecyclerView.Adapter<BookingInstantRequestsAdapter.BookingInstantRequestViewHolder> {

    /**
     * Supplies strings, colours, the date formatter, the booking controller and the root view used
     * for navigation.
     */
    private BookingInstantRequestListFragment parentFragment;
    /**
     * Backing list read by position. The adapter keeps the reference, so changes to the list are
     * seen on the next bind.
     */
    private List<BookingInstantRequest> bookingInstantRequestDataSet;
    private SimpleDateFormat dateFormatter;

    public BookingInstantRequestsAdapter(BookingInstantRequestListFragment parentFragment, List<BookingInstantRequest> bookingInstantRequestDataSet) {
        this.parentFragment = parentFragment;
        this.bookingInstantRequestDataSet = bookingInstantRequestDataSet;
        // Fetched once here and reused for every row's date.
        this.dateFormatter = this.parentFragment.getDateFormatter();
    }

    @Override
    public BookingInstantRequestsAdapter.BookingInstantRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root is cast to LinearLayout because the view holder's constructor takes that type,
        // so the layout's root must stay a LinearLayout.
        final LinearLayout viewGroup = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_booking_instant_request, parent, false);
        final TextView requestType = viewGroup.findViewById(R.id.requestType);
        final TextView countdownTimer = viewGroup.findViewById(R.id.countdownTimer);
        final TextView requestDateTime = viewGroup.findViewById(R.id.requestDateTime);
        final TextView communicationType = viewGroup.findViewById(R.id.communicationType);
        final TextView description = viewGroup.findViewById(R.id.description);
        final TextView symptomCheckAdded = viewGroup.findViewById(R.id.symptomCheckAdded);
        final View acceptButton = viewGroup.findViewById(R.id.acceptButton);

        final View langEst = viewGroup.findViewById(R.id.langEst);
        final View langEng = viewGroup.findViewById(R.id.langEng);
        final View langRus = viewGroup.findViewById(R.id.langRus);
        final View langFin = viewGroup.findViewById(R.id.langFin);
        final View langEsp = viewGroup.findViewById(R.id.langEsp);
        final View langFra = viewGroup.findViewById(R.id.langFra);
        final View langDeu = viewGroup.findViewById(R.id.langDeu);
        final View langDnk = viewGroup.findViewById(R.id.langDnk);
        final View langLtu = viewGroup.findViewById(R.id.langLtu);
        final View langLva = viewGroup.findViewById(R.id.langLva);
        final View langNor = viewGroup.findViewById(R.id.langNor);
        final View langPol = viewGroup.findViewById(R.id.langPol);
        final View langSwe = viewGroup.findViewById(R.id.langSwe);

        // All views are looked up once here and kept on the holder, so binding a row does not
        // repeat findViewById calls.
        return new BookingInstantRequestViewHolder(viewGroup, requestType, countdownTimer, requestDateTime, communicationType, description, acceptButton, langEst, langEng, langRus, langFin, langEsp, langFra, langDeu,
                langDnk, langLtu, langLva, langNor, langPol, langSwe, symptomCheckAdded);
    }

    @Override
    public void onBindViewHolder(final BookingInstantRequestViewHolder holder, int position) {
        final BookingInstantRequest request = this.bookingInstantRequestDataSet.get(position);

        // Holders are recycled, so a timer left from the previous row would keep writing its
        // countdown to this row and disabling its button. The old timer is cancelled first, and
        // the button is restored to its enabled accent style before the new row's state is
        // applied.
        if (holder.timer != null) {
            holder.timer.cancel();
        }
        holder.acceptButton.setEnabled(true);
        holder.acceptButton.setBackgroundColor(this.parentFragment.getResources().getColor(R.color.colorAccentDark));

        // The deadline is the modified time plus 240 seconds. Example: modified at 10:00:00 with
        // the clock at 10:01:30 leaves 150000 ms.
        Calendar timeToCompare = Calendar.getInstance();
        timeToCompare.setTime(request.getModified());
        timeToCompare.add(Calendar.SECOND, 240);

        long countdownTime = timeToCompare.getTimeInMillis() - (new Date().getTime());

        final String countDownText = parentFragment.getString(R.string.booking_instant_request_countdown);
        final int greyColor = this.parentFragment.getResources().getColor(R.color.grey);

        // Ticks every 500 ms. With 150000 ms left, the first tick shows 2 minutes and 30 seconds
        // through the countdown format string. When the deadline has already passed, the remaining
        // time is zero or negative and CountDownTimer.start calls onFinish straight away, so the
        // row opens already expired.
        holder.timer = new CountDownTimer(countdownTime, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops fractions. For example, 149600 ms gives 149 seconds,
                // which the modulo shows as 2 minutes and 29 seconds.
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                holder.countdownTimer.setText(String.format(countDownText, minutes % 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                holder.countdownTimer.setText(R.string.booking_instant_request_time_up);
                // On expiry the button is disabled, turned grey and loses its click listener.
                holder.acceptButton.setOnClickListener(null);
                holder.acceptButton.setEnabled(false);
                holder.acceptButton.setBackgroundColor(greyColor);
            }
        }.start();

        // The shown time is the modified time, which is the same base the countdown uses.
        holder.requestDateTime.setText(this.dateFormatter.format(request.getModified()));

        // A null type, or any type other than prescription request, is labelled as a consultation.
        if (request.getType() != null && request.getType() == BookingInstantRequestType.PRESCRIPTION_REQUEST) {
            holder.requestType.setText(getTranslation(R.string.booking_instant_request_type_prescription));
        } else {
            holder.requestType.setText(getTranslation(R.string.booking_instant_request_type_consultation));
        }

        // Prescription requests hide the communication line. Other rows fill it from
        // getCommunicationType.
        if (request.getType() != null && request.getType() == BookingInstantRequestType.PRESCRIPTION_REQUEST) {
            holder.communicationType.setVisibility(GONE);
        } else {
            holder.communicationType.setText(getCommunicationType(request));
            holder.communicationType.setVisibility(VISIBLE);
        }

        // The symptom-check badge needs an interview that has a local id. An interview without one
        // does not count.
        if (request.getInterview() != null && request.getInterview().getLocalId() != null) {
            holder.symptomCheckAdded.setVisibility(VISIBLE);
        } else {
            holder.symptomCheckAdded.setVisibility(GONE);
        }

        this.renderLanguages(holder, request);

        holder.description.setText(this.getDescription(request));

        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The processing flag blocks a second accept while the first call runs. It is set
                // before the call and survives rebinding because it lives on the request, not on
                // the holder.
                if (request.getProcessing() != null && request.getProcessing() == TRUE) {
                    return;
                }

                request.setProcessing(TRUE);
                holder.acceptButton.setEnabled(false);
                holder.acceptButton.setBackgroundColor(parentFragment.getResources().getColor(R.color.grey));

                // Both outcomes restore the button and then leave the list. Which screen follows
                // depends only on whether the controller call ends in an error.
                parentFragment.getBookingInstantRequestController().accept(request).subscribeWith(new DisposeOnCompleteObserver<BookingInstantRequest>() {
                    @Override
                    public void onNext(BookingInstantRequest request) {
                        holder.acceptButton.setEnabled(true);
                        holder.acceptButton.setBackgroundColor(parentFragment.getResources().getColor(R.color.colorAccentDark));
                        Navigation.findNavController(parentFragment.requireView()).navigate(R.id.action_bookingInstantRequestListFragment_to_bookingInstantRequestAcceptedFragment);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        holder.acceptButton.setEnabled(true);
                        holder.acceptButton.setBackgroundColor(parentFragment.getResources().getColor(R.color.colorAccentDark));
                        Navigation.findNavController(parentFragment.requireView()).navigate(R.id.action_bookingInstantRequestListFragment_to_bookingInstantRequestUnavailableFragment);
                    }
                });
            }
        });
    }

    /**
     * Returns empty text instead of failing when the fragment has no context, as happens once it
     * is detached.
     */
    private String getTranslation(int id) {
        if (this.parentFragment.getContext() != null) {
            return this.parentFragment.getContext().getString(id);
        } else {
            return "";
        }
    }

    /**
     * Prescription requests are described from the prescription first, then the drug, then the
     * drug ingredient. Other requests use the comment, and the empty-content string is used when
     * nothing applies.
     */
    private String getDescription(BookingInstantRequest request) {
        if (request.getType() != null && request.getType() == BookingInstantRequestType.PRESCRIPTION_REQUEST) {
            if (request.getPrescriptionRequest() == null) {
                return getTranslation(R.string.empty_content);
            }

            Prescription prescription = request.getPrescriptionRequest().getPrescription();

            if (prescription != null) {
                String description = "";
                if (prescription.getDrugName() != null) {
                    description += prescription.getDrugName();
                    if (prescription.getAmount() != null) {
                        description += " " + prescription.getAmount();
                    }
                }
                if (prescription.getIngredientName() != null) {
                    description += (!description.isEmpty() ? ", " : "") + prescription.getIngredientName();
                }
                return description;
            } else if (request.getPrescriptionRequest().getDrug() != null) {
                // Reached only when the request holds no prescription object.
                return request.getPrescriptionRequest().getDrug().getName() + " " +
                        request.getPrescriptionRequest().getDrug().getAmount();
            } else if (request.getPrescriptionRequest().getDrugIngredient() != null) {
                return request.getPrescriptionRequest().getDrugIngredient().getName();
            }

            return getTranslation(R.string.empty_content);
        }

        // An empty comment is treated the same as a missing one.
        if (request.getComment() != null && !request.getComment().isEmpty()) {
            return request.getComment();
        } else {
            return getTranslation(R.string.empty_content);
        }
    }

    private void renderLanguages(final BookingInstantRequestViewHolder holder, BookingInstantRequest request) {
        // The languages value is one string searched by substring, so order and separators do not
        // matter. A value holding EST and ENG shows those two flags and hides the rest.
        final String languages = request.getLanguages();

        // Null hides every flag. Without this, a recycled row would keep the previous row's flags.
        if (languages == null) {
            holder.langEst.setVisibility(GONE);
            holder.langEng.setVisibility(GONE);
            holder.langRus.setVisibility(GONE);
            holder.langFin.setVisibility(GONE);
            holder.langEsp.setVisibility(GONE);
            holder.langFra.setVisibility(GONE);
            holder.langDeu.setVisibility(GONE);
            holder.langDnk.setVisibility(GONE);
            holder.langLtu.setVisibility(GONE);
            holder.langLva.setVisibility(GONE);
            holder.langNor.setVisibility(GONE);
            holder.langPol.setVisibility(GONE);
            holder.langSwe.setVisibility(GONE);

            return;
        }

        if (languages.contains("EST")) {
            holder.langEst.setVisibility(VISIBLE);
        } else {
            holder.langEst.setVisibility(GONE);
        }

        if (languages.contains("ENG")) {
            holder.langEng.setVisibility(VISIBLE);
        } else {
            holder.langEng.setVisibility(GONE);
        }

        if (languages.contains("RUS")) {
            holder.langRus.setVisibility(VISIBLE);
        } else {
            holder.langRus.setVisibility(GONE);
        }

        if (languages.contains("FIN")) {
            holder.langFin.setVisibility(VISIBLE);
        } else {
            holder.langFin.setVisibility(GONE);
        }

        if (languages.contains("SWE")) {
            holder.langSwe.setVisibility(VISIBLE);
        } else {
            holder.langSwe.setVisibility(GONE);
        }

        if (languages.contains("NOR")) {
            holder.langNor.setVisibility(VISIBLE);
        } else {
            holder.langNor.setVisibility(GONE);
        }

        if (languages.contains("POL")) {
            holder.langPol.setVisibility(VISIBLE);
        } else {
            holder.langPol.setVisibility(GONE);
        }

        // From here on, each flag is shown for either of two codes.
        if (languages.contains("DEU") || languages.contains("GER")) {
            holder.langDeu.setVisibility(VISIBLE);
        } else {
            holder.langDeu.setVisibility(GONE);
        }

        if (languages.contains("DNK")) {
            holder.langDnk.setVisibility(VISIBLE);
        } else {
            holder.langDnk.setVisibility(GONE);
        }

        if (languages.contains("LTU") || languages.contains("LIT")) {
            holder.langLtu.setVisibility(VISIBLE);
        } else {
            holder.langLtu.setVisibility(GONE);
        }

        if (languages.contains("LVA") || languages.contains("LAT")) {
            holder.langLva.setVisibility(VISIBLE);
        } else {
            holder.langLva.setVisibility(GONE);
        }

        if (languages.contains("ESP") || languages.contains("SPA")) {
            holder.langEsp.setVisibility(VISIBLE);
        } else {
            holder.langEsp.setVisibility(GONE);
        }

        if (languages.contains("FRA") || languages.contains("FRE")) {
            holder.langFra.setVisibility(VISIBLE);
        } else {
            holder.langFra.setVisibility(GONE);
        }
    }

    /**
     * Maps the communication type to its label. VIDEO, and any value not listed, falls through to
     * the video-call text.
     */
    private String getCommunicationType(BookingInstantRequest request) {
        String textId = null;

        if (request.getCommunicationType() != null) {
            switch (request.getCommunicationType()) {
                case CHAT:
                    textId = this.parentFragment.getString(R.string.booking_communication_method_chat);
                    break;

                case AUDIO:
                    textId = this.parentFragment.getString(R.string.booking_communication_method_audio_call);
                    break;

                case PHONE:
                    textId = this.parentFragment.getString(R.string.booking_communication_method_phone_call);
                    break;

                case NONE:
                    textId = this.parentFragment.getString(R.string.booking_communication_method_none);
                    break;

                case VIDEO:
                default:
                    textId = this.parentFragment.getString(R.string.booking_communication_method_video_call);
                    break;
            }
        } else {
            // With no communication type set, the chat-only flag decides between chat and video,
            // and a null chat-only flag means video.
            if (request.getChatOnly() != null && request.getChatOnly()) {
                textId = this.parentFragment.getString(R.string.booking_communication_method_chat);
            } else {
                textId = this.parentFragment.getString(R.string.booking_communication_method_video_call);
            }
        }
        return textId;
    }


    @Override
    public int getItemCount() {
        // The row count follows the backing list's current size.
        return this.bookingInstantRequestDataSet.size();
    }

    /**
     * Holds the views looked up once in onCreateViewHolder, plus the row's current countdown
     * timer.
     */
    static class BookingInstantRequestViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView requestType;
        TextView countdownTimer;
        TextView requestDateTime;
        TextView communicationType;
        TextView description;
        View acceptButton;
        View langEst;
        View langEng;
        View langRus;
        View langFin;
        View langEsp;
        View langFra;
        View langDeu;
        View langDnk;
        View langLtu;
        View langLva;
        View langNor;
        View langPol;
        View langSwe;
        TextView symptomCheckAdded;

        /**
         * Set and cancelled only by the adapter. It is replaced on each bind after the old timer
         * is cancelled.
         */
        private CountDownTimer timer;

        BookingInstantRequestViewHolder(LinearLayout bookingInstantRequestGroup, TextView requestType, TextView countdownTimer, TextView requestDateTime, TextView communicationType, TextView description,
                                        View acceptButton,
                                        View langEst, View langEng, View langRus, View langFin, View langEsp, View langFra, View langDeu, View langDnk, View langLtu, View langLva, View langNor, View langPol, View langSwe,
                                        TextView symptomCheckAdded) {
            super(bookingInstantRequestGroup);
            this.container = bookingInstantRequestGroup;
            this.requestType = requestType;
            this.countdownTimer = countdownTimer;
            this.requestDateTime = requestDateTime;
            this.communicationType = communicationType;
            this.description = description;
            this.acceptButton = acceptButton;

            this.langEst = langEst;
            this.langEng = langEng;
            this.langRus = langRus;
            this.langFin = langFin;
            this.langEsp = langEsp;
            this.langFra = langFra;
            this.langDeu = langDeu;
            this.langDnk = langDnk;
            this.langLtu = langLtu;
            this.langLva = langLva;
            this.langNor = langNor;
            this.langPol = langPol;
            this.langSwe = langSwe;

            this.symptomCheckAdded = symptomCheckAdded;
        }
    }
}
