/*
 * Null-tolerant checks for strings typed by a user; both validators reject blank input first, then
 * trim before matching the Android Patterns regex, so leading or trailing spaces never fail an
 * otherwise valid value.
 */
package ee.valmero.utils;

import android.util.Patterns;

public class StringUtil {

    /**
     * True for a non-null, non-empty string; an empty string counts as missing, so "" gives false.
     */
    public static boolean isNotNull(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * True when the string holds at least one non-whitespace character.
     */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isEmailValid(String email) {
        // isNotBlank comes first, so trim() is never called on null; a value with surrounding
        // spaces passes because the match runs on the trimmed text.
        return isNotBlank(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Only the character pattern is checked (digits, spaces, dashes, brackets, leading +); callers
     * check the length themselves.
     */
    public static boolean isPhoneValid(String phone) {
        return isNotBlank(phone) && Patterns.PHONE.matcher(phone.trim()).matches();
    }
}
