/*
 * Checks three form validators directly against sample inputs. Card numbers pass with sixteen
 * plain digits, a failed password reports a code per missing class of character, and phone numbers
 * pass or fail on length and characters.
 */
package com.bratedex.base.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the card, password and phone fields of checkout and account forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void cardNumberNeedsSixteenDigits() {
        CardNumberValidator validator = new CardNumberValidator();
        assertTrue(validator.validate("4111111111111111"));
        // A spaced entry holding fourteen digits fails, and so do fifteen plain digits below.
        assertFalse(validator.validate("4111 1111 1111 11"));
        assertEquals("Please enter valid card number", validator.getMessage());
        assertFalse(validator.validate("411111111111111"));
    }

    @Test
    public void passwordCodesNameTheMissingClassOfCharacter() {
        PasswordValidator validator = new PasswordValidator();
        assertFalse(validator.validate("Ab1!"));
        // The message after a password failure is a numeric code string, not readable text.
        assertEquals("1", validator.getMessage());
        assertFalse(validator.validate("abcdefg1!"));
        assertEquals("2", validator.getMessage());
        assertTrue(validator.validate("Abcdefg1!"));
        // Reusing one validator checks that a failing password after a passing one is judged on
        // its own.
        assertFalse("flags of an earlier password must not carry over", validator.validate("abcdefgh"));
    }

    @Test
    public void phoneTakesFiveToElevenDigitsOrPlus() {
        PhoneValidator validator = new PhoneValidator();
        assertTrue(validator.validate("+63912345"));
        // The hyphen makes this fail even though its digit count is within range.
        assertFalse(validator.validate("0912-345"));
        // Twelve digits is one more than the eleven allowed.
        assertFalse(validator.validate("123456789012"));
        assertEquals("Invalid mobile number", validator.getMessage());
    }
}
