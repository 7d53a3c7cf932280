/*
 * Shows a horizontal strip of seven day cells over a list of DateItem objects supplied from
 * outside, with a month-year header and left and right arrows. selectedWeek picks which seven-item
 * slice of that list renderDates binds to the fixed cells. Arrow taps and swipes go through
 * changeWeek, which re-renders, lets checkMinMaxWeekReached recompute both arrows and then calls
 * selectDate. selectDate highlights one cell, updates the header and notifies the listener.
 * Callers must call setAllDates and then goToFirstEnabled, because the constructor runs before any
 * dates exist and draws nothing.
 */
package ee.valmero.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.controller.BookingController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DatePickerCarousel extends LinearLayoutCompat {

    /**
     * Also the number of cells: dateViews is keyed 0 to 6, and each week is a slice of this many
     * items.
     */
    private static final int DAYS_IN_WEEK = 7;
    /**
     * The highest reachable week index is MAX_WEEKS_ALLOWED - 1, because moving right is blocked
     * once selectedWeek reaches it.
     */
    private static final int MAX_WEEKS_ALLOWED = BookingController.BOOKING_TIME_SLOTS_MAX_WEEKS_VISIBLE;

    private ApplicationEntryPoint app;
    private View container;
    private OnDateChangedListener onDateChangedListener;

    private ImageView moveLeftIcon;
    private ImageView moveRightIcon;

    private TextView monthYear;

    /**
     * Filled once in loadChildViews; each DateView is rebound to a new DateItem on every render
     * instead of being recreated.
     */
    private Map<Integer, DateView> dateViews = new HashMap<>();
    /**
     * Refers to a cell, not a date, so after a week change it briefly points at the same cell now
     * holding a different item, until selectDate runs.
     */
    private DateView selected;

    /**
     * These starting values assume week 0; checkMinMaxWeekReached replaces both flags once
     * goToFirstEnabled or changeWeek runs.
     */
    private boolean moveLeftEnabled = false;
    private boolean moveRightEnabled = true;

    private List<DateItem> allDates;
    /**
     * Zero-based; week n covers allDates indices n*7 to n*7+6.
     */
    private int selectedWeek = 0;

    /**
     * byUser is true for arrow taps, swipes and cell clicks, and false when goToFirstEnabled
     * selects a date.
     */
    public static abstract class OnDateChangedListener {
        public abstract void onDateChanged(Date date, boolean byUser);
    }

    public DatePickerCarousel(Context context) {
        this(context, null);
    }

    public DatePickerCarousel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePickerCarousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        container = View.inflate(context, R.layout.view_date_picker_carousel, this);
        app = ((ApplicationEntryPoint) context.getApplicationContext());

        loadChildViews();
        // allDates is still null here, so this call leaves the cells unbound.
        renderDates();

        // A swipe right goes back a week and a swipe left goes forward, matching the direction the
        // dates would scroll.
        OnSwipeTouchListener swipeListener = new OnSwipeTouchListener(context) {
            public void onSwipeRight() {
                changeWeek(true, true);
            }

            public void onSwipeLeft() {
                changeWeek(false, true);
            }
        };

        container.setOnTouchListener(swipeListener);
        // Swipes that start on the header go to the same listener instance.
        monthYear.setOnTouchListener(swipeListener);
    }

    private void renderDates() {
        int cellIndex = 0;
        if (allDates != null && allDates.size() > 0) {
            // For selectedWeek 2 this binds indices 14 to 20 to cells 0 to 6, so allDates needs at
            // least (selectedWeek + 1) * 7 items.
            for (int allIndex =  selectedWeek * DAYS_IN_WEEK; allIndex < ((selectedWeek * DAYS_IN_WEEK) + DAYS_IN_WEEK); allIndex++) {
                final int cell = cellIndex;
                configureDateCell(cell, allDates.get(allIndex));
                cellIndex++;
            }
        }
    }

    private void configureDateCell(int cell, DateItem dateItem) {
        // The null check covers a cell index that has no DateView in the map.
        DateView dateView = dateViews.get(cell);
        if (dateView != null) {
            dateView.setDateItem(dateItem);

            TextView dayOfWeek = dateView.dayOfWeek;
            TextView dayOfMonth = dateView.dayOfMonth;

            Date date = dateItem.getDate();
            dayOfWeek.setText(getDayOfWeekFormatter().format(date));
            if (dateItem.isEnabled()) {
                // The listener captures the cell index, not the date, so a click selects whatever
                // item that cell holds at the moment of the click.
                dayOfWeek.setOnClickListener(v -> selectDate(cell, true));
            } else {
                dayOfWeek.setOnClickListener(null);
            }

            // The day number comes from a Calendar in the default time zone and locale; the
            // weekday text uses the app-locale formatter.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            dayOfMonth.setText("" + cal.get(Calendar.DAY_OF_MONTH));
            if (dateItem.isEnabled()) {
                dayOfMonth.setOnClickListener(v -> selectDate(cell, true));
                dayOfMonth.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryReversed));
            } else {
                dayOfMonth.setOnClickListener(null);
                // Enabled cells get the normal color above; selectDate restyles the selected cell
                // after rendering.
                dayOfMonth.setTextColor(ContextCompat.getColor(getContext(), R.color.lightGrey));
            }
        }
    }

    /**
     * Clears the previous highlight first, so only one cell carries the blue background. It does
     * not check isEnabled, so changeWeek's fallback can highlight a disabled cell.
     */
    private void selectDate(int newCell, boolean byUser) {
        resetSelectedView();

        DateView dateView = dateViews.get(newCell);
        selected = dateView;
        // The header follows the selected day, so a week that spans two months shows the month of
        // the chosen day.
        monthYear.setText(capitalizeFirstLetter(getMonthYearFormatter().format(selected.getDateItem().getDate())));
        TextView dayOfMonth = dateView.dayOfMonth;
        dayOfMonth.setBackground(getContext().getDrawable(R.drawable.bg_round_blue));
        dayOfMonth.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        if (onDateChangedListener != null) {
            onDateChangedListener.onDateChanged(selected.getDateItem().getDate(), byUser);
        }
    }

    /**
     * The text colour comes from the item currently bound to the old cell, which after a week
     * change is the new week's item, so the reset colour matches what that cell now shows.
     */
    private void resetSelectedView() {
        if (selected != null) {
            TextView dayOfMonth = selected.dayOfMonth;
            dayOfMonth.setBackground(getContext().getDrawable(R.drawable.bg_round_white));
            if (selected.getDateItem().isEnabled()) {
                dayOfMonth.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryReversed));
            } else {
                dayOfMonth.setTextColor(ContextCompat.getColor(getContext(), R.color.lightGrey));
            }
        }
    }

    /**
     * previousWeek true means one week back. The guard makes a disabled direction a no-op, so
     * swipes past either end do nothing.
     */
    private void changeWeek(boolean previousWeek, boolean byUser) {
        if ((previousWeek && !moveLeftEnabled) || (!previousWeek && !moveRightEnabled)) {
            return;
        }
        if (previousWeek) {
            selectedWeek--;
        } else {
            selectedWeek++;
        }
        renderDates();
        // Runs after the week index changes, so the arrows reflect the new week before a date is
        // selected.
        checkMinMaxWeekReached();
        // Selects the first enabled day of the new week; if every day is disabled, cell 0 is
        // selected anyway.
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            DateView dateView = dateViews.get(i);
            if (dateView != null && dateView.getDateItem().isEnabled()) {
                selectDate(i, byUser);
                return;
            }
        }
        selectDate(0, byUser);
    }

    private void checkMinMaxWeekReached() {
        if (selectedWeek > 0) {
            moveLeftEnabled = true;
            moveLeftIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_arrow_left));
        } else {
            moveLeftEnabled = false;
            moveLeftIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_arrow_left_disabled));
        }
        // Moving right needs both room under the cap and at least one enabled date later on. For
        // example, with a cap of 4 and week 2, 2 < 3 holds and indices 21 to 27 are scanned.
        if (selectedWeek < MAX_WEEKS_ALLOWED - 1 && hasDatesInFutureWeeks()) {
            moveRightEnabled = true;
            moveRightIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_arrow_right));
        } else {
            moveRightEnabled = false;
            moveRightIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_arrow_right_disabled));
        }
    }

    private boolean hasDatesInFutureWeeks() {
        // The scan runs from the first index of the next week to the end of the capped range, and
        // stops early when the list runs out. A shorter list therefore just ends the search.
        for (int allIndex =  DAYS_IN_WEEK * (selectedWeek + 1); allIndex < (DAYS_IN_WEEK * MAX_WEEKS_ALLOWED); allIndex++) {
            if (allDates != null && allDates.size() > allIndex) {
                DateItem dateItem = allDates.get(allIndex);
                if (dateItem.isEnabled()) {
                    return true;
                }
            } else {
                break;
            }
        }
        return false;
    }

    /**
     * Only stores the reference; nothing is redrawn until goToFirstEnabled or a week change
     * renders it.
     */
    public void setAllDates(List<DateItem> allDates) {
        this.allDates = allDates;
    }

    private void loadChildViews() {
        // The clickable targets are the moveLeft and moveRight containers; the icon views are kept
        // only so their drawables can be swapped between enabled and disabled.
        container.findViewById(R.id.moveLeft).setOnClickListener(button -> changeWeek(true, true));
        moveLeftIcon = container.findViewById(R.id.moveLeftIcon);
        container.findViewById(R.id.moveRight).setOnClickListener(button -> changeWeek(false, true));
        moveRightIcon = container.findViewById(R.id.moveRightIcon);
        monthYear = container.findViewById(R.id.monthYear);
        dateViews.put(0, new DateView(
            container.findViewById(R.id.dayOfWeek1),
            container.findViewById(R.id.dayOfMonth1)
        ));
        dateViews.put(1, new DateView(
            container.findViewById(R.id.dayOfWeek2),
            container.findViewById(R.id.dayOfMonth2)
        ));
        dateViews.put(2, new DateView(
            container.findViewById(R.id.dayOfWeek3),
            container.findViewById(R.id.dayOfMonth3)
        ));
        dateViews.put(3, new DateView(
            container.findViewById(R.id.dayOfWeek4),
            container.findViewById(R.id.dayOfMonth4)
        ));
        dateViews.put(4, new DateView(
            container.findViewById(R.id.dayOfWeek5),
            container.findViewById(R.id.dayOfMonth5)
        ));
        dateViews.put(5, new DateView(
            container.findViewById(R.id.dayOfWeek6),
            container.findViewById(R.id.dayOfMonth6)
        ));
        dateViews.put(6, new DateView(
            container.findViewById(R.id.dayOfWeek7),
            container.findViewById(R.id.dayOfMonth7)
        ));
    }

    /**
     * With a date given, it finds the first item on the same calendar day, enabled or not. With
     * null, it finds the first enabled item. A match at index 10 gives week 10 / 7 = 1 and cell 10
     * % 7 = 3.
     */
    public void goToFirstEnabled(Date originallySelectedDate) {
        int itemIndex = 0;
        for ( ; itemIndex < allDates.size(); itemIndex++) {
            DateItem dateItem = allDates.get(itemIndex);
            if (originallySelectedDate != null) {
                // Only year, month and day are compared, through the Date getters in the local
                // time zone, so the time of day is ignored.
                if (dateItem.getDate().getYear() == originallySelectedDate.getYear() &&
                        dateItem.getDate().getMonth() == originallySelectedDate.getMonth() &&
                        dateItem.getDate().getDate() == originallySelectedDate.getDate()) {
                    break;
                }
            } else if (dateItem.isEnabled()) {
                break;
            }
        }

        // When nothing matched, the current week stays and its first cell is selected
        int cell = 0;
        if (itemIndex < allDates.size()) {
            selectedWeek = itemIndex / DAYS_IN_WEEK;
            cell = itemIndex % DAYS_IN_WEEK;
        }
        checkMinMaxWeekReached();
        renderDates();

        // byUser is false, so the listener can tell this initial selection apart from user
        // actions.
        selectDate(cell, false);
    }

    public Date getSelected() {
        // Null until the first selectDate call.
        return selected != null ? selected.getDateItem().getDate() : null;
    }

    public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
    }

    /**
     * Uppercases only the first character of the formatted month-year text and leaves the rest
     * unchanged.
     */
    private String capitalizeFirstLetter(String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    public static class DateItem {
        private final Date date;
        /**
         * Defaults to false, so a date is clickable and shown in the normal colour only after
         * setEnabled(true).
         */
        private boolean enabled;

        public DateItem(Date date) {
            this.date = date;
        }

        public Date getDate() {
            return date;
        }

        boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Pairs a cell's two TextViews with the DateItem most recently bound to them.
     */
    private class DateView {

        private final TextView dayOfWeek;
        private final TextView dayOfMonth;
        private DateItem dateItem;

        DateView(TextView dayOfWeek, TextView dayOfMonth) {
            this.dayOfWeek = dayOfWeek;
            this.dayOfMonth = dayOfMonth;
        }

        DateItem getDateItem() {
            return dateItem;
        }

        void setDateItem(DateItem dateItem) {
            this.dateItem = dateItem;
        }

    }

    /**
     * Maps the app's locale code to a Locale and falls back to en-GB for any other code. A new
     * formatter is built on every call.
     */
    public SimpleDateFormat getDayOfWeekFormatter() {
        Locale systemLocale = Locale.forLanguageTag("en-GB");

        switch (app.appLocale.get()) {
            case "de_DE":
                systemLocale = Locale.forLanguageTag("de-DE");
                break;
            case "en_GB":
                systemLocale = Locale.forLanguageTag("en-GB");
                break;
            case "et_EE":
                systemLocale = Locale.forLanguageTag("et-EE");
                break;
            case "ru_RU":
                systemLocale = Locale.forLanguageTag("ru-RU");
                break;
            case "fi_FI":
                systemLocale = Locale.forLanguageTag("fi-FI");
                break;
            case "sv_SE":
                systemLocale = Locale.forLanguageTag("sv-SE");
                break;
        }

        return new SimpleDateFormat("EEEEE", systemLocale);
    }

    /**
     * Uses the same locale mapping as the weekday formatter, with a full month name followed by
     * the year.
     */
    public SimpleDateFormat getMonthYearFormatter() {
        Locale systemLocale = Locale.forLanguageTag("en-GB");

        switch (app.appLocale.get()) {
            case "de_DE":
                systemLocale = Locale.forLanguageTag("de-DE");
                break;
            case "en_GB":
                systemLocale = Locale.forLanguageTag("en-GB");
                break;
            case "et_EE":
                systemLocale = Locale.forLanguageTag("et-EE");
                break;
            case "ru_RU":
                systemLocale = Locale.forLanguageTag("ru-RU");
                break;
            case "fi_FI":
                systemLocale = Locale.forLanguageTag("fi-FI");
                break;
            case "sv_SE":
                systemLocale = Locale.forLanguageTag("sv-SE");
                break;
        }

        return new SimpleDateFormat("MMMM yyyy", systemLocale);
    }

}
