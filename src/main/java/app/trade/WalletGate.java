/*
 * Captures the wallet's publication state, configuration, user info and session password flag at
 * one moment, and answers whether a feature may be used. checkAccess walks a fixed order of checks
 * and returns the first failing code, so a paused feature reports 4 before a missing login or
 * password is noticed. The static helpers read asset actions and the 57C settings from the
 * configuration. intercept uses them to block home-screen taps until the published wallet is
 * loaded.
 */
package app.trade;

import app.account.AccountTypes;
import app.ui.layout.ViewUtils;
import app.wallet.handlers.LoadResult;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.calviro.im.wallet.ui.WalletHomeActivity;

import java.util.List;

/**
 * Publication and authorization gate.
 */
public final class WalletGate
{

    /** Publication state. */
    public final int state;

    /**
     * Consulted only for feature 1.
     */
    public final boolean enabled;
    public final JsonObject config;

    /** {@code config.settings}, or null when absent. */
    public final JsonObject settings;

    public final JsonObject userInfo;
    public final boolean hasSession;

    /** The session's {@code paymentPasswordSet}; null without a session. */
    public final Boolean sessionPaymentPasswordSet;


    public WalletGate(int state, boolean enabled, JsonObject config, JsonObject userInfo, ApiQuote session)
    {
        this.state = state;
        this.enabled = enabled;
        this.config = config;
        settings = JsonHelper.getJsonObject(config, "settings");
        this.userInfo = userInfo;
        hasSession = session != null;
        // Kept separately so checkAccess can fall back to it when userInfo lacks
        // paymentPasswordSet.
        sessionPaymentPasswordSet = session == null ? null : session.paymentPasswordSet;
    }


    public static boolean hasAssetAction(JsonObject config, int assetId, String action)
    {
        for (JsonObject entry : (List<JsonObject>) JsonHelper.getJsonObjectList(config, "assets"))
        {
            // Entries whose asset code differs, or whose actions are not an array, are skipped;
            // several entries for the same asset are all searched.
            if(!AccountTypes.assetCode(assetId).equals(JsonHelper.getString(entry, "asset")) || !entry.has("actions") || !entry.get("actions").isJsonArray())
            {
                continue;
            }
            for (JsonElement element : entry.getAsJsonArray("actions"))
            {
                if(element.isJsonPrimitive() && action.equals(element.getAsString()))
                {
                    return true;
                }
            }
        }

        return false;
    }


    public static boolean isC57Configured(JsonObject config)
    {
        JsonObject c57 = JsonHelper.getJsonObject(config, "c57");
        if(c57 == null)
        {
            return false;
        }
        String adMinAmount = JsonHelper.getString(c57, "adMinAmount");
        if(adMinAmount == null || adMinAmount.trim().isEmpty())
        {
            return false;
        }
        String orderMinAmount = JsonHelper.getString(c57, "orderMinAmount");
        if(orderMinAmount == null || orderMinAmount.trim().isEmpty())
        {
            return false;
        }
        // The three timing fields must read as integers, either as a number or as a numeric
        // string.
        if(JsonHelper.getInteger(c57, "paymentTimeoutMinutes") == null || JsonHelper.getInteger(c57, "paymentWarningRemainingPercent") == null || JsonHelper.getInteger(c57, "buyerAppealWaitMinutes") == null)
        {
            return false;
        } else
        {
            // Asset 1 must also allow C2C or TRADE.
            return hasAssetAction(config, 1, "C2C") || hasAssetAction(config, 1, "TRADE");
        }
    }


    public final int checkAccess(int feature, int assetId)
    {
        // States 1 and 2 block every feature before any other check.
        if(state == 1 || state == 2)
        {
            return 1;
        }
        if(feature == 1)
        {
            if(!enabled)
            {
                return 2;
            } else
            {
                return 0;
            }
        }
        // Every feature other than 1 needs config.settings.
        if(settings == null)
        {
            return 3;
        }
        if(feature == 5)
        {
            if(!Boolean.TRUE.equals(JsonHelper.getBoolean(config, "exchangeEnabled")))
            {
                return 4;
            }
        } else
        {
            String pausedKey;
            if(feature == 2)
            {
                pausedKey = "withdrawalPaused";
            } else
            if(feature == 3)
            {
                pausedKey = "transferPaused";
            } else
            {
                pausedKey = "redPacketPaused";
            }
            // A pause flag must be explicitly false; an absent or non-boolean flag counts as
            // paused. Features other than 1, 2, 3 and 5 use redPacketPaused.
            if(!Boolean.FALSE.equals(JsonHelper.getBoolean(settings, pausedKey)))
            {
                return 4;
            }
        }
        // Asset 1 and exchange need the matching action listed for the asset in config.assets.
        if(assetId == 1 || feature == 5)
        {
            String action;
            if(feature == 5)
            {
                action = "EXCHANGE";
            } else
            if(feature == 3)
            {
                action = "TRANSFER";
            } else
            if(feature == 2)
            {
                action = "WITHDRAWAL";
            } else
            {
                action = "RED_PACKET";
            }
            if(!hasAssetAction(config, assetId, action))
            {
                return 4;
            }
        }
        // Codes 5 and 8 come before the password and funding checks. No session and no user info
        // gives 5, and no password flag in either source gives 8; after that, a session alone
        // without user info still gives 5.
        if(!hasSession && userInfo == null)
        {
            return 5;
        }
        Boolean passwordSet = JsonHelper.getBoolean(userInfo, "paymentPasswordSet");
        if(passwordSet == null && sessionPaymentPasswordSet == null)
        {
            return 8;
        }
        if(userInfo == null)
        {
            return 5;
        }
        Boolean fundingEnabled = JsonHelper.getBoolean(userInfo, "fundingEnabled");
        Boolean effectivePasswordSet = JsonHelper.getBoolean(userInfo, "paymentPasswordSet");
        // The user-info flag wins, and the session flag only fills its absence. An explicit false
        // gives 7, and funding that is not explicitly true gives 6. For example, withdrawalPaused
        // false, asset 1 listing WITHDRAWAL, and user info with both flags true make
        // checkAccess(2, 1) return 0.
        if(effectivePasswordSet == null)
        {
            effectivePasswordSet = sessionPaymentPasswordSet;
        }
        if(Boolean.FALSE.equals(effectivePasswordSet))
        {
            return 7;
        }
        if(!Boolean.TRUE.equals(fundingEnabled))
        {
            return 6;
        }
        return 0;
    }


    /**
     * Holds back a tap on a home-screen entry (0 = trade) while the home screen's loaded gate does
     * not offer it: the published wallet (state 3) with its 57C settings. A dialog says so, and
     * true tells the caller that the tap is consumed.
     */
    public static boolean intercept(WalletHomeActivity activity, int entry)
    {
        LoadResult snapshot = activity.snapshot;
        if(snapshot != null && snapshot.error.state == 3 && isC57Configured(snapshot.config))
        {
            return false;
        }
        // The message differs when no snapshot has loaded yet.
        ViewUtils.showConfirmDialog(activity, null, snapshot == null ? "钱包信息加载中，请稍后再试" : "该功能暂未开放", null, null);
        return true;
    }
}
