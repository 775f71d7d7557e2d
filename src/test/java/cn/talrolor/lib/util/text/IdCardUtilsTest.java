/*
 * Checks IdCardUtils.isValidIdCard against numbers it must accept in both lengths, and against
 * numbers with a wrong check character, an impossible date, a wrong length, an empty string or
 * null.
 */
package cn.talrolor.lib.util.text;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardUtilsTest {

    @Test
    public void acceptsValidNumbers() {
        // An 18-character number whose last character is X passes in either letter case, as the
        // next line shows.
        assertTrue(IdCardUtils.isValidIdCard("11010519491231002X"));
        assertTrue(IdCardUtils.isValidIdCard("11010519491231002x"));
        assertTrue(IdCardUtils.isValidIdCard("440304199001011233"));
        // A February 29 birth date passes when the year is a leap year, while the same day in a
        // non-leap year is rejected below.
        assertTrue(IdCardUtils.isValidIdCard("320102198002290013"));
        // The shorter 15-character form is accepted as well.
        assertTrue(IdCardUtils.isValidIdCard("110105491231002"));
    }

    @Test
    public void rejectsWrongCheckDigitDateOrShape() {
        // This is the same number as the X case above except that it ends in 1, so only the check
        // character is wrong.
        assertFalse(IdCardUtils.isValidIdCard("110105194912310021"));
        // right check digit, impossible birth date (1981-02-29, month 13)
        assertFalse(IdCardUtils.isValidIdCard("320102198102290010"));
        assertFalse(IdCardUtils.isValidIdCard("110105194913310021"));
        // Lengths other than 15 and 18 fail: this one has 16 characters and the next has 11.
        assertFalse(IdCardUtils.isValidIdCard("1101051949123100"));
        assertFalse(IdCardUtils.isValidIdCard("13800000000"));
        assertFalse(IdCardUtils.isValidIdCard(""));
        assertFalse(IdCardUtils.isValidIdCard(null));
    }
}
