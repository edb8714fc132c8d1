package app.trade;

/**
 * Where an order stands, as its banner shows it: {@code stage} picks the icon (1 waiting, 2 needs
 * attention, 3 done, 4 cancelled), {@code tone} the colour, and {@code countdown} whether the time
 * left is shown beside the title.
 */
public final class OrderStage {
    public final int stage;
    public final String title;
    public final int tone;
    public final String description;
    public final boolean countdown;

    public OrderStage(int stage, String title, int tone, String description, boolean countdown) {
        this.stage = stage;
        this.title = title;
        this.tone = tone;
        this.description = description;
        this.countdown = countdown;
    }
}
