/*
 * Helpers for text cleanup and for 11-digit identity codes. fixHexChars and parseHexChar turn
 * backslash hex-byte escapes into UTF-8 text, and fixName normalizes the capitalization of names.
 * Each code helper first calls isPersonalCodeInvalid and returns null on bad input. parseBirthDate
 * reads the century, year, month and day digits, and getAge builds on it to measure the years,
 * months and days elapsed up to the current time, returned as an Age.
 */
package ee.valmero.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;

public final class PersonalCodeUtils {

    /**
     * Scans left to right. "\x" starts an 8-character run with each "\x" removed, so "\xc3\xa4"
     * yields the hex string "c3a4", which is decoded together as UTF-8. Any other backslash starts
     * a 6-character run with all backslashes removed. All other characters are copied as they are.
     * Null or empty input is returned unchanged. If a run reaches past the end, substring throws
     * and the catch returns the original string.
     */
    public static String fixHexChars(String value) {
        try {
            if(value != null && value.length() > 0) {
                StringBuilder safeName = new StringBuilder();
                int i = 0;
                while(i < value.length()) {
                    if(value.charAt(i) == '\\') {
                        if(value.charAt(i + 1) == 'x') {
                            String hexValues = value.substring(i, i + 8).replace("\\x", "");
                            safeName.append(parseHexChar(hexValues));
                            i += 8;
                        } else {
                            String hexValues = value.substring(i, i + 6).replace("\\", "");
                            safeName.append(parseHexChar(hexValues));
                            i += 6;
                        }
                    } else {
                        safeName.append(value.charAt(i));
                        i++;
                    }
                }
                return safeName.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Turns each pair of hex digits into one byte and decodes the bytes together as UTF-8, so a
     * multi-byte sequence comes out as a single character. A pair that is not hex throws
     * NumberFormatException.
     */
    private static String parseHexChar(String hex) {
        ByteBuffer bb = ByteBuffer.allocate(hex.length() / 2);
        for(int i = 0; i < hex.length(); i += 2) {
            bb.put((byte) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        ((Buffer) bb).rewind();
        Charset cs = Charset.forName("UTF-8");
        return cs.decode(bb).toString();
    }

    /**
     * Lower-cases everything, then upper-cases the first letter at the start and the first letter
     * after each separator (whitespace, period, comma, hyphen, apostrophe or right single quote).
     * For example, "MARY-ANN O'NEIL" becomes "Mary-Ann O'Neil". Non-letters such as digits do not
     * use up the pending capital. A null value throws.
     */
    public static String fixName(String value) {
        char[] capital = value.toLowerCase().toCharArray();
        boolean capitalLetterFound = false;
        for (int i = 0; i < capital.length; i++) {
            if(!capitalLetterFound && Character.isLetter(capital[i])) {
                capital[i] = Character.toUpperCase(capital[i]);
                capitalLetterFound = true;
            } else if(isStartCapitalFound(capital, i)) {
                //Replace right single quotation mark with apostrophe
                if(capital[i] == '\u2019') {
                    capital[i] = '\'';
                }
                capitalLetterFound = false;
            }
        }
        return String.valueOf(capital);
    }

    private static boolean isStartCapitalFound(char[] capital, int i) {
        return Character.isWhitespace(capital[i]) || capital[i] == '.' || capital[i] == '\'' || capital[i] == ',' || capital[i] == '-' || capital[i] == '\u2019';
    }

    /**
     * The first digit decides the result: even gives "female", odd gives "male", and an invalid
     * code gives null.
     */
    public static String parseGender(String uidCode) {
        if(isPersonalCodeInvalid(uidCode)) {
            return null;
        }
        int gen =  Integer.parseInt(uidCode.substring(0,1));
        if(gen %2 ==0){
            return "female";
        }else{
            return "male";
        }
    }

    /**
     * True for null, for any length other than 11, or when any character is not a digit.
     */
    public static boolean isPersonalCodeInvalid(String uidCode) {
        return uidCode == null || uidCode.length() != 11 || !uidCode.matches("[0-9]+");
    }

    public static Date parseBirthDate(String uidCode) {
        if(isPersonalCodeInvalid(uidCode)) {
            return null;
        }
        // Digit 0 picks the century base through getYear, and digits 1–2 are the year within it.
        // Digits 3–4 hold the month and 5–6 the day; Calendar months are zero-based, hence the
        // minus one.
        int year = getYear(Integer.parseInt(uidCode.substring(0,1)), Integer.parseInt(uidCode.substring(1,3)));
        int month = getMonth(uidCode) - 1;
        int day = getDate(uidCode);
        Calendar calendar = Calendar.getInstance();
        // Fixing the time at noon rather than midnight leaves hours of margin before a time-zone
        // shift would change the calendar day.
        calendar.set(year, month, day, 12, 0, 0);
        return calendar.getTime();
    }

    /**
     * Reads the day from digits 5–6; for example, "07" gives 7.
     */
    private static int getDate(String uidCode) {
        return uidCode.charAt(5) == '0' ? Integer.parseInt(uidCode.substring(6,7)) : Integer.parseInt(uidCode.substring(5,7));
    }

    private static int getMonth(String uidCode) {
        return uidCode.charAt(3) == '0' ? Integer.parseInt(uidCode.substring(4,5)) : Integer.parseInt(uidCode.substring(3,5));
    }

    /**
     * Counts whole years, then months, then the leftover days. Example: born on the 20th of month
     * 5, with today the 10th of month 3. Months first come out as 12 − 2 = 10 with one year taken
     * off, then drop to 9 because the day of the month has not yet been reached. The days borrow
     * from the previous month, so a 28-day month gives 28 − 20 + 10 = 18.
     */
    public static Age getAge(String uidCode) {
        if(isPersonalCodeInvalid(uidCode)) {
            return null;
        }
        // Cannot be null here, since validity was checked just above.
        Date birthDate = parseBirthDate(uidCode);
        Calendar dateOfBirth = Calendar.getInstance();
        dateOfBirth.setTimeInMillis(birthDate.getTime());

        long current = System.currentTimeMillis();
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(current);

        int years = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
        int months;
        int days;

        int todayMonth = today.get(Calendar.MONTH) + 1;
        int dobMonth = dateOfBirth.get(Calendar.MONTH) + 1;
        if (todayMonth - dobMonth < 0) {
            months = todayMonth - dobMonth;
            years--;
            months = 12 + months;
            days = today.get(Calendar.DATE) < dateOfBirth.get(Calendar.DATE) ? 1 : 0;
            months = months - days;
        } else if (todayMonth - dobMonth == 0) {
            if (today.get(Calendar.DATE) < dateOfBirth.get(Calendar.DATE)) {
                years--;
                months = 11;
            } else {
                months = 0;
            }
        } else {
            months = todayMonth - dobMonth;
            if (today.get(Calendar.DATE) < dateOfBirth.get(Calendar.DATE)) {
                months--;
            }
        }
        if (today.get(Calendar.DATE) > dateOfBirth.get(Calendar.DATE)) {
            days = today.get(Calendar.DATE) - dateOfBirth.get(Calendar.DATE);
        } else if (today.get(Calendar.DATE) < dateOfBirth.get(Calendar.DATE)) {
            int today_days = today.get(Calendar.DATE);
            today.add(Calendar.MONTH, -1);
            days = today.getActualMaximum(Calendar.DAY_OF_MONTH) - dateOfBirth.get(Calendar.DATE) + today_days;
        } else {
            days = 0;
            // When the day of the month matches, a months count of 12 is rolled into one more
            // year.
            if (months == 12) {
                years++;
                months = 0;
            }
        }
        return new Age(days, months, years);
    }

    /**
     * Only digits 1 through 8 have their own case; 0, 9 and anything else fall back to the 1900
     * base.
     */
    private static int getYear(int centuryIndicator, int year) {
        int result;
        switch (centuryIndicator) {
            case 1:
                result = 2000 + year;
                break;
            case 2:
                result = 2000 + year;
                break;
            case 3:
                result = 1900 + year;
                break;
            case 4:
                result = 1900 + year;
                break;
            case 5:
                result = 2000 + year;
                break;
            case 6:
                result = 2000 + year;
                break;
            case 7:
                result = 2100 + year;
                break;
            case 8:
                result = 2100 + year;
                break;
            default:
                result = 1900 + year;
        }
        return result;
    }

    /**
     * Holder for an elapsed days, months and years triple. toString prints it in a form such as "3
     * Years, 2 Months, 5 Days".
     */
    public static final class Age {

        private int days;
        private int months;
        private int years;

        public Age(int days, int months, int years) {
            this.days = days;
            this.months = months;
            this.years = years;
        }

        public int getDays() {
            return days;
        }

        public int getMonths() {
            return months;
        }

        public int getYears() {
            return years;
        }

        @Override
        public String toString() {
            return years + " Years, " + months + " Months, " + days
                    + " Days";
        }
    }
}
