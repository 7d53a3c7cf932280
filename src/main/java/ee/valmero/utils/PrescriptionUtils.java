/*
 * Turns each prescription request enum into its localized label by switching on the constant and
 * reading the matching string resource. Every method starts from an empty string, so a constant
 * with no case yields "". A null option throws NullPointerException from the switch. The results
 * depend only on the given context's resources, so they follow that context's locale.
 */
package ee.valmero.utils;

import android.content.Context;

import ee.valmero.R;
import ee.valmero.model.enums.prescription.PrescriptionRequestEffectOption;
import ee.valmero.model.enums.prescription.PrescriptionRequestExpiryOption;
import ee.valmero.model.enums.prescription.PrescriptionRequestIntervalOption;
import ee.valmero.model.enums.prescription.PrescriptionRequestReasonOption;

public class PrescriptionUtils {
    /**
     * GOOD, INEFFECTIVE and UNDETERMINED map, in that order, to effect resources 0, 1 and 2.
     */
    public static String getPrescriptionEffectTranslation(Context context, PrescriptionRequestEffectOption effectOption) {
        String effectString = "";
        switch (effectOption) {
            case GOOD:
                effectString = context.getString(R.string.booking_prescription_request_effect_0);
                break;
            case INEFFECTIVE:
                effectString = context.getString(R.string.booking_prescription_request_effect_1);
                break;
            case UNDETERMINED:
                effectString = context.getString(R.string.booking_prescription_request_effect_2);
                break;
        }
        return effectString;
    }

    /**
     * The expiry periods, from 14 days up to 6 months, map to expiry resources 0 through 4 in
     * order of increasing length.
     */
    public static String getPrescriptionExpiryTranslation(Context context, PrescriptionRequestExpiryOption renewalTimeOption) {
        String effectString = "";
        switch (renewalTimeOption) {
            case DAYS_14:
                effectString = context.getString(R.string.booking_prescription_request_expiry_0);
                break;
            case MONTHS_1:
                effectString = context.getString(R.string.booking_prescription_request_expiry_1);
                break;
            case MONTHS_2:
                effectString = context.getString(R.string.booking_prescription_request_expiry_2);
                break;
            case MONTHS_3:
                effectString = context.getString(R.string.booking_prescription_request_expiry_3);
                break;
            case MONTHS_6:
                effectString = context.getString(R.string.booking_prescription_request_expiry_4);
                break;
        }
        return effectString;
    }

    /**
     * EXPIRED, LOST, FINISHED and OTHER map, in that order, to reason resources 0 through 3.
     */
    public static String getPrescriptionRenewalReasonTranslation(Context context, PrescriptionRequestReasonOption option) {
        String renewalReason = "";
        switch (option) {
            case EXPIRED:
                renewalReason = context.getString(R.string.booking_prescription_request_reason_0);
                break;
            case LOST:
                renewalReason = context.getString(R.string.booking_prescription_request_reason_1);
                break;
            case FINISHED:
                renewalReason = context.getString(R.string.booking_prescription_request_reason_2);
                break;
            case OTHER:
                renewalReason = context.getString(R.string.booking_prescription_request_reason_3);
                break;
        }
        return renewalReason;
    }

    /**
     * Usage intervals of up to 7, 14, 30 and 180 days, and the unlimited option, map to usage
     * resources 0 through 4 in that order.
     */
    public static String getPrescriptionUsageTranslation(Context context, PrescriptionRequestIntervalOption intervalOption) {
        String intervalString = "";
        switch (intervalOption) {
            case UP_TO_7_DAYS:
                intervalString = context.getString(R.string.booking_prescription_request_usage_0);
                break;
            case UP_TO_14_DAYS:
                intervalString = context.getString(R.string.booking_prescription_request_usage_1);
                break;
            case UP_TO_30_DAYS:
                intervalString = context.getString(R.string.booking_prescription_request_usage_2);
                break;
            case UP_TO_180_DAYS:
                intervalString = context.getString(R.string.booking_prescription_request_usage_3);
                break;
            case UP_TO_INFINITY:
                intervalString = context.getString(R.string.booking_prescription_request_usage_4);
                break;
        }
        return intervalString;
    }
}
