/*
 * Supplies threads to executors, with type choosing how each thread is made. Types 0 and 3, and
 * any other value except 1 and 2, make daemon threads named storage, wallet or diagnostics. Types
 * 1 and 2 return whatever NetworkUtils.createTimeoutThread and ChatProvider.b build. Daemon
 * threads do not keep the JVM alive, so work still running on them ends when the process exits.
 */
package app.callbacks;

import com.chen.apilibrary.http.NetworkUtils;
import com.calviro.im.login.newui.NewOtherSettingActivity;
import com.tencent.qcloud.tuikit.tuichat.model.ChatProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/** Shared {@link ThreadFactory} selected by {@code type}. */
public final class NamedThreadFactory implements ThreadFactory {

    public final int type;

    public NamedThreadFactory(int type) {
        this.type = type;
    }

    @Override
    public Thread newThread(Runnable r) {
        switch (type) {
            case 0: {
                ExecutorService e = NewOtherSettingActivity.backgroundExecutor;
                // The names are fixed, so every thread made for one type carries the same name.
                Thread t = new Thread(r, "storage");
                t.setDaemon(true);
                return t;
            }
            case 1:
                return NetworkUtils.createTimeoutThread(r);
            case 2:
                return ChatProvider.b(r);
            case 3: {
                Thread t = new Thread(r, "wallet");
                t.setDaemon(true);
                return t;
            }
            default: {
                Thread t = new Thread(r, "diagnostics");
                t.setDaemon(true);
                return t;
            }
        }
    }
}
