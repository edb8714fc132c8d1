/*
 * A clickable row that inflates a status indicator and a name label, then starts a background
 * refresh thread at construction and again whenever an EventBus event of type "refresh_server_url"
 * arrives. Each instance registers with the default EventBus in init and unregisters on detach,
 * where it also interrupts the refresh thread and drops every message queued on its handler. The
 * click action and the refresh work are handed to ClickActionListener and TaskRunnable2, each
 * given this view.
 */
package com.calviro.im.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callbacks.ClickActionListener;
import app.callbacks.TaskRunnable2;

import com.chen.apilibrary.bean.MessageEvent;
import com.linkoo.chat.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerUrlView extends LinearLayout {

    public static final int INITIAL_STATE = 0;

    public View statusView;
    public TextView nameView;
    public Context context;

    /**
     * Created on the constructing thread, normally the main thread, so anything posted here runs
     * on that thread's looper.
     */
    public final Handler handler = new Handler();

    public Thread refreshThread;

    public ServerUrlView(Context context) {
        super(context);
        init(context);
    }

    public ServerUrlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ServerUrlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        // onDetachedFromWindow is the only place in this class that undoes this registration.
        EventBus.getDefault().register(this);
        this.context = context;
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_server_url, this, false);
        statusView = view.findViewById(R.id.vStatus);
        nameView = view.findViewById(R.id.tvName);
        nameView.setText("选择网络线路");
        addView(view);

        setClickable(true);
        setFocusable(true);

        setOnClickListener(new ClickActionListener(this,4) );
        refreshThread = new Thread(new TaskRunnable2(this,7) );
        refreshThread.start();

    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        refreshThread.interrupt();
        // A null token makes removeCallbacksAndMessages clear every pending callback and message.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // MAIN thread mode delivers this on the UI thread. The new thread replaces the field
        // without stopping the earlier one, so detach interrupts only the most recently started
        // thread.
        if (event.type.equals("refresh_server_url")) {
            refreshThread = new Thread(new TaskRunnable2(this,7));
            refreshThread.start();  // 重新启动线程
        }
    }
}
