/*
 * Validates, compares, formats and normalizes decimal amount strings with BigDecimal.
 * validateAmount returns a status code, and normalizeAmount turns that code into an exception
 * message. parseDecimal is the shared parser for the compare, format and sign helpers; it returns
 * null instead of throwing. Asset 1 is checked against the two-decimal pattern, and every other
 * asset against the six-decimal one.
 */
package app.trade;

import app.account.AccountTypes;
import cn.com.chinatelecom.account.api.c.i_2;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.regex.Pattern;

/** Decimal amount helpers. */
public abstract class AmountUtils
{

    static
    {
        BigInteger.TEN.pow(6);
    }

    /**
     * Up to 12 integer digits and 6 fraction digits, with no sign and no leading zeros except a
     * lone 0; "1." also matches.
     */
    public static final Pattern CRYPTO_AMOUNT_PATTERN = Pattern.compile("(0|[1-9][0-9]{0,11})(\\.[0-9]{0,6})?");

    public static final Pattern FIAT_AMOUNT_PATTERN = Pattern.compile("(0|[1-9][0-9]{0,13})(\\.[0-9]{0,2})?");
    /**
     * Accepts an optional minus and a fraction with at least one digit; "1.", ".5", "+1" and
     * exponents do not match.
     */
    public static final Pattern DECIMAL_PATTERN = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");


    /** 0 valid, 1 empty, 2 bad format, 3 too many decimals, 4 zero. */
    public static int validateAmount(int assetId, String s)
    {
        if(s == null)
        {
            return 1;
        }
        String trimmed = s.trim();
        if(trimmed.isEmpty())
        {
            return 1;
        }
        if(trimmed.endsWith("."))
        {
            trimmed = i_2.h(1, 0, trimmed);
        }
        int dot = trimmed.indexOf('.');
        // This check runs before the format check, so "1.1234567" reports 3 rather than 2 when the
        // asset allows fewer places. It fires only when the fraction is all digits.
        if(dot >= 0 && trimmed.length() - dot - 1 > AccountTypes.decimalPlaces(assetId) && trimmed.substring(dot + 1).matches("[0-9]+"))
        {
            return 3;
        }
        // Signs, letters and over-long integer parts fail both patterns and give 2. A matching
        // zero such as "0.00" gives 4.
        if((assetId != 1 ? CRYPTO_AMOUNT_PATTERN : FIAT_AMOUNT_PATTERN).matcher(trimmed).matches())
        {
            return new BigDecimal(trimmed).signum() != 0 ? 0 : 4;
        } else
        {
            return 2;
        }
    }


    public static int compareAmounts(String s, String s1)
    {
        BigDecimal first = parseDecimal(s);
        BigDecimal second = parseDecimal(s1);
        if(first == null || second == null)
        {
            throw new IllegalArgumentException("not comparable");
        } else
        {
            return first.compareTo(second);
        }
    }


    public static String formatAmount(String s)
    {
        BigDecimal value = parseDecimal(s);
        if(value == null)
        {
            return "--";
        }
        BigDecimal normalized;
        if(value.signum() == 0)
        {
            // Zero is rebuilt at scale 0 so that "0.000" formats as "0.00", like other values.
            normalized = new BigDecimal(BigInteger.ZERO, 0);
        } else
        {
            normalized = value.stripTrailingZeros();
        }
        // Pads to at least two decimals. "1.500" strips to 1.5 and prints "1.50"; "100" strips to
        // 1E+2 and prints "100.00"; "1.2345" keeps four decimals.
        if(normalized.scale() < 2)
        {
            normalized = normalized.setScale(2);
        }
        return normalized.toPlainString();
    }


    public static BigDecimal parseDecimal(String s)
    {
        if(s == null)
        {
            return null;
        }
        String trimmed = s.trim();
        if(!DECIMAL_PATTERN.matcher(trimmed).matches())
        {
            return null;
        } else
        {
            return new BigDecimal(trimmed);
        }
    }


    public static int signumOf(String s)
    {
        BigDecimal value = parseDecimal(s);
        if(value == null)
        {
            // Unparseable or null text counts as zero.
            return 0;
        } else
        {
            return value.signum();
        }
    }


    public static String normalizeAmount(String s)
    {
        // Validated as asset 2, so the six-decimal crypto pattern applies.
        int status = validateAmount(2, s);
        if(status != 0)
        {
            String reason;
            if(status != 1)
            {
                if(status != 2)
                {
                    if(status != 3)
                    {
                        if(status != 4)
                        {
                            reason = "null";
                        } else
                        {
                            reason = "ZERO";
                        }
                    } else
                    {
                        reason = "TOO_MANY_DECIMALS";
                    }
                } else
                {
                    reason = "FORMAT";
                }
            } else
            {
                reason = "EMPTY";
            }
            throw new IllegalArgumentException((new StringBuilder()).append("invalid amount: ").append(reason).toString());
        }
        String trimmed = s.trim();
        String plain = trimmed;
        if(trimmed.endsWith("."))
        {
            plain = i_2.h(1, 0, trimmed);
        }
        // Passing validation means the crypto pattern matched, and it admits at most six fraction
        // digits, so setScale(6) only pads: "1.5" becomes "1.500000".
        return (new BigDecimal(plain)).setScale(6).toPlainString();
    }

}
