package app.support;

import android.app.Activity;

import app.common2.TaskCallback;
import app.connection.TaskDispatcher;
import app.dispatch.CallbackDispatcher;

import com.chen.database.dao.UserDao;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Background work run on an executor, selected by kind.
 * Kind 1: loads the stored accounts from the helper's UserDao and hands them to the account list
 * screen on its UI thread (callback mode 0 the classic list, any other mode the new one).
 * Kind 7: runs a Callable and reports its result, or its failure, to the TaskCallback.
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public TaskRunnable(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                TaskDispatcher helper = (TaskDispatcher) target;
                CallbackDispatcher callback = (CallbackDispatcher) argument;
                List users = ((UserDao) helper.first).getAll();
                Activity activity = (Activity) callback.target;
                // app.dispatch.TaskRunnable case 0 fills the classic list, case 4 the new one.
                activity.runOnUiThread(new app.dispatch.TaskRunnable(activity, users, callback.mode == 0 ? 0 : 4));
                return;
            }
            default: {
                Callable callable = (Callable) target;
                TaskCallback callback = (TaskCallback) argument;
                Object result;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(result);
                return;
            }
        }
    }
}
