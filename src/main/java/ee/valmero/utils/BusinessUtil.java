package ee.valmero.utils;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.model.BusinessClientWallet;
import ee.valmero.model.BusinessOnDemandSettings;
import ee.valmero.model.ContactPresence;
import ee.valmero.model.User;
import ee.valmero.model.enums.BookingStatus;
import ee.valmero.model.enums.PolicyStatus;
import ee.valmero.model.enums.PolicyUserStatus;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Business rules shared by several screens: service opening hours, wallet coverage, presence
 * icons, status labels and profile pictures.
 */
public class BusinessUtil {

    /**
     * Opening hours in BusinessOnDemandSettings are whole hours in UTC; screens add the device
     * offset (getDeviceTimeZoneOffset) when showing them.
     */
    private static final TimeZone SERVICE_TIME_ZONE = TimeZone.getTimeZone("UTC");

    /**
     * Whether the on-demand service is open now. Weekday hours apply from Monday to Friday. On
     * Saturday and Sunday the service is closed when workingDaysOnly is set; otherwise the weekend
     * hours apply when both are positive, and the weekday hours when they are not. An end hour
     * below the start hour means the hours run past midnight. Settings without hours are always
     * open.
     */
    public static boolean isServiceAvailable(BusinessOnDemandSettings settings) {
        if (settings == null || settings.getStartTimeInHours() == null || settings.getEndTimeInHours() == null) {
            return true;
        }
        Calendar now = Calendar.getInstance(SERVICE_TIME_ZONE);
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        int hour = now.get(Calendar.HOUR_OF_DAY);

        int start = settings.getStartTimeInHours();
        int end = settings.getEndTimeInHours();

        if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
            if (Boolean.TRUE.equals(settings.getWorkingDaysOnly())) {
                return false;
            }
            Integer weekendStart = settings.getWeekendStartTimeInHours();
            Integer weekendEnd = settings.getWeekendEndTimeInHours();
            if (weekendStart != null && weekendStart > 0 && weekendEnd != null && weekendEnd > 0) {
                start = weekendStart;
                end = weekendEnd;
            }
        }

        if (start <= end) {
            return hour >= start && hour < end;
        }
        return hour >= start || hour < end;
    }

    /**
     * Device offset from UTC now, in hours, daylight saving included; e.g. 3.0 for Tallinn in
     * summer, 5.5 for India.
     */
    public static double getDeviceTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }

    /**
     * A wallet can pay when it exists, the price is known and, if it has a session limit, not all
     * sessions are used yet.
     */
    public static boolean isEmployerWalletValid(BusinessClientWallet wallet, Integer price) {
        if (wallet == null || price == null) {
            return false;
        }
        Integer sessionLimit = wallet.getSessionLimit();
        if (sessionLimit == null || sessionLimit <= 0) {
            return true;
        }
        int sessionsUsed = wallet.getSessionsUsed() != null ? wallet.getSessionsUsed() : 0;
        return sessionsUsed < sessionLimit;
    }

    /**
     * Whether a wallet's allowed fields cover a service. No allowed fields (null or empty) covers
     * everything. Otherwise the service's own field (furtherSubcategory) must be listed, or:
     * prescriptions are covered by a general practitioner or family physician field, mental checks
     * by a psychologist or clinical psychologist field, and a scheduled booking, where the
     * provider is chosen later, by any listed field.
     */
    public static boolean isServiceCovered(List<String> allowedFields, String furtherSubcategory,
                                           boolean isPrescription, boolean isScheduledBooking, boolean isMentalCheck) {
        if (allowedFields == null || allowedFields.isEmpty()) {
            return true;
        }
        if (isScheduledBooking) {
            return true;
        }
        for (String field : allowedFields) {
            if (field == null) {
                continue;
            }
            if (field.equals(furtherSubcategory)) {
                return true;
            }
            if (isPrescription && ("GENERAL_PRACTITIONER".equals(field) || "FAMILY_PHYSICIAN".equals(field))) {
                return true;
            }
            if (isMentalCheck && ("CLINICAL_PSYCHOLOGIST".equals(field) || "PSYCHOLOGIST".equals(field))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Presence bubble for a signalling status: AVAILABLE green, BUSY busy, ONLINE available,
     * anything else (OFFLINE, unknown, null) the unknown bubble.
     */
    @DrawableRes
    public static int getUserPresence(String status) {
        if ("AVAILABLE".equals(status)) {
            return R.drawable.presence_bubble_active;
        } else if ("BUSY".equals(status)) {
            return R.drawable.presence_bubble_busy;
        } else if ("ONLINE".equals(status)) {
            return R.drawable.presence_bubble_available;
        }
        return R.drawable.presence_bubble_unknown;
    }

    /**
     * Presence icon of the booking's patient (booking.getUser()), or -1 when no presence was
     * attached to that user.
     */
    @DrawableRes
    public static int getPatientUserPresence(Booking booking) {
        if (booking == null) {
            return -1;
        }
        return getPresenceIcon(booking.getUser());
    }

    /**
     * Presence icon of the booked service's provider, or -1 when no presence was attached.
     */
    @DrawableRes
    public static int getServiceProviderUserPresence(Booking booking) {
        if (booking == null || booking.getService() == null) {
            return -1;
        }
        return getPresenceIcon(booking.getService().getUser());
    }

    private static int getPresenceIcon(User user) {
        if (user == null) {
            return -1;
        }
        ContactPresence presence = user.getPresence();
        if (presence == null || presence.getStatus() == null) {
            return -1;
        }
        return getUserPresence(presence.getStatus());
    }

    /**
     * Shows the booking status label; the view is hidden when the booking has no status.
     */
    public static void setStatus(Context context, TextView statusView, Booking booking) {
        if (statusView == null) {
            return;
        }
        BookingStatus status = booking != null ? booking.getStatus() : null;
        if (status == null) {
            statusView.setText("");
            statusView.setVisibility(View.GONE);
            return;
        }
        statusView.setText(context.getString(getBookingStatusLabel(status)));
        statusView.setVisibility(View.VISIBLE);
    }

    @StringRes
    private static int getBookingStatusLabel(BookingStatus status) {
        switch (status) {
            case BOOKED:
                return R.string.booking_status_booked_label;
            case TIMEOUT:
                return R.string.booking_status_timeout_label;
            case PAYED:
                return R.string.booking_status_payed_label;
            case CONFIRMED:
                return R.string.booking_status_confirmed_label;
            case DECLINED:
                return R.string.booking_status_declined_label;
            case COMPLETED:
                return R.string.booking_status_completed_label;
            case REFUNDED:
                return R.string.booking_status_refunded_label;
            case RESERVED:
            default:
                return R.string.booking_status_reserved_label;
        }
    }

    /**
     * Policy-user and policy statuses share the same names, so both show the same labels.
     */
    public static void setInsurancePolicyStatus(Context context, TextView statusView, PolicyUserStatus status) {
        setInsurancePolicyStatus(context, statusView, status != null ? status.name() : null);
    }

    public static void setInsurancePolicyStatus(Context context, TextView statusView, PolicyStatus status) {
        setInsurancePolicyStatus(context, statusView, status != null ? status.name() : null);
    }

    private static void setInsurancePolicyStatus(Context context, TextView statusView, String status) {
        if (statusView == null) {
            return;
        }
        if (status == null) {
            statusView.setText("");
            return;
        }
        int label;
        switch (status) {
            case "INCOMPLETE":
                label = R.string.insurance_policy_status_incomplete;
                break;
            case "IN_REVIEW":
                label = R.string.insurance_policy_status_in_review;
                break;
            case "REJECTED":
                label = R.string.insurance_policy_status_rejected;
                break;
            case "PENDING":
                label = R.string.insurance_policy_status_pending;
                break;
            case "ACTIVE":
                label = R.string.insurance_policy_status_active;
                break;
            case "HALTED":
                label = R.string.insurance_policy_status_halted;
                break;
            case "EXPIRED":
                label = R.string.insurance_policy_status_expired;
                break;
            case "TERMINATED":
                label = R.string.insurance_policy_status_terminated;
                break;
            default:
                statusView.setText(status);
                return;
        }
        statusView.setText(context.getString(label));
    }

    /**
     * A 0..1 probability as a whole percentage, e.g. 0.456 gives "46%"; null gives "".
     */
    public static String getProbability(Double probability) {
        if (probability == null) {
            return "";
        }
        return String.format(Locale.US, "%d%%", Math.round(probability * 100));
    }

    /**
     * Loads the user's picture: the profile picture (medium thumbnail when the server made more
     * thumbnails, else the small thumbnail, else the file), then the user's own file URL, else the
     * placeholder.
     */
    public static void renderProfilePicture(Picasso picasso, User user, ImageView imageView) {
        if (picasso == null || imageView == null) {
            return;
        }
        if (user != null && user.getProfilePicture() != null && user.getProfilePicture().getFileUrl() != null) {
            if (user.getProfilePicture().getMoreThumbnails() != null && user.getProfilePicture().getMoreThumbnails()) {
                picasso.load(Uri.parse(FileUtil.getMediumThumbnail(user.getProfilePicture().getFileUrl()))).into(imageView);
            } else if (user.getProfilePicture().getThumbnailUrl() != null) {
                picasso.load(Uri.parse(user.getProfilePicture().getThumbnailUrl())).into(imageView);
            } else {
                picasso.load(Uri.parse(user.getProfilePicture().getFileUrl())).into(imageView);
            }
        } else if (user != null && user.getFileUrl() != null) {
            if (user.getMoreThumbnails() != null && user.getMoreThumbnails()) {
                picasso.load(Uri.parse(FileUtil.getMediumThumbnail(user.getFileUrl()))).into(imageView);
            } else {
                picasso.load(Uri.parse(user.getFileUrl())).into(imageView);
            }
        } else {
            picasso.load(R.drawable.profile_placeholder).into(imageView);
        }
    }
}
