package app.trade;

/** A button on an order: the server's action code, its text, and whether it is the main one. */
public final class OrderAction {
    public final String code;
    public final String label;
    public final boolean primary;

    public OrderAction(String code, String label, boolean primary) {
        this.code = code;
        this.label = label;
        this.primary = primary;
    }
}
