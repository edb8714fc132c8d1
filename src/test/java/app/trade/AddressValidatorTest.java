/*
 * Checks AddressValidator.isValidTronAddress on a 34-character address and on copies of it that
 * are each broken in one way.
 */
package app.trade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AddressValidatorTest {
    private static final String VALID = "TA4Y62o6YC2Zsck9rZVGTvqW1AQ7X9zTnj";

    @Test
    public void acceptsAnAddressWithItsChecksum() {
        assertTrue(AddressValidator.isValidTronAddress(VALID));
        // Spaces around the address are ignored.
        assertTrue(AddressValidator.isValidTronAddress(" " + VALID + " "));
    }

    @Test
    public void refusesBadChecksumCharacterPrefixAndLength() {
        // Changing the last character breaks the checksum, a last character of 0 is a refused
        // character, X replaces the leading T, and dropping the first character leaves 33
        // characters.
        assertFalse(AddressValidator.isValidTronAddress(VALID.substring(0, 33) + "k"));
        assertFalse(AddressValidator.isValidTronAddress(VALID.substring(0, 33) + "0"));
        assertFalse(AddressValidator.isValidTronAddress("X" + VALID.substring(1)));
        assertFalse(AddressValidator.isValidTronAddress(VALID.substring(1)));
        assertFalse(AddressValidator.isValidTronAddress(null));
    }
}
