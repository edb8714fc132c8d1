package app.trade;

/** An open wallet session: the access token that later calls carry, until {@code expiresAt}. */
public final class ApiQuote {

    /** The login and server line that the session belongs to. */
    public final WalletScope account;
    public final String accessToken;
    /** Server-clock millis. */
    public final long expiresAt;
    public final String walletUid;
    public final String sourceSystemId;
    public final String sourceUserId;
    /** Null when the server didn't say. */
    public final Boolean paymentPasswordSet;

    public ApiQuote(WalletScope scope, String accessToken, long expiresAt, String walletUid, String sourceSystemId,
            String sourceUserId, Boolean paymentPasswordSet) {
        this.account = scope;
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
        this.walletUid = walletUid;
        this.sourceSystemId = sourceSystemId;
        this.sourceUserId = sourceUserId;
        this.paymentPasswordSet = paymentPasswordSet;
    }
}
