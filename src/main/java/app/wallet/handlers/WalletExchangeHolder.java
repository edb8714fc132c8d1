/*
 * Keeps a final reference to a WalletExchangeActivity, set once by the constructor.
 */
package app.wallet.handlers;

import com.calviro.im.wallet.ui.WalletExchangeActivity;

/**
 * 持有 WalletExchangeActivity 的引用。
 */
public final class WalletExchangeHolder {
    public final WalletExchangeActivity activity;
    public WalletExchangeHolder(WalletExchangeActivity a) { activity = a; }
}
