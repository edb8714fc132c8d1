package app.trade;

/** Told when the wallet client starts a new generation: the login or server line changed. */
public interface ApiCallback {
    void onChanged();
}
