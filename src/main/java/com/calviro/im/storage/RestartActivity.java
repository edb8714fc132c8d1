/*
 * Restarts the app: it optionally kills the process whose pid arrives in the "main_pid" extra,
 * starts the package's launch activity on a fresh task, then finishes and ends its own process.
 */
package com.calviro.im.storage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RestartActivity extends Activity {
    public static int state;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The -1 default means a missing extra skips the kill, since only positive pids are
        // killed.
        int pid = getIntent().getIntExtra("main_pid", -1);

        // Kill the old main process before relaunching the app
        if (pid > 0) {
            android.os.Process.killProcess(pid);
        }

        Intent restartIntent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());

        if (restartIntent != null) {
            // NEW_TASK with CLEAR_TASK starts the launch activity on an emptied task, so no
            // earlier activities remain on the back stack.
            restartIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            startActivity(restartIntent);
        }

        finish();
        // Runs after startActivity so the new launch is already requested when this process exits.
        Runtime.getRuntime().exit(0);
    }
}
