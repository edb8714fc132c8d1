/*
 * Builds a compact clickable row with a status dot, a halo and a line name that starts with a
 * prompt text. Construction inflates the layout, sets click and scale-on-touch listeners, and
 * posts a one-time task one second later. While attached to a window the view is subscribed to the
 * default EventBus, and a refresh_server_url message starts a background thread. Detaching
 * unsubscribes it and clears the field handler's queue.
 */
package com.calviro.im.login.newui;

import app.dispatch.DispatchRunnable;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.callbacks.TaskRunnable2;
import app.callbacks.ClickActionListener;
import app.callbacks.ScaleTouchListener;

import com.chen.apilibrary.bean.MessageEvent;
import com.linkoo.chat.R;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServerUrlView extends LinearLayout {

    public View statusView;
    public View statusHaloView;
    public TextView nameText;
    public Context context;
    public final Handler handler = new Handler();

    public static final int defaultState;

    static {
        defaultState = 0;
    }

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
        this.context = context;
        // Inflated with attachToRoot false and then added explicitly, so the row layout becomes
        // the single child of this LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_server_url, this, false);
        statusView = view.findViewById(R.id.vStatus);
        statusHaloView = view.findViewById(R.id.vStatusHalo);
        nameText = view.findViewById(R.id.tvName);
        nameText.setText("选择网络线路");
        addView(view);
        setClickable(true);
        setFocusable(true);
        setOnClickListener(new ClickActionListener(this, 0));

        // 添加触摸反馈效果
        setOnTouchListener(new ScaleTouchListener(0));

        // Runs once, 1000 ms after construction, through its own Handler instance instead of the
        // field handler.
        new Handler().postDelayed(new TaskRunnable2(this, 1), 1000L);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus bus = EventBus.getDefault();
        boolean registered;
        // EventBus throws if the same subscriber is registered twice, and a view can be attached
        // again after being detached, so registration is checked first.
        synchronized (bus) {
            registered = bus.isRegistered(this);
        }
        if (!registered) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus bus = EventBus.getDefault();
        boolean registered;
        synchronized (bus) {
            registered = bus.isRegistered(this);
        }
        if (registered) {
            EventBus.getDefault().unregister(this);
        }
        // Removes anything still queued on the field handler once the view leaves the window.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.type.equals("refresh_server_url")) {
            Thread thread = new Thread(new DispatchRunnable(this, 5));
            thread.start();
        }
    }
}
