/*
 * Adapts a Runnable to a view click listener. Each click runs the wrapped task directly.
 */
package app.notice;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {

    public final Runnable task;
    public final int action;

    public RunnableClickListener(Runnable runnable, int i) {
        this.action = i;
        this.task = runnable;
    }

    @Override
    public final void onClick(View view) {
        task.run();
    }
}
