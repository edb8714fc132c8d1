/*
 * Routes clicks from several unrelated screens through one listener. The action picks the branch,
 * and host, payload and extra are cast to the types that branch expects; passing the wrong types
 * throws ClassCastException. Action 0 handles a row in the server URL list, and action 1 forwards
 * to ServerUrlMessageHolder. Action 2 copies a wallet value to the clipboard, and any other action
 * opens the receiving-method editor.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chen.apilibrary.bean.MessageEvent;
import com.chen.apilibrary.bean.ServerUrlBean;
import com.google.gson.JsonObject;
import com.calviro.im.login.newui.ServerUrlAdapterNew;
import com.calviro.im.login.newui.ServerUrlListActivityNew;
import com.calviro.im.wallet.ui.WalletBaseActivity;
import com.calviro.im.wallet.ui.WalletReceivingMethodsActivity;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.ServerUrlMessageHolder;

import app.route.RouteManager;
import app.server.ServerConfigUtils;

public final class ServerUrlClickListener implements View.OnClickListener {
    public final int action;
    public final Object host;
    public final Object payload;
    public final Object extra;

    public ServerUrlClickListener(Object host, Object payload, Object extra, int action) {
        this.action = action; this.host = host; this.payload = payload; this.extra = extra;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                    ServerUrlAdapterNew adapter = (ServerUrlAdapterNew) host;
                    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) payload;
                    ServerUrlBean item = (ServerUrlBean) extra;
                    // A click on a row without a current
                    // position is ignored.
                    int position = holder.getAbsoluteAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // With a selection listener set, the click ends the list screen. In select
                        // mode, the chosen name and url go back with result code 3. Otherwise, the
                        // current route is cancelled, the server is saved and a refresh_server_url
                        // event is posted. finish runs in both cases.
                        ServerUrlCallback callback = adapter.selectionListener;
                        if (callback != null) {
                            ServerUrlListActivityNew listActivity = callback.activity;
                            if (listActivity.selectMode) {
                                // 选择模式：把选中的服务器返回给调用方
                                Intent intent = new Intent();
                                intent.putExtra("name", item.name);
                                intent.putExtra("url", item.url);
                                listActivity.setResult(3, intent);
                            } else {
                                RouteManager.cancelCurrent();
                                ServerConfigUtils.saveSelectedServerUrl(item);
                                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("refresh_server_url"));
                            }
                            listActivity.finish();
                        } else {
                            // Without a listener the row is only marked. notifyDataSetChanged
                            // redraws every row, so the previously selected row is repainted too.
                            adapter.selectedPosition = position;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            case 1: ServerUrlMessageHolder.onServerUrlClick((ServerUrlMessageHolder) host, (String) payload, (String) extra, view); break;
            case 2: {
                    android.content.Context context = (WalletBaseActivity) host;
                    String label = (String) payload;
                    // Spaces are removed before copying, so "6222 0000 1111" is copied as
                    // "622200001111"; the label becomes the clip label and part of the toast.
                    String value = ((String) extra).replace(" ", "");
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    // If no clipboard service is returned, nothing is copied, but the toast below
                    // is still shown.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(label, value));
                    }
                    app.ui.layout.ViewUtils.showToast("已复制".concat(label)); break;
            }
            default: {
                    WalletReceivingMethodsActivity activity = (WalletReceivingMethodsActivity) host;
                    String methodType = (String) payload;
                    JsonObject account = (JsonObject) extra;
                    String[] methodTypes = WalletReceivingMethodsActivity.METHOD_TYPES;
                    // The editor opens with the account JSON from extra and the method type string
                    // from payload.
                    activity.openEditor(account, methodType);
                    break;
            }
        }
    }
}
