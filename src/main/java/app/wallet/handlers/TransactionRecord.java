/*
 * Immutable row model for one wallet record, built by fromJson from the record's JSON and the
 * bucket (tab) it was loaded under. fromJson formats createdAt as HH:mm, then picks the title,
 * subtitle, signed amount text and incoming flag by bucket: 1 deposit, 2 withdrawal, 3 transfer, 4
 * red packet, anything else a ledger entry. A business type derived afterwards chooses the icon
 * and colour.
 */
package app.wallet.handlers;

import com.google.gson.JsonObject;
import com.linkoo.chat.R;
import com.calviro.im.wallet.ui.WalletRecordsActivity;

import android.support.v4.media.c_2;
import android.support.v4.media.g_2;

import app.trade.AmountUtils;
import app.trade.JsonHelper;
import app.trade.OrderFormatter;
import app.trade.TimeFormat;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TransactionRecord {
    public final int iconRes;
    /**
     * Colour int: the below-minimum colour when that check holds, otherwise chosen by business
     * type.
     */
    public final int color;
    public final String title;
    public final String subtitle;
    /**
     * Display text with its sign, or a word such as 查看 ("view"), so it cannot be parsed as a
     * number.
     */
    public final String amount;
    public final String unit;
    /**
     * True when the row counts as money coming in; each bucket decides this by its own rule below.
     */
    public final boolean incoming;
    public TransactionRecord(int iconRes, int color, String title, String subtitle, String amount, String unit, boolean isIncoming) { this.iconRes = iconRes; this.color = color; this.title = title; this.subtitle = subtitle; this.amount = amount; this.unit = unit; this.incoming = isIncoming; }
    public static TransactionRecord fromJson(int bucket, JsonObject item) { String subtitleTime; String formatedamount;
        long parsedTime = TimeFormat.parseIsoTime(JsonHelper.getString(item, "createdAt"));
        // A negative parse result means no usable time, so the subtitle's time part is empty.
        if (parsedTime < 0) {
            subtitleTime = "";
        } else {
            subtitleTime = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(parsedTime));
        }
        // Computed for every bucket but used only in buckets 1, 2 and 4.
        String statusLabel = WalletRecordsActivity.formatStatus(bucket, JsonHelper.getString(item, "status"));
        boolean is57C = OrderFormatter.is57CAsset(item);
        int businessType = 0;
        String primerytitle = "";
        String deltaTitle;
        String deltaString;
        String subtitle;
        boolean signum;
        switch (bucket) {
            case 2:
                // For withdrawals the amount is always shown as negative, preferring totalDebit
                // over amount; a -- result from formatAmount becomes —. For example, totalDebit
                // 10.5 gives - followed by the formatted 10.5.
                subtitle = g_2.l(subtitleTime, " · ", statusLabel);
                StringBuilder sb = new StringBuilder();
                sb.append('-');
                String deltaStr = JsonHelper.getString(item, "amount");
                deltaString = JsonHelper.getString(item, "totalDebit");
                if (deltaString != null) {
                    deltaStr = deltaString;
                }
                deltaStr = AmountUtils.formatAmount(deltaStr);
                if ("--".equals(deltaStr)) {
                    deltaStr = "—";
                }
                sb.append(deltaStr);
                formatedamount = sb.toString();
                signum = false;
                deltaTitle = "提现";
                break;
            case 3:
                // Direction comes from comparing senderWalletUid with getAccountLabel(): a sent
                // transfer shows - and is not incoming, a received one shows +. The subtitle joins
                // the time and the note.
                boolean fromSelf = WalletRecordsActivity.getAccountLabel().equals(JsonHelper.getString(item, "senderWalletUid"));
                deltaTitle = fromSelf ? "转出" : "转入";
                String note = JsonHelper.getString(item, "note");
                String noteStr = note == null ? primerytitle : note;
                subtitle = OrderFormatter.joinNonEmpty(subtitleTime, noteStr);
                formatedamount = (fromSelf ? "-" : "+") + OrderFormatter.formatAmount(JsonHelper.getString(item, "amount"), is57C);
                signum = !fromSelf;
                break;
            case 4:
                boolean fromSelf2 = WalletRecordsActivity.getAccountLabel().equals(JsonHelper.getString(item, "senderWalletUid"));
                // A sent packet shows minus its totalAmount; a received packet shows 查看 ("view")
                // instead of an amount.
                deltaTitle = fromSelf2 ? "发出的红包" : "领取的红包";
                String greeting = JsonHelper.getString(item, "greeting");
                if (greeting != null) {
                    primerytitle = greeting;
                }
                subtitle = OrderFormatter.joinNonEmpty(subtitleTime, statusLabel, primerytitle);
                formatedamount = fromSelf2 ? "-" + OrderFormatter.formatAmount(JsonHelper.getString(item, "totalAmount"), is57C) : "查看";
                signum = !fromSelf2;
                break;
            case 1:
                String amountString = JsonHelper.getString(item, "amount");
                String depositBusinessString = AmountUtils.formatAmount(amountString);
                if ("--".equals(depositBusinessString)) {
                    depositBusinessString = "—";
                }
                subtitle = g_2.l(subtitleTime, " · ", statusLabel);
                // A below-minimum deposit gets no + and is not incoming, e.g. amount 20 shows +20
                // normally but 20 when below the minimum.
                boolean belowMinimum = WalletRecordsActivity.isBelowMinimum(bucket, item);
                signum = !belowMinimum;
                formatedamount = !belowMinimum ? g_2.B("+", depositBusinessString) : depositBusinessString;
                deltaTitle = "充值";
                break;
            default:
                // Ledger titles take the first matching pattern in this order, so the EXCHANGE_
                // and C2C_ prefixes win over keywords: C2C_PACKET_REFUND gives 57C 挂单交易, not 红包退回.
                // A type that matches nothing is shown as is.
                deltaString = JsonHelper.getString(item, "delta");
                String businessString = JsonHelper.getString(item, "businessType");
                deltaTitle = "资金变动";
                if (!(businessString == null || businessString.isEmpty())) {
                    if (!businessString.isEmpty()) {
                        String canonical = businessString.toUpperCase(Locale.ROOT);
                        if (canonical.startsWith("EXCHANGE_")) {
                            deltaTitle = "币种兑换";
                        } else if (canonical.equals("C2C_ORDER_RELEASE")) {
                            deltaTitle = "57C 交易成交";
                        } else if (canonical.startsWith("C2C_")) {
                            deltaTitle = "57C 挂单交易";
                        } else if (canonical.contains("REFUND")) {
                            deltaTitle = "红包退回";
                        } else if (canonical.contains("CLAIM")) {
                            deltaTitle = "领取红包";
                        } else if (canonical.contains("PACKET")) {
                            deltaTitle = "群红包";
                        } else if (canonical.contains("DEPOSIT")) {
                            deltaTitle = "充值";
                        } else if (canonical.contains("WITHDRAWAL")) {
                            // Within withdrawals, CANCEL wins over FEE, and FEE wins over REJECT
                            // or FAIL.
                            if (canonical.contains("CANCEL")) {
                                deltaTitle = "提现撤销";
                            } else if (canonical.contains("FEE")) {
                                deltaTitle = "提现网络费用";
                            } else if (canonical.contains("REJECT") || canonical.contains("FAIL")) {
                                deltaTitle = "提现退回";
                            } else {
                                deltaTitle = "提现";
                            }
                        } else if (canonical.contains("ADJUST")) {
                            deltaTitle = "余额调整";
                        } else if (canonical.contains("TRANSFER")) {
                            deltaTitle = "转账";
                        } else {
                            deltaTitle = businessString;
                        }
                    }
                    if (deltaTitle.equals(businessString) && businessString.toUpperCase(Locale.ROOT).contains("ADJUST")) {
                        deltaTitle = "余额调整";
                    }
                }
                // The subtitle is the time, a dot, then the label for the record's own bucket
                // field.
                subtitle = g_2.w(subtitleTime, " · ").append(WalletRecordsActivity.bucketLabel(JsonHelper.getString(item, "bucket"))).toString();
                // An unparsable delta shows —. A non-57C delta is formatted as given and gets +
                // only when positive. A 57C delta formats the absolute value and adds + or -
                // itself, so zero gets neither; e.g. -3.5 gives - followed by the formatted 3.5.
                BigDecimal deltaDecimal = AmountUtils.parseDecimal(deltaString);
                if (deltaDecimal == null) {
                    formatedamount = "—";
                } else if (!is57C) {
                    BigDecimal parsedDelta = AmountUtils.parseDecimal(deltaString);
                    if (parsedDelta == null) {
                        formatedamount = "--";
                    } else {
                        formatedamount = AmountUtils.formatAmount(deltaString);
                        if (parsedDelta.signum() > 0) {
                            formatedamount = g_2.B("+", formatedamount);
                        }
                    }
                } else {
                    formatedamount = c_2.formatAmount(deltaDecimal.abs().toPlainString());
                    if (deltaDecimal.signum() > 0) {
                        formatedamount = g_2.B("+", formatedamount);
                    } else if (deltaDecimal.signum() < 0) {
                        formatedamount = g_2.B("-", formatedamount);
                    }
                }
                // Only a positive delta counts as incoming.
                signum = AmountUtils.signumOf(deltaString) > 0;
                break;
        }
        // Bucket 0 mixes all kinds, so the icon type comes from the business type
        if (bucket == 0) {
            // The checks run in order PACKET, DEPOSIT, WITHDRAWAL, TRANSFER, e.g. PACKET_REFUND
            // gives 4. No match leaves 0, which selects the list icon and the last colour.
            String businessTypeString = JsonHelper.getString(item, "businessType");
            String businessTypeCanon = (businessTypeString == null ? "" : businessTypeString).toUpperCase(Locale.ROOT);
            if (businessTypeCanon.contains("PACKET")) {
                businessType = 4;
            } else if (businessTypeCanon.contains("DEPOSIT")) {
                businessType = 1;
            } else if (businessTypeCanon.contains("WITHDRAWAL")) {
                businessType = 2;
            } else if (businessTypeCanon.contains("TRANSFER")) {
                businessType = 3;
            }
        } else {
            // Other buckets use the bucket itself, so any bucket above 4 also gets the list icon.
            businessType = bucket;
        }
        // A below-minimum record takes the first colour whatever its type; otherwise types 1 to 4
        // each have their own colour, and every other type falls to the last one.
        int color = WalletRecordsActivity.isBelowMinimum(bucket, item) ? -7434605 : businessType == 1 ? -13318311 : businessType == 2 ? -27392 : businessType == 3 ? -13455898 : businessType == 4 ? -50384 : -13397780;
        // Icons follow the business type: 1 deposit, 2 withdraw, 3 transfer, 4 gift, and any other
        // value the list icon.
        return new TransactionRecord(businessType == 1 ? R.drawable.ic_wallet_g_deposit : businessType == 2 ? R.drawable.ic_wallet_g_withdraw : businessType == 3 ? R.drawable.ic_wallet_g_transfer : businessType == 4 ? R.drawable.ic_wallet_g_gift : R.drawable.ic_wallet_g_list, color, deltaTitle, subtitle, formatedamount, is57C ? "C" : "USDT", signum);
    }
}
