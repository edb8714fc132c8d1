// Stand-in for the carrier (China Telecom) one-tap login SDK's task runner (cn.com.chinatelecom.account.api.b,
// obfuscated name d): runs each task on its own background thread.
package cn.com.chinatelecom.account.api.b;

public final class d_2 {
    public void a(e_2 task) {
        Thread thread = new Thread(task, "ctaccount-task");
        thread.setDaemon(true);
        thread.start();
    }
}
