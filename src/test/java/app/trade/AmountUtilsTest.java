/*
 * Pins down amount handling in AmountUtils and AccountTypes for ASSET_57C, which takes two
 * decimals, and USDT, which takes six. It covers validation codes, normalizing, comparing,
 * formatting and minor units.
 */
package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.account.AccountTypes;

import java.math.BigInteger;

import org.junit.Test;

public class AmountUtilsTest {
    private static final int C57 = AccountTypes.ASSET_57C;
    private static final int USDT = AccountTypes.ASSET_USDT;

    @Test
    public void anAmountIsCheckedAgainstItsAssetsDecimalsAndNormalizedToThem() {
        // Result 0 means valid, and surrounding spaces and a trailing point are accepted.
        assertEquals(0, AmountUtils.validateAmount(C57, " 12.5 "));
        assertEquals(0, AmountUtils.validateAmount(USDT, "1."));
        // Result 3 means too many decimals: three are too many for C57 and seven for USDT, while
        // six pass for USDT.
        assertEquals(3, AmountUtils.validateAmount(C57, "1.234"));
        assertEquals(0, AmountUtils.validateAmount(USDT, "1.234567"));
        assertEquals(3, AmountUtils.validateAmount(USDT, "1.2345678"));
        // Normalizing pads to the asset's decimals; the one-argument form pads to six, as for
        // USDT.
        assertEquals("1.50", AccountTypes.normalizeAmount(C57, "1.5"));
        assertEquals("1.500000", AccountTypes.normalizeAmount(USDT, "1.5"));
        assertEquals("1.500000", AmountUtils.normalizeAmount("1.5"));
    }

    @Test
    public void emptyMalformedAndZeroAmountsAreToldApart() {
        // Result 1 is null or blank; result 2 is a negative number, stray characters or too many
        // integer digits; result 4 is zero.
        assertEquals(1, AmountUtils.validateAmount(USDT, null));
        assertEquals(1, AmountUtils.validateAmount(USDT, "  "));
        assertEquals(2, AmountUtils.validateAmount(USDT, "-1"));
        assertEquals(2, AmountUtils.validateAmount(USDT, "1.2x"));
        // Thirteen integer digits fail for USDT, while fourteen still pass for C57.
        assertEquals(2, AmountUtils.validateAmount(USDT, "1234567890123"));
        assertEquals(0, AmountUtils.validateAmount(C57, "12345678901234"));
        assertEquals(4, AmountUtils.validateAmount(C57, "0.00"));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> AmountUtils.normalizeAmount("0"));
        assertEquals("invalid amount: ZERO", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> AccountTypes.normalizeAmount(C57, "1.234"));
    }

    @Test
    public void amountsCompareByValueAndPrintWithAtLeastTwoDecimals() {
        assertEquals(0, AmountUtils.compareAmounts("1.50", "1.5"));
        // Exponent notation is refused when comparing.
        assertThrows(IllegalArgumentException.class, () -> AmountUtils.compareAmounts("1e3", "1"));
        // Formatting trims trailing zeros down to two decimals, keeps further digits when they are
        // not zero, and prints non-numbers as --.
        assertEquals("1.50", AmountUtils.formatAmount("1.500"));
        assertEquals("100.00", AmountUtils.formatAmount("100"));
        assertEquals("1.2345", AmountUtils.formatAmount("1.2345"));
        assertEquals("0.00", AmountUtils.formatAmount("0.000"));
        assertEquals("--", AmountUtils.formatAmount("abc"));
        // The asset form cuts extra decimals without rounding, so 12.349 becomes 12.34, and it
        // appends a unit.
        assertEquals("12.34 C", AccountTypes.formatAmount(C57, "12.349"));
        assertEquals("0.123456 USDT", AccountTypes.formatAmount(USDT, "0.1234569"));
    }

    @Test
    public void minorUnitsAreExactAndConfigLimitsRoundInward() {
        assertEquals(BigInteger.valueOf(1_500_000), AccountTypes.toMinorUnits(USDT, "1.5"));
        // 1.005 has more decimals than C57 allows, so there is no exact minor amount and null
        // comes back.
        assertNull(AccountTypes.toMinorUnits(C57, "1.005"));
        // Config limits round inward: true rounds 1.001 up to 101 minor units, and false rounds
        // 1.009 down to 100.
        assertEquals(BigInteger.valueOf(101), AccountTypes.parseConfigAmount(C57, "1.001", true));
        assertEquals(BigInteger.valueOf(100), AccountTypes.parseConfigAmount(C57, "1.009", false));
        assertEquals("0.000150", AccountTypes.toAmountString(USDT, BigInteger.valueOf(150)));
    }
}
