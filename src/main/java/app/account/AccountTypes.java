/*
 * Maps the two asset numbers to a service code, a unit label and a number of decimals. It finds an
 * asset's account in a wallet reply and converts amounts between decimal strings and BigInteger
 * minor units. Display and conversion parse through AmountUtils.parseDecimal and answer unreadable
 * input with "--" or null, while assetCode and normalizeAmount throw instead. Any asset number
 * other than 1 gets USDT's label and decimals, but assetCode rejects it. The last helpers map a
 * build mode name and login types to numbers and wrap one item in a list.
 */
package app.account;

import app.trade.AmountUtils;
import app.trade.JsonHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * The wallet's assets and their amounts. Asset 1 is 57C (2 decimals, shown as "C"), asset 2 is
 * USDT (6 decimals). Amounts travel as decimal strings and are counted in minor units (the
 * smallest step of the asset) where they are added up.
 */
public final class AccountTypes {

    public static final int ASSET_57C = 1;
    public static final int ASSET_USDT = 2;

    private AccountTypes() {
    }

    /** The code that the wallet service uses for the asset. */
    public static String assetCode(int asset) {
        switch (asset) {
            case ASSET_57C:
                return "57C";
            case ASSET_USDT:
                return "USDT";
            default:
                throw new IllegalArgumentException("unknown asset " + asset);
        }
    }

    /** The unit shown after an amount. */
    public static String assetLabel(int asset) {
        return asset == ASSET_57C ? "C" : "USDT";
    }

    public static int decimalPlaces(int asset) {
        // Every asset other than 57C gets 6 decimals, so 100 C is 10000 minor units and 1 USDT is
        // 1000000.
        return asset == ASSET_57C ? 2 : 6;
    }

    /**
     * The asset's account in a GET /me/wallet reply: the entry of {@code accounts} whose
     * {@code asset} is the asset's code; for USDT the single-asset {@code balances} object when
     * there is no such list.
     */
    public static JsonObject accountOf(int asset, JsonObject wallet) {
        if (wallet == null) {
            return null;
        }
        String code = assetCode(asset);
        JsonElement accounts = wallet.get("accounts");
        // When the reply has an accounts array, only that array is searched. Entries that are not
        // objects are skipped, and a code that no entry matches gives null, even for USDT.
        if (accounts != null && accounts.isJsonArray()) {
            for (JsonElement element : (JsonArray) accounts) {
                if (element.isJsonObject() && code.equals(JsonHelper.getString(element.getAsJsonObject(), "asset"))) {
                    return element.getAsJsonObject();
                }
            }
            return null;
        }
        // The balances object is used only when there is no accounts array, and only for USDT.
        return asset == ASSET_USDT ? JsonHelper.getJsonObject(wallet, "balances") : null;
    }

    /** The available amount of the asset, or null when the reply has none. */
    public static String availableBalance(int asset, JsonObject wallet) {
        return JsonHelper.getString(accountOf(asset, wallet), "available");
    }

    /** The amount with the asset's decimals (at least two shown), without unit; "--" when unreadable. */
    public static String formatDisplay(int asset, String amount) {
        BigDecimal value = AmountUtils.parseDecimal(amount);
        if (value == null) {
            return "--";
        }
        // The amount is cut, not rounded, to the asset's decimals, then trailing zeros are
        // dropped. For USDT, "12.3456789" gives 12.345678 and "12.500" gives 12.5.
        BigDecimal scaled = value.setScale(decimalPlaces(asset), RoundingMode.DOWN).stripTrailingZeros();
        // Fewer than two decimals are padded back to two, so 12.5 shows as "12.50".
        // stripTrailingZeros turns 100 into 1E+2 with a negative scale, which this also lifts back
        // to "100.00".
        if (scaled.scale() < 2) {
            scaled = scaled.setScale(2);
        }
        return scaled.toPlainString();
    }

    /** The amount with its unit, e.g. "12.50 USDT" or "100.00 C". */
    public static String formatAmount(int asset, String amount) {
        return formatDisplay(asset, amount) + " " + assetLabel(asset);
    }

    /**
     * Input checked by {@link AmountUtils#validateAmount} as the amount that the service takes, at
     * the asset's scale ("1.5" gives "1.50" for 57C). Invalid input throws.
     */
    public static String normalizeAmount(int asset, String text) {
        // validateAmount returns 0 for accepted input; any other code throws here without saying
        // which code it was.
        if (AmountUtils.validateAmount(asset, text) != 0) {
            throw new IllegalArgumentException("invalid amount");
        }
        String trimmed = text.trim();
        // A trailing dot is dropped before parsing, so "5." for USDT gives "5.000000".
        if (trimmed.endsWith(".")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        // setScale without a rounding mode only adds zeros; input with more decimals than the
        // asset allows would throw ArithmeticException here.
        return new BigDecimal(trimmed).setScale(decimalPlaces(asset)).toPlainString();
    }

    /** A decimal amount in minor units; null when it doesn't parse or has too many decimals. */
    public static BigInteger toMinorUnits(int asset, String amount) {
        BigDecimal value = AmountUtils.parseDecimal(amount);
        if (value == null) {
            return null;
        }
        try {
            // toBigIntegerExact throws when a fraction is left after moving the point, and that
            // becomes null. For 57C, "1.25" gives 125 but "1.255" gives null.
            return value.movePointRight(decimalPlaces(asset)).toBigIntegerExact();
        } catch (ArithmeticException e) {
            return null;
        }
    }

    /**
     * A limit from the service's settings in minor units: a minimum is rounded up and a maximum down
     * to the asset's step. Null when the setting is missing or unreadable.
     */
    public static BigInteger parseConfigAmount(int asset, String amount, boolean minimum) {
        BigDecimal value = AmountUtils.parseDecimal(amount);
        if (value == null) {
            return null;
        }
        // CEILING lifts a minimum and FLOOR lowers a maximum to a whole minor unit, so both stay
        // inside the configured range. For 57C, "0.015" gives 2 as a minimum and 1 as a maximum.
        return value.movePointRight(decimalPlaces(asset))
                .setScale(0, minimum ? RoundingMode.CEILING : RoundingMode.FLOOR).toBigInteger();
    }

    /** Minor units back to the decimal string at the asset's scale; null stays null. */
    public static String toAmountString(int asset, BigInteger minorUnits) {
        if (minorUnits == null) {
            return null;
        }
        // The BigInteger is taken as the unscaled value, so 125 for 57C gives "1.25" and 5 for
        // USDT gives "0.000005".
        return new BigDecimal(minorUnits, decimalPlaces(asset)).toPlainString();
    }

    /** The wallet mode named by the build: "SERVER" is the full, server-backed wallet (3). */
    public static int parseType(String name) {
        // Only "SERVER" is known; any other name, null included, throws.
        if ("SERVER".equals(name)) {
            return 3;
        }
        throw new IllegalArgumentException("unknown wallet mode " + name);
    }

    /** A login type (1 phone, 2 e-mail) as the "type" field of the account forms: its number. */
    public static String typeName(int loginType) {
        // typeName(2) gives "2".
        return String.valueOf(loginType);
    }

    /** The stored form of a login type: the same number. */
    public static int fromCode(int loginType) {
        return loginType;
    }

    /** A new modifiable list holding the one item. */
    public static ArrayList<String> listOf(String item) {
        // Each call builds a new ArrayList, so callers can add to it without affecting one
        // another.
        ArrayList<String> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
