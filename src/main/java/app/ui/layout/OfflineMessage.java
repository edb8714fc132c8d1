package app.ui.layout;

/** What an offline push or a notice card points to: its kind ({@code type}) and its payload ({@code data}). */
public class OfflineMessage {
    public int type;
    public String data;
}
