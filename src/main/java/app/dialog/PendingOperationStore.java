/*
 * Keeps pending wallet operations in Hawk as one array per account and wallet, each operation
 * identified by its action plus idempotencyKey. add, remove and pruneExpired each build the key
 * with keyFor, load the list, edit it in memory and save it back. They are synchronized on the
 * instance so these read-modify-write steps do not interleave on one store. The class also
 * forwards log calls and checks a package's signing certificate against KnownSignatures.
 */
package app.dialog;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.chinatelecom.account.api.TraceLogger;

import com.netease.nis.basesdk.Logger;
import com.orhanobut.hawk.Hawk;
import com.calviro.im.wallet.core.PendingOperation;

import app.logging.LogSink;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class PendingOperationStore implements TraceLogger, LogSink {
    @Nullable
    public static PendingOperationStore primary, secondary;

    /**
     * Removes every non-null entry whose action and idempotencyKey equal those of completed, not
     * just the first, and reports whether any entry went. completed's fields must be non-null,
     * since equals is called on them.
     */
    public static boolean removeMatching(
            @NonNull ArrayList<PendingOperation> operations,
            @NonNull PendingOperation completed) {
        boolean removed = false;
        Iterator<PendingOperation> iterator = operations.iterator();
        while (iterator.hasNext()) {
            PendingOperation item = iterator.next();
            if (item == null) {
                continue;
            }
            if (completed.action.equals(item.action)
                    && completed.idempotencyKey.equals(item.idempotencyKey)) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Returns a fresh mutable list holding the stored array in order, null entries included. It
     * returns an empty list when nothing is stored or a RuntimeException is thrown.
     */
    @NonNull
    public static ArrayList<PendingOperation> loadOperations(@NonNull String key) {
        try {
            PendingOperation[] stored = Hawk.get(key);
            ArrayList<PendingOperation> operations = new ArrayList<>();
            if (stored != null) {
                for (PendingOperation operation : stored) {
                    operations.add(operation);
                }
            }
            return operations;
        } catch (RuntimeException WhYouCrash2) {
            // 读取失败时按空列表处理
            return new ArrayList<>();
        }
    }

    /**
     * Deleting the key on an empty list means loadOperations reads null and returns an empty list,
     * so both states look the same to callers.
     */
    public static void saveOperations(@NonNull String key, @NonNull ArrayList<PendingOperation> operations) {
        if (operations.isEmpty()) {
            Hawk.delete(key);
            return;
        }
        PendingOperation[] stored = operations.toArray(new PendingOperation[0]);
        Hawk.put(key, stored);
    }

    /**
     * Passes the prefix, accountKey, "_" and walletUid to g_2.m; its result is the Hawk key shared
     * by add, remove and pruneExpired.
     */
    @NonNull
    public static String keyFor(@NonNull String accountKey, @NonNull String walletUid) {
        return android.support.v4.media.g_2.m("wallet_pending_v1_", accountKey, "_", walletUid);
    }

    /**
     * Returns the first candidate whose equals accepts a ByteSignature of the package's signing
     * bytes. It returns null when signatures is missing, when their count is not exactly one, or
     * when nothing matches.
     */
    @Nullable
    public static final SignatureData matchSignature(PackageInfo info, SignatureData... candidates) {
        Signature[] signatures = info.signatures;
        if (signatures == null) {
            return null;
        }
        if (signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        ByteSignature actual = new ByteSignature(info.signatures[0].toByteArray());
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i].equals(actual)) {
                return candidates[i];
            }
        }
        return null;
    }

    /**
     * Returns false for a null info or missing signatures. Packages com.android.vending and
     * com.google.android.gms are checked against all KnownSignatures only when
     * applicationInfo.flags has a bit of 0x81 set, and otherwise against ALL[0] alone. Every other
     * package is checked against all of them.
     */
    public static final boolean hasKnownSignature(PackageInfo info) {
        // 商店 / GMS 包仅在为系统应用时才匹配全部已知签名，否则只匹配第一个
        boolean checkAll;
        if (info != null
                && ("com.android.vending".equals(info.packageName) || "com.google.android.gms".equals(info.packageName))) {
            ApplicationInfo applicationInfo = info.applicationInfo;
            checkAll = applicationInfo != null && (applicationInfo.flags & 0x81) != 0;
        } else {
            checkAll = true;
        }
        return info != null && info.signatures != null
                && (checkAll ? matchSignature(info, KnownSignatures.ALL) : matchSignature(info, KnownSignatures.ALL[0])) != null;
    }
    // ---------------------------------------------------------------------------------------------

    @Override
    public void debug(String type, String message) {
        Logger.d(type, message);
    }

    @Override
    public void info(String type, String message) {
        Logger.i(type, message);
    }

    @Override
    public void log(@NonNull Level level, @NonNull String message) {
        // Prints "[level] message" to standard output, for example "[INFO] ready" for Level.INFO.
        System.out.println("[" + level + "] " + message);
    }

    @Override
    public void logWithThrowable(@NonNull Level level, @NonNull String message, @NonNull Throwable throwable) {
        System.out.println("[" + level + "] " + message);
        throwable.printStackTrace(System.out);
    }

    @Override
    public void warn(String type, String message, Throwable WhYouCrash5) {
        // The throwable is not passed on to Logger.
        Logger.w(type, message);
    }

    /**
     * Drops any entry with the same action and idempotencyKey before appending, so re-adding
     * replaces the old record and moves it to the end of the list.
     */
    public synchronized void add(@NonNull PendingOperation operation) {
        String key = keyFor(operation.accountKey, operation.walletUid);
        ArrayList<PendingOperation> operations = loadOperations(key);
        // 同 action + idempotencyKey 覆盖旧记录
        removeMatching(operations, operation);
        operations.add(operation);
        saveOperations(key, operations);
    }

    public synchronized void remove(@NonNull PendingOperation completed) {
        String key = keyFor(completed.accountKey, completed.walletUid);
        ArrayList<PendingOperation> operations = loadOperations(key);
        // Saves only when something was removed, leaving storage untouched otherwise.
        if (removeMatching(operations, completed)) {
            saveOperations(key, operations);
        }
    }

    public synchronized @NonNull ArrayList<PendingOperation> pruneExpired(@NonNull String accountKey, @NonNull String walletUid) {
        String key = keyFor(accountKey, walletUid);
        ArrayList<PendingOperation> operations = loadOperations(key);
        long now = System.currentTimeMillis();
        boolean changed = false;
        Iterator<PendingOperation> iterator = operations.iterator();
        while (iterator.hasNext()) {
            PendingOperation item = iterator.next();
            // 残缺条目也一并剔除
            if (item == null || item.action == null || item.idempotencyKey == null) {
                iterator.remove();
                changed = true;
                continue;
            }
            long ageMillis = now - item.createdAtMillis;
            // The cutoff is strict at 2,592,000,000 ms: an entry exactly 30 days old stays, one 31
            // days old goes, and a future createdAtMillis gives a negative age and stays. The list
            // is saved only if something changed.
            if (TimeUnit.DAYS.toMillis(30L) < ageMillis) {
                iterator.remove();
                changed = true;
            }
        }
        if (changed) {
            saveOperations(key, operations);
        }
        return operations;
    }
}
