package app.trade;

/**
 * One line of an order's details: {@code level} 1 a plain row, 2 a row whose value can be
 * copied, 3 the payment method row.
 */
public final class DetailItem {
    public final int level;
    public final String key;
    public final String value;

    public DetailItem(int level, String key, String value) {
        this.level = level;
        this.key = key;
        this.value = value;
    }
}
