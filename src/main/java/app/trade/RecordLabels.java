package app.trade;

/** The names of the wallet's record lists: 0 all entries, 1 deposits, 2 withdrawals, 3 transfers, 4 red packets. */
public final class RecordLabels {

    private RecordLabels() {
    }

    public static String titleFor(int kind) {
        switch (kind) {
            case 1:
                return "充值记录";
            case 2:
                return "提现记录";
            case 3:
                return "转账记录";
            case 4:
                return "红包记录";
            default:
                return "账单记录";
        }
    }
}
