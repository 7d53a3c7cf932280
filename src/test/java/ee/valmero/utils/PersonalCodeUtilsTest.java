/*
 * The tests check PersonalCodeUtils against fixed codes: gender and birth date from two valid
 * eleven-digit codes, and null results for malformed or missing input.
 */
package ee.valmero.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

/** The symptom checker and the insurance settings read gender and birth date off the personal code. */
public class PersonalCodeUtilsTest {

    @Test
    public void readsGenderAndBirthDateFromAValidCode() {
        // Going by these cases, a leading 3 gives male and a 1985 birth, and a leading 6 gives
        // female and a 2012 birth.
        assertEquals("male", PersonalCodeUtils.parseGender("38501310002"));
        assertEquals("female", PersonalCodeUtils.parseGender("61207150003"));

        Calendar birth = Calendar.getInstance();
        // Digits two to seven hold the date: 850131 reads as 31 January 1985.
        birth.setTime(PersonalCodeUtils.parseBirthDate("38501310002"));
        assertEquals(1985, birth.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, birth.get(Calendar.MONTH));
        assertEquals(31, birth.get(Calendar.DAY_OF_MONTH));

        birth.setTime(PersonalCodeUtils.parseBirthDate("61207150003"));
        assertEquals(2012, birth.get(Calendar.YEAR));
        assertEquals(Calendar.JULY, birth.get(Calendar.MONTH));
    }

    @Test
    public void rejectsCodesThatAreNotElevenDigits() {
        // Ten digits and an eleven-character code with a letter each give null, and so does a null
        // code for getAge.
        assertNull(PersonalCodeUtils.parseGender("3850131000"));
        assertNull(PersonalCodeUtils.parseBirthDate("3850131000A"));
        assertNull(PersonalCodeUtils.getAge(null));
    }
}
