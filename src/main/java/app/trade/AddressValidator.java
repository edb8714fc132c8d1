/*
 * Decides whether text is a well-formed Tron-style address. The trimmed text must be 34 characters
 * starting with 'T'. It is Base58-decoded through a big integer into bytes, and the result must be
 * 25 bytes with a leading byte of 65. The last four bytes must equal the first four bytes of a
 * double SHA-256 over the first 21. Every failed step returns false rather than throwing.
 */
package app.trade;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/** Address validation helpers. */
public abstract class AddressValidator
{

    public static final BigInteger BASE58_BASE = BigInteger.valueOf(58L);


    public static boolean isValidTronAddress(String address)
    {
        if(address == null)
        {
            return false;
        }
        String trimmed = address.trim();
        // The cheap length and prefix checks run before the big-integer decode; surrounding
        // whitespace is ignored.
        if(trimmed.length() != 34 || trimmed.charAt(0) != 'T')
        {
            return false;
        }
        // Base58 decode; null on an invalid character.
        BigInteger value = BigInteger.ZERO;
        byte decoded[];
        int i = 0;
        while(true)
        {
            if(i >= trimmed.length())
            {
                byte magnitude[] = value.toByteArray();
                // toByteArray adds a zero sign byte when the top bit of the magnitude is set, and
                // dropping it keeps the decoded length exact.
                if(magnitude.length > 1 && magnitude[0] == 0)
                {
                    magnitude = Arrays.copyOfRange(magnitude, 1, magnitude.length);
                }
                int leadingZeros;
                // Each leading '1' stands for a zero byte that the big integer cannot hold. Since
                // the first character was already checked to be 'T', this count is always zero
                // here.
                for(leadingZeros = 0; leadingZeros < trimmed.length() && trimmed.charAt(leadingZeros) == '1'; leadingZeros++) { }
                decoded = new byte[magnitude.length + leadingZeros];
                System.arraycopy(magnitude, 0, decoded, leadingZeros, magnitude.length);
                break;
            }
            int digit = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".indexOf(trimmed.charAt(i));
            if(digit < 0)
            {
                decoded = null;
                break;
            }
            // This is a Horner step, value = value * 58 + digit: the prefix "T2" gives 26 * 58 + 1
            // = 1509.
            value = value.multiply(BASE58_BASE).add(BigInteger.valueOf(digit));
            i++;
        }
        if(decoded == null || decoded.length != 25 || decoded[0] != 65)
        {
            return false;
        }
        byte payload[] = Arrays.copyOfRange(decoded, 0, 21);
        byte checksum[] = Arrays.copyOfRange(decoded, 21, 25);
        byte firstHash[];
        try
        {
            firstHash = MessageDigest.getInstance("SHA-256").digest(payload);
        }
        catch(NoSuchAlgorithmException e)
        {
            // SHA-256 is a required algorithm on every Java platform, so this path is not
            // expected; the exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        byte secondHash[];
        try
        {
            secondHash = MessageDigest.getInstance("SHA-256").digest(firstHash);
        }
        catch(NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
        // Bytes 21..24 are compared with the first four bytes of SHA-256(SHA-256(bytes 0..20)).
        return Arrays.equals(checksum, Arrays.copyOfRange(secondHash, 0, 4));
    }
}
