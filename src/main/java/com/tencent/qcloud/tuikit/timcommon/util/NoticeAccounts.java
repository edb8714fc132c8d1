package com.tencent.qcloud.tuikit.timcommon.util;

import com.tencent.qcloud.tuicore.TUILogin;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The set of notice accounts this client trusts for the current session.
 *
 * <p>The trusted accounts, the optional wallet account and the expected {@code sdkAppId} are kept per
 * {@code sdkAppId/loginUser} pair. When that pair changes, the previous configuration is dropped and reloaded
 * from {@link #store}.</p>
 */
public final class NoticeAccounts {

    /**
     * The account trusted when no configuration has been loaded.
     */
    public static final String DEFAULT_NOTICE_ACCOUNT = "10001";

    /**
     * Persistent provider installed by the host application.
     *
     * <p>{@link #load} returns {@code [noticeAccount, walletAccount, sdkAppId]} for the given user, or {@code null}
     * when nothing is cached.</p>
     */
    public interface Store {
        String[] load(String sdkAppID, String loginUser);
    }

    /** Installed by host applications; when null, only {@link #DEFAULT_NOTICE_ACCOUNT} is trusted. */
    public static volatile Store store;

    /**
     * The current trusted notice accounts.
     */
    private static Set<String> trusted;
    /**
     * Optional wallet notification account.
     */
    private static String wallet;
    /**
     * The sdkAppId required by the current configuration; null when the configuration has none.
     */
    private static String expectedSdkAppID;
    /**
     * The {@code sdkAppId/loginUser} pair the current configuration was loaded for.
     */
    private static String seededFor;

    /**
     * Notified after the trusted account configuration changes.
     */
    public interface Listener {
        void noticeAccountsChanged();
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private NoticeAccounts() {}

    public static void addListener(Listener listener) { if (listener != null) listeners.add(listener); }

    public static void removeListener(Listener listener) { listeners.remove(listener); }

    /**
     * Whether the given account is a trusted notice account in the current session.
     */
    public static boolean isNoticeAccount(String peer) {
        Set<String> currentTrusted;
        String currentExpectedAppId;
        // The trusted set and the expected sdkAppId are read under one lock, so both always come
        // from the same configuration even if a session switch or apply runs at the same time.
        synchronized (NoticeAccounts.class) {
            ensureSeeded();
            currentTrusted = trusted;
            currentExpectedAppId = expectedSdkAppID;
        }
        String current = currentSdkAppID();
        return trusts(currentTrusted, currentExpectedAppId, current, peer);
    }

    /** Whether {@code peer} is trusted under the given account set and sdkAppId requirement. */
    public static boolean trusts(Set<String> rawTrusted, String rawExpected, String rawCurrent,
                                 String peer) {
        if (peer == null || peer.isEmpty()) return false;
        // No configuration loaded: only the default account is trusted.
        if (rawTrusted == null) return DEFAULT_NOTICE_ACCOUNT.equals(peer);
        if (!rawTrusted.contains(peer)) return false;
        // An empty or absent expected sdkAppId accepts any app. Otherwise the string must match
        // exactly: an expected "5" matches only when the current app id is 5.
        return rawExpected == null || rawExpected.isEmpty() || rawExpected.equals(rawCurrent);
    }

    /**
     * Whether the account is a trusted notice account that is also the configured wallet account.
     */
    public static boolean isWalletAccount(String account) {
        if (account == null) return false;
        // This call seeds the configuration for the current session before the wallet field is
        // read.
        if (!isNoticeAccount(account)) return false;
        synchronized (NoticeAccounts.class) { return account.equals(wallet); }
    }

    /**
     * Replaces the current account configuration and notifies listeners if anything changed.
     *
     * @param noticeAccount Notice source account.
     * @param walletAccount Optional wallet account.
     * @param sdkAppId The {@code sdkAppId} the configuration belongs to; may be empty.
     */
    public static void apply(String noticeAccount, String walletAccount, String sdkAppId) {
        boolean changed;
        synchronized (NoticeAccounts.class) {
            // Seeding first records the current session key. Otherwise the next seeding check for
            // this session would wipe the values applied here.
            ensureSeeded();
            Set<String> old = trusted;
            String oldWallet = wallet;
            String oldExpectedAppId = expectedSdkAppID;
            applyLocked(noticeAccount, walletAccount, sdkAppId);
            // Sets are compared by content, so applying the same values again notifies no one.
            changed = !Objects.equals(old, trusted) || !Objects.equals(oldWallet, wallet)
                    || !Objects.equals(oldExpectedAppId, expectedSdkAppID);
        }
        if (changed) {
            // Listeners run outside the lock, so they can call back into this class.
            for (Listener listener : listeners) listener.noticeAccountsChanged();
        }
    }

    private static void applyLocked(String noticeAccount, String walletAccount, String sdkAppId) {
        trusted = trusted(noticeAccount, walletAccount);
        // Empty strings become null, so "" and null are treated the same everywhere else.
        wallet = walletAccount == null || walletAccount.isEmpty() ? null : walletAccount;
        expectedSdkAppID = sdkAppId == null || sdkAppId.isEmpty() ? null : sdkAppId;
    }

    private static String currentSdkAppID() {
        // The int app id becomes a decimal string so it can be compared with the stored string
        // sdkAppId.
        return String.valueOf(TUILogin.getSdkAppId());
    }

    /**
     * Builds the trusted set from the non-empty notice and wallet accounts.
     */
    public static Set<String> trusted(String noticeAccount, String walletAccount) {
        Set<String> set = new HashSet<>();
        if (noticeAccount != null && !noticeAccount.isEmpty()) set.add(noticeAccount);
        if (walletAccount != null && !walletAccount.isEmpty()) set.add(walletAccount);
        // The set is unmodifiable because it is handed out of the lock as a snapshot.
        return Collections.unmodifiableSet(set);
    }

    /** Reloads the configuration once per {@code sdkAppId/loginUser} pair. */
    private static synchronized void ensureSeeded() {
        String user = TUILogin.getLoginUser();
        // A null user maps to an empty part, so signed-out has its own key. For example, app 5
        // with user "u1" gives "5/u1".
        String key = currentSdkAppID() + "/" + (user == null ? "" : user);
        if (key.equals(seededFor)) return;
        seededFor = key;
        // Everything is cleared first, so a missing store, a null result or a malformed result
        // leaves only the default account trusted.
        trusted = null; wallet = null; expectedSdkAppID = null;
        Store provider = store;
        String[] cached = provider == null || user == null || user.isEmpty()
                ? null : provider.load(currentSdkAppID(), user);
        // Only an array of exactly three entries is applied. Any other length keeps the
        // defaults-only state.
        if (cached != null && cached.length == 3) applyLocked(cached[0], cached[1], cached[2]);
    }
}
