// Stand-in for the carrier (China Telecom) one-tap login SDK's background task (cn.com.chinatelecom.account.api.b,
// obfuscated name e).
package cn.com.chinatelecom.account.api.b;

public abstract class e_2 implements Runnable {
    public abstract void runTask();

    @Override
    public final void run() {
        runTask();
    }
}
