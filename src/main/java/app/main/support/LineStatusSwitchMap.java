/*
 * Builds a lookup from each WQConnectionStatus.Line constant's ordinal to a case number for switch
 * statements: WAITING_FOR_NETWORK gives 1, CONNECTING 2, UPDATING 3, and every other constant
 * keeps the array default 0. Each assignment catches NoSuchFieldError, so a constant missing at
 * run time just leaves its slot at 0.
 */
package app.main.support;

import com.tencent.qcloud.tuikit.timcommon.util.WQConnectionStatus;

public abstract class LineStatusSwitchMap {
    public static final int[] $SwitchMap$com$tencent$qcloud$tuikit$timcommon$util$WQConnectionStatus$Line = new int[WQConnectionStatus.Line.values().length];

    static {
        try {
            $SwitchMap$com$tencent$qcloud$tuikit$timcommon$util$WQConnectionStatus$Line[WQConnectionStatus.Line.WAITING_FOR_NETWORK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$tencent$qcloud$tuikit$timcommon$util$WQConnectionStatus$Line[WQConnectionStatus.Line.CONNECTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$tencent$qcloud$tuikit$timcommon$util$WQConnectionStatus$Line[WQConnectionStatus.Line.UPDATING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
