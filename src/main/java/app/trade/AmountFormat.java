package app.trade;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Amounts of the exchange screens, where assets are named by their codes ("USDT", "57C"). */
public final class AmountFormat {

    private AmountFormat() {
    }

    /** The unit shown after an amount: 57C is shown as "C". */
    public static String unitLabel(String assetCode) {
        return "57C".equals(assetCode) ? "C" : assetCode == null ? "" : assetCode;
    }

    private static int decimals(String assetCode) {
        return "57C".equals(assetCode) ? 2 : 6;
    }

    /** The amount at the asset's precision, at least two decimals; "--" for none. */
    public static String formatAmount(BigDecimal amount, String assetCode) {
        if (amount == null) {
            return "--";
        }
        BigDecimal scaled = amount.setScale(decimals(assetCode), RoundingMode.DOWN).stripTrailingZeros();
        if (scaled.scale() < 2) {
            scaled = scaled.setScale(2);
        }
        return scaled.toPlainString();
    }

    public static String formatWithUnit(BigDecimal amount, String assetCode) {
        return formatAmount(amount, assetCode) + " " + unitLabel(assetCode);
    }

    /** The least amount that one exchange takes. */
    public static String formatMinRate(BigDecimal minimum, String assetCode) {
        return "单笔最少兑换 " + formatWithUnit(minimum, assetCode);
    }

    /**
     * "1 USDT = 7.2 C": what one unit of {@code fromAsset} gets of the other asset, from a rate quoted in C per USDT
     * (so one C gets 1 / rate USDT).
     */
    public static String formatRate(String fromAsset, String rate) {
        BigDecimal value = AmountUtils.parseDecimal(rate);
        String toAsset = "57C".equals(fromAsset) ? "USDT" : "57C";
        if ("57C".equals(fromAsset) && value != null) {
            value = value.signum() > 0 ? BigDecimal.ONE.divide(value, 6, RoundingMode.DOWN) : null;
        }
        return "1 " + unitLabel(fromAsset) + " = " + (value == null ? "--" : value.stripTrailingZeros().toPlainString())
                + " " + unitLabel(toAsset);
    }

    /** Typed text as an amount of the asset, or null when it is not a valid positive amount. */
    public static BigDecimal parseAmount(String text, String assetCode) {
        int asset = "57C".equals(assetCode) ? 1 : 2;
        if (AmountUtils.validateAmount(asset, text) != 0) {
            return null;
        }
        String trimmed = text.trim();
        if (trimmed.endsWith(".")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return new BigDecimal(trimmed);
    }
}
