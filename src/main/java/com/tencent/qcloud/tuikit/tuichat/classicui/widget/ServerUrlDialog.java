/*
 * Shows a dialog for one server entry and lets the user enable it. init inflates the layout, fills
 * in the name and URL, wires the two buttons and starts a background thread that measures the
 * URL's delay and posts the result to the status line on the UI thread. Confirming saves the entry
 * under a fresh random id, also stores it as the selected server, then dismisses; cancelling only
 * dismisses. init must run before show, because the views and listeners exist only after it, and
 * showUrlDelay also reads tvStatus, so it needs init first.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.server.ServerConfigUtils;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.chen.apilibrary.http.NetworkUtils;
import com.tencent.qcloud.tuikit.timcommon.util.ThreadUtils;
import com.tencent.qcloud.tuikit.tuichat.R;

import java.util.UUID;

public class ServerUrlDialog extends Dialog {
    /**
     * Kept from the constructor because init uses it to get the layout inflater.
     */
    private Context context;
    private TextView tvName;
    private TextView tvUrl;
    /**
     * Holds a placeholder until the delay callback arrives, then the delay text in the colour that
     * NetworkUtils picks for it.
     */
    private TextView tvStatus;
    private TextView btnOk;
    private TextView btnCancel;


    public ServerUrlDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public ServerUrlDialog(Context context, boolean isCancelable, OnCancelListener cancelListener) {
        super(context, isCancelable, cancelListener);
        this.context = context;
    }

    public ServerUrlDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After any dismissal outside touches cancel the dialog again, whatever init was given in
        // isCancelTouch.
        setCanceledOnTouchOutside(true);
    }

    public void init(boolean isCancelTouch, String name, String url) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.dialog_server_url_message_layout, null,false);

        tvName = inflatedView.findViewById(R.id.tvName);
        tvUrl = inflatedView.findViewById(R.id.tvUrl);
        tvStatus = inflatedView.findViewById(R.id.tvStatus);
        // Placeholder shown until the delay probe started at the end of init reports back.
        tvStatus.setText("检测中...");
        btnOk = inflatedView.findViewById(R.id.btnOk);
        btnCancel = inflatedView.findViewById(R.id.btnCancel);

        tvName.setText(name);
        tvUrl.setText(url);

        // addContentView appends the inflated view at full width and wrapped height.
        addContentView(inflatedView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The same flag controls both outside-touch and back-key cancellation.
        setCanceledOnTouchOutside(isCancelTouch);
        setCancelable(isCancelTouch);
        // The key listener runs before the dialog's own key handling and returns true for the back
        // key, so that key is consumed there.
        setOnKeyListener(new ItemClickListener());

        btnOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ServerUrlBean bean = new ServerUrlBean();
                // The id comes from a random UUID, not from the name or URL.
                bean.id = UUID.randomUUID().toString();
                bean.name = name;
                bean.url = url;
                ServerConfigUtils.saveServerUrl(bean);
                // The same bean is stored both as a saved entry and as the selected server.
                ServerConfigUtils.saveSelectedServerUrl(bean);
                Toast.makeText(getContext(), "启用成功", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The probe runs on its own thread so the network wait does not block the UI thread; the
        // callback switches back with ThreadUtils.runOnUiThread because views may only be changed
        // there.
        Thread thread = new Thread(()->{
            NetworkUtils.getNetworkDelay(url,new NetworkUtils.NetworkUtilCallback() {
                @Override
                public void getDelayDone(long delay) {
                    ThreadUtils.runOnUiThread(()->{
                        // A negative delay is the timeout signal and shows the timeout text; a
                        // delay of 120 becomes "120ms". getColorByDelay receives the negative
                        // value too and its colour string is parsed into an int.
                        tvStatus.setText( delay < 0 ? "超时" : String.format("%dms", delay));
                        int color = Color.parseColor(NetworkUtils.getColorByDelay(delay));
                        tvStatus.setTextColor(color);
                    });
                }
            });
        });
        thread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only for the back key, which marks it handled; every other key falls through to
     * the dialog.
     */
    public static class ItemClickListener implements OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        }
    }

    /**
     * Measures the URL's delay (on the calling thread) and shows it in the status line on the UI
     * thread: "超时" for a timeout, else the milliseconds.
     */
    public static void showUrlDelay(ServerUrlDialog dialog, String url) {
        NetworkUtils.getNetworkDelay(url, new NetworkUtils.NetworkUtilCallback() {
            @Override
            public void getDelayDone(long delay) {
                ThreadUtils.runOnUiThread(() -> {
                    // As a static member of this class the method can reach the dialog's private
                    // tvStatus directly.
                    dialog.tvStatus.setText(delay < 0 ? "超时" : String.format("%dms", delay));
                    dialog.tvStatus.setTextColor(Color.parseColor(NetworkUtils.getColorByDelay(delay)));
                });
            }
        });
    }
}
