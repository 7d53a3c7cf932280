/*
 * Shows the scheduled-booking step where the user picks a time: a date carousel covering 91 days
 * from today and, for the chosen day, radio buttons for bookable pieces of the service's schedule.
 * Loading is chained: the user's active bookings are fetched first, then the service's time
 * schedule, and only then are slots rendered. Rendering splits each schedule slot into pieces of
 * the pricing's time unit and filters them. It stores every kept piece in processedTimeSlots, in
 * the same order as the radio ids, so a checked id can be mapped back to its piece. The next
 * button posts the chosen piece and moves on to the care-taken step.
 */
package ee.valmero.ui.booking.scheduled;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.model.BusinessService;
import ee.valmero.model.TimeSchedule;
import ee.valmero.model.TimeSlot;
import ee.valmero.model.enums.BookingCallType;
import ee.valmero.model.enums.BookingStatus;
import ee.valmero.ui.booking.BaseBookingStepFragment;
import ee.valmero.ui.components.DatePickerCarousel;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookingStepSelectTimeFragment extends BaseBookingStepFragment {
   public static final String TAG = "BookingStepSelectTimeFragment";

   private DatePickerCarousel datePicker;
   private RadioGroup selectRadioGroup;
   private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
   /**
    * Day last reported by the carousel; renderTimeSlots only adds radio buttons for pieces on this
    * day.
    */
   private Date selected;
   /**
    * While true, rendering also enables carousel dates and jumps to the first enabled one; it is
    * reset on every resume and cleared after the first render that has time slots.
    */
   private boolean firstRun = true;

   private View stepMainContainer;
   private View progressBar;

   private TimeSchedule timeSchedule;
   /**
    * Every kept piece across all 91 days, not just the selected day; a radio button's id is its
    * index in this list.
    */
   private List<TimeSlot> processedTimeSlots = new ArrayList<>();

   private List<Booking> userBookings;
   /**
    * Scheduled start of the user's existing BOOKED booking found in the schedule, used to
    * preselect the carousel day and the matching time option.
    */
   private Date existingIncompleteStart;
   private View nextButton;
   private View scrollContainer;
   private View nextFab;

   /**
    * Points first at the active-bookings request and then at the time-schedule request, so
    * onDestroy disposes whichever load stage is current.
    */
   private DisposableObserver<?> loadSubscription;
   private DisposableObserver<?> subscription;

   public static BookingStepSelectTimeFragment newInstance() {
      return new BookingStepSelectTimeFragment();
   }

   @Override
   public void onDestroy() {
      if (loadSubscription != null && !loadSubscription.isDisposed()) {
         loadSubscription.dispose();
      }
      if (subscription != null && !subscription.isDisposed()) {
         subscription.dispose();
      }
      super.onDestroy();
   }

   @Override
   public void onResume() {
      // Set before the base resume so the next render re-enables dates and repositions the
      // carousel.
      firstRun = true;
      super.onResume();

      /**
       * Force updating the progress bar when a contact address is required.
       */
      if (isContactAddressRequired()) {
         forceUpdateProgressBar();
      }
   }

   private List<DatePickerCarousel.DateItem> allDates = new ArrayList<>();

   /**
    * Fills allDates with 91 consecutive days starting at from, including from itself.
    */
   private void initAvailableDates(Date from) {
      // A new list replaces the old one, so dates enabled by an earlier render are not carried
      // over.
      allDates = new ArrayList<>();
      Calendar cal = Calendar.getInstance();
      cal.setTime(from);
      // Take 13 weeks forward
      for (int i = 0; i < 13 * 7; i++) {
         DatePickerCarousel.DateItem date = new DatePickerCarousel.DateItem(cal.getTime());
         allDates.add(date);
         cal.add(Calendar.DATE, 1);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      final View view = inflater.inflate(R.layout.fragment_booking_step_select_time, container, false);

      progressBar = view.findViewById(R.id.progress);
      stepMainContainer = view.findViewById(R.id.stepMainContainer);
      selectRadioGroup = view.findViewById(R.id.selectRadioGroup);

      datePicker = view.findViewById(R.id.datePicker);

      // From today, 13 weeks forth
      final Calendar cal = Calendar.getInstance();
      Date today = cal.getTime();
      initAvailableDates(today);
      datePicker.setAllDates(allDates);

      String startDate = dateFormatter.format(today);
      // The request ends 91 days after today, one day past the last carousel day (today plus 90).
      cal.add(Calendar.DATE, 13 * 7);

      Date threeMonthsFurther = cal.getTime();
      String endDate = dateFormatter.format(threeMonthsFurther);

      final Booking booking = getBookingController().getBooking();
      if (booking == null) {
         // Posted so navigation runs after this view is returned and attached, since
         // findNavController searches the view's hierarchy.
         view.post(() -> Navigation.findNavController(view).navigate(R.id.action_bookingStepSelectTimeFragment_to_servicesFragment));
         return view;
      }

      final BusinessService service = booking.getService();
      datePicker.setOnDateChangedListener(new DatePickerCarousel.OnDateChangedListener() {
         @Override
         public void onDateChanged(Date date, boolean byUser) {
            selected = date;
            // A user pick clears the checked option; passing byUser as isChecked also stops
            // addTimeOption from preselecting the existing booking's time.
            if (byUser) {
               selectRadioGroup.clearCheck();
            }
            selectRadioGroup.removeAllViews();
            renderTimeSlots(view, service, byUser);
         }
      });

      // Load time schedule for the booking
      loadTimeSlots(view, startDate, endDate, booking, service);
      nextFab = view.findViewById(R.id.nextFab);
      nextButton = view.findViewById(R.id.nextButton);
      enableCustomButton(nextButton);

      View.OnClickListener clickListener = v -> {
         // Proceeds only when disableCustomButton returns true; every failure path below
         // re-enables the button.
         if (!disableCustomButton(nextButton)) {
            return;
         }

         validateAndPostBooking(view, selectRadioGroup, booking, nextButton);
      };

      nextFab.setOnClickListener(clickListener);
      nextButton.setOnClickListener(clickListener);

      scrollContainer = view.findViewById(R.id.scrollContainer);
      scrollContainer.getViewTreeObserver().addOnScrollChangedListener(() -> checkNextFabVisibility(false));

      return view;
   }

   private void checkNextFabVisibility(boolean isChecked) {
      int selectedOption = selectRadioGroup.getCheckedRadioButtonId();

      // Do not show the next fab until an option is selected
      if (!isChecked && selectedOption <= -1) {
         nextFab.setVisibility(View.GONE);
         return;
      }

      // The FAB stands in for nextButton only while isViewInViewPort reports the button outside
      // scrollContainer.
      if (!isViewInViewPort(scrollContainer, nextButton)) {
         nextFab.setVisibility(View.VISIBLE);
      } else {
         nextFab.setVisibility(View.GONE);
      }
   }

   private void validateAndPostBooking(View context, RadioGroup radioGroup, Booking booking, View nextButton) {
      int selectedOptionIdx = radioGroup.getCheckedRadioButtonId();
      if (selectedOptionIdx > -1) {
         // Safe only because the radio id equals the piece's index in processedTimeSlots. The
         // posted TimeSlot carries just the parent schedule slot's id, while the piece's own start
         // and end go into the scheduled fields.
         TimeSlot tmp = processedTimeSlots.get(selectedOptionIdx);
         TimeSlot timeSlot = new TimeSlot();
         timeSlot.setId(tmp.getId());
         booking.setTimeSlot(timeSlot);
         booking.setBookingStart(new Date());
         booking.setScheduledStart(tmp.getStartTime());
         booking.setScheduledEnd(tmp.getEndTime());

         postBooking(context, booking, nextButton);
         return;
      }

      displayError(R.string.error_message_selection_mandatory);
      enableCustomButton(nextButton);
   }

   private void postBooking(final View context, final Booking booking, final View nextButton) {
      subscription = getBookingController().book(booking).subscribeWith(new DisposeOnCompleteObserver<Booking>() {
         @Override
         public void onNext(Booking response) {
            // The server id is kept on the shared booking so later steps work on the saved record.
            booking.setId(response.getId());

            Navigation.findNavController(context).navigate(R.id.action_bookingStepSelectTimeFragment_to_bookingStepSelectCareTakenFragment);
         }

         @Override
         public void onError(Throwable e) {
            super.onError(e);
            Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
            enableCustomButton(nextButton);
         }
      });
   }

   private void loadTimeSlots(final View view, final String startDate, final String endDate, final Booking booking, final BusinessService service) {
      this.loadSubscription = getBookingController()
            .getActiveBookings(false, null)
            .subscribeWith(new DisposeOnCompleteObserver<List<Booking>>() {
               @Override
               public void onNext(List<Booking> tmpUserBookings) {
                  BookingStepSelectTimeFragment.this.userBookings = tmpUserBookings;
                  // Requested only after active bookings arrive, so userBookings is set before any
                  // rendering filters against it.
                  BookingStepSelectTimeFragment.this.loadSubscription = getBookingController()
                        .getTimeSchedule(service.getId(), startDate, endDate)
                        .subscribeWith(new DisposeOnCompleteObserver<TimeSchedule>() {
                           @Override
                           public void onNext(TimeSchedule response) {
                              timeSchedule = response;

                              if (timeSchedule.getBookings() != null) {
                                 // Only runs when the schedule lists bookings; otherwise
                                 // existingIncompleteStart keeps its earlier value.
                                 existingIncompleteStart = findCurrentUsersIncompleteBooking(booking);
                              }

                              renderTimeSlots(view, service, false);
                           }

                           @Override
                           public void onError(Throwable e) {
                              super.onError(e);
                              Log.e(TAG, "Failed loading time schedule", e);
                              // On failure no schedule is rendered, but the spinner is hidden and
                              // the empty step is shown.
                              progressBar.setVisibility(View.GONE);
                              stepMainContainer.setVisibility(View.VISIBLE);
                              datePicker.setVisibility(View.VISIBLE);
                           }
                        });
               }

               @Override
               public void onError(Throwable e) {
                  super.onError(e);
                  Log.e(TAG, "Failed loading active bookings", e);
                  progressBar.setVisibility(View.GONE);
                  stepMainContainer.setVisibility(View.VISIBLE);
                  datePicker.setVisibility(View.VISIBLE);
               }
            });
   }

   private void renderTimeSlots(View view, BusinessService service, boolean isChecked) {
      // The carousel can fire date changes before the schedule has loaded; nothing is drawn until
      // it arrives.
      if (timeSchedule == null) {
         return;
      }

      if (timeSchedule.getTimeSlots() != null) {
         RadioGroup radioGroup = view.findViewById(R.id.selectRadioGroup);

         processedTimeSlots.clear();
         int count = 0;
         // Length of one bookable piece in milliseconds; e.g. a 30-minute unit gives 1,800,000.
         int pricePerMillis = service.getPricing().getTimePerPrice() * 60 * 1000;

         final Calendar endCal = Calendar.getInstance();
         // Pieces starting earlier than 30 minutes from now are skipped; endCal is then reused as
         // scratch by createTimeSlot.
         endCal.add(Calendar.MINUTE, 30);
         final Date oklDate = endCal.getTime();

         for (TimeSlot cur : timeSchedule.getTimeSlots()) {
            long longStart = cur.getStartTime().getTime();
            long longEnd = cur.getEndTime().getTime();

            // Integer division drops any tail shorter than a piece: 09:00–11:00 in 30-minute units
            // gives 4 pieces (09:00, 09:30, 10:00, 10:30), and 09:00–10:45 gives 3.
            long check = (longEnd - longStart) / pricePerMillis;

            for (int i = 0; i < check; i++) {
               long curTime = longStart + pricePerMillis * i;
               Date start = new Date(curTime);
               if (start.before(oklDate)) {
                  continue;
               }

               TimeSlot tmp = createTimeSlot(service, endCal, cur, curTime, start);
               long tmpEnd = tmp.getEndTime().getTime();

               /**
                * Skip slots overlapping any of the user's own active bookings
                */
               boolean continueToNextSlot = false;
               // The comparisons are strict. A booking at 10:00–10:30 hides the piece 09:45–10:15,
               // but not 10:30–11:00, whose start equals the booking's end.
               if (userBookings != null) {
                  for (Booking b : userBookings) {
                     // A piece is hidden when one of the user's bookings overlaps any part of
                     // [start, end).
                     if ((b.getScheduledStart().getTime() < tmpEnd) &&
                        (b.getScheduledEnd().getTime() > curTime)
                     ) {
                        continueToNextSlot = true;
                        break;
                     }
                  }
               }

               if (continueToNextSlot) {
                  // We will not add this time slot
                  continue;
               }

               // Unlike the user-booking check, this only matches an exact start time, not an
               // overlap. A BOOKED booking with a user stays selectable, so the user's own
               // incomplete booking remains pickable.
               if (timeSchedule.getBookings() != null) {
                  for (Booking b : timeSchedule.getBookings()) {
                     /**
                      * Skip slots starting at a booking that is not the current user's own booked one
                      */
                     if ((b.getUser() == null || b.getStatus() != BookingStatus.BOOKED) && b.getScheduledStart().getTime() == curTime) {
                        continueToNextSlot = true;
                        break;
                     }
                  }
               }

               if (continueToNextSlot) {
                  // We will not add this time slot
                  continue;
               }

               if (firstRun) {
                  /**
                   * Only dates with at least one available slot are enabled in the date picker
                   */
                  addToEnabledDates(tmp.getStartTime());
               }

               /**
                * Add all future time slots in a memory for checking the selected status.
                * Also for when user switches the calendar to other day and we render new time slots.
                */
               processedTimeSlots.add(tmp);

               // After createTimeSlot, endCal holds the piece's end, so the match is on the day
               // the piece ends. Only month and day are compared.
               if (selected != null &&
                     endCal.get(Calendar.MONTH) == selected.getMonth() &&
                     endCal.get(Calendar.DAY_OF_MONTH) == selected.getDate()
               ) {
                  addTimeOption(count, tmp, start, isChecked);
               }

               // Increment next selection id
               count++;
            }
         }

         if (firstRun) {
            firstRun = false;
            // Dates were enabled during this pass, so the carousel can now move to the existing
            // booking's day or to the first enabled date.
            datePicker.goToFirstEnabled(existingIncompleteStart);
         }
      }

      progressBar.setVisibility(View.GONE);
      stepMainContainer.setVisibility(View.VISIBLE);
      datePicker.setVisibility(View.VISIBLE);

      // Posting to the main looper runs the check after the new options have been added to the
      // group.
      delayedCheckNextFabVisibility();
   }

   /**
    * Re-checks the next fab visibility after a short delay.
    */
   private void delayedCheckNextFabVisibility() {
      new Handler(Looper.getMainLooper()).postDelayed(() -> checkNextFabVisibility(false), 500);
   }

   private TimeSlot createTimeSlot(BusinessService service, Calendar c, TimeSlot cur, long curTime, Date start) {
      TimeSlot tmp = new TimeSlot();
      tmp.setId(cur.getId());

      // Mutates the caller's calendar; on return it holds the piece end, which renderTimeSlots
      // relies on for its day match.
      c.setTime(new Date(curTime));
      tmp.setStartTime(start);
      c.add(Calendar.MINUTE, service.getPricing().getTimePerPrice());

      tmp.setEndTime(c.getTime());

      return tmp;
   }

   private Date findCurrentUsersIncompleteBooking(Booking booking) {
      // Takes the first BOOKED booking with a user. Its care-taken info (if present), id, comment
      // and booking start are copied into the current booking, and the call type is forced to
      // VIDEO.
      for (Booking b : timeSchedule.getBookings()) {
         if (b.getUser() != null && b.getStatus() == BookingStatus.BOOKED) {
            /**
             * Copy the details of the existing booking into the current one
             */
            if (b.getCareTakenInfo() != null) {
               booking.setCareTakenInfo(b.getCareTakenInfo());
            }

            booking.setId(b.getId());
            booking.setCallType(BookingCallType.VIDEO);
            booking.setComment(b.getComment());
            booking.setBookingStart(b.getBookingStart());

            return b.getScheduledStart();
         }
      }

      return null;
   }

   private void addToEnabledDates(Date date) {
      // Linear search by year, month and day; a date outside the 91-day range matches nothing and
      // is ignored.
      for (int i = 0; i < allDates.size(); i++) {
         DatePickerCarousel.DateItem cur = allDates.get(i);
         final Date tmp = cur.getDate();

         if (tmp.getYear() == date.getYear() &&
               tmp.getMonth() == date.getMonth() &&
               tmp.getDate() == date.getDate()
         ) {
            cur.setEnabled(true);
            break;
         }
      }
   }

   private void addTimeOption(int count, TimeSlot timeSlot, Date start, boolean isChecked) {
      RadioButton radioButton = new RadioButton(getContext());
      radioButton.setText(getTimeFormatter().format(start) + " - " + getTimeFormatter().format(timeSlot.getEndTime()));
      // The id is the piece's index in processedTimeSlots, which validateAndPostBooking uses to
      // look it up.
      radioButton.setId(count);

      // Only hours and minutes are compared, so on the shown day the piece starting at the
      // existing booking's clock time is preselected.
      if (!isChecked && existingIncompleteStart != null
            && start.getMinutes() == existingIncompleteStart.getMinutes()
            && start.getHours() == existingIncompleteStart.getHours()
      ) {
         radioButton.setChecked(true);
      }

      radioButton.setOnCheckedChangeListener((compoundButton, isChecked1) -> checkNextFabVisibility(isChecked1));

      selectRadioGroup.addView(radioButton);
   }

   @Override
   protected int getStepNumber() {
      return 3;
   }
}
