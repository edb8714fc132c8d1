/*
 * Handles the server-id edit screen: scanning a code, saving the entered server, and deleting the
 * entry being edited. Saved servers form a list read from ServerConfigUtils and written back whole
 * with Hawk under KEY_SERVER_ID_LIST. Entries are matched by their own id, not by the server id
 * that was typed in. Both save and delete close the screen after writing.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;

import com.chen.apilibrary.bean.ServerIdBean;
import com.google.zxing.integration.android.IntentIntegrator;
import com.orhanobut.hawk.Hawk;
import com.calviro.im.login.newui.ServerIdAddActivityNew;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.activities.ScanActivity;

import java.util.List;

import app.server.ServerConfigUtils;

public final class ServerIdClickListener implements View.OnClickListener {
    public final ServerIdAddActivityNew activity;
    public final int kind;

    public ServerIdClickListener(ServerIdAddActivityNew screen, int action) {
        this.kind = action;
        this.activity = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int dropUnknownGroup2 = ServerIdAddActivityNew.defaultValue;
                ServerIdAddActivityNew that2 = this.activity;
                // The scan runs on camera 0 with a beep and shows in ScanActivity.
                // IntentIntegrator starts it for a result, so the scanned text comes back to the
                // activity's result callback, not to this listener.
                IntentIntegrator integrator = new IntentIntegrator(that2);
                String prompt = "请扫描";
                IntentIntegrator p1 = integrator.setPrompt(prompt);
                int id = 0;
                IntentIntegrator cameraId = p1.setCameraId(id);
                boolean enabled = true;
                IntentIntegrator beepEnabled = cameraId.setBeepEnabled(enabled);
                Class scanClass = ScanActivity.class;
                IntentIntegrator captureActivity = beepEnabled.setCaptureActivity(scanClass);
                captureActivity.initiateScan();
                break;
            case 1:
                ServerIdAddActivityNew that = this.activity;
                String name = android.support.v4.media.g_2.trimmedText(that.serviceIdEdit);
                String name1 = android.support.v4.media.g_2.trimmedText(that.serviceNameEdit);
                // The id and name fields must both be non-empty after trimming. If either is
                // empty, the same toast asks for complete input and nothing is stored.
                if(TextUtils.isEmpty(name) == false) {
                    if(TextUtils.isEmpty(name1) == false) {
                        ServerIdBean existing = that.editingServer;
                        // A new entry takes its id from the current time in milliseconds as text,
                        // so 1234567 becomes "1234567". An existing editingServer keeps its id.
                        if(existing == null) {
                            that.editingServer = new ServerIdBean();
                            ServerIdBean created = that.editingServer;
                            StringBuilder sb = new StringBuilder();
                            String timestamp = "" + System.currentTimeMillis();
                            sb.append(timestamp);
                            String newId = sb.toString();
                            created.id = newId;
                        }
                        ServerIdBean currentEdit = that.editingServer;
                        currentEdit.serverId = name;
                        currentEdit.serverName = name1;
                        List idList = ServerConfigUtils.getServerIdList();
                        int k = 0;
                        // This is a linear search by id. A match has its server id and name
                        // overwritten in place, and the list keeps its length. If the loop ends
                        // without a match, the edited bean is appended; with stored ids "a" and
                        // "b" and edit id "c", the list grows to three.
                        while (true) {
                            int size = idList.size();
                            if (k >= size) {
                                idList.add(currentEdit);
                                break;
                            } else {
                                ServerIdBean stored = (ServerIdBean) idList.get(k);
                                String storedId = stored.id;
                                String id2 = currentEdit.id;
                                boolean equals = storedId.equals(id2);
                                if (equals) {
                                    ServerIdBean target = (ServerIdBean) idList.get(k);
                                    String serverId = currentEdit.serverId;
                                    target.serverId = serverId;
                                    ServerIdBean target2 = (ServerIdBean) idList.get(k);
                                    String serverName = currentEdit.serverName;
                                    target2.serverName = serverName;
                                    break;
                                } else {
                                    k += 1;
                                }
                            }
                        }
                        // The whole list is written back under the same key, and then the screen
                        // closes.
                        Hawk.put("KEY_SERVER_ID_LIST", idList);
                        that.finish();
                    } else {
                        ToastUtil.toastShortMessage("请输入完整信息");
                    }
                    break;
                } else {
                    ToastUtil.toastShortMessage("请输入完整信息");
                }
                break;
            default:
                ServerIdAddActivityNew that1 = this.activity;
                // Deletion relies on editingServer being set and removes only the first entry
                // whose id equals its id. With no match, the list is saved unchanged and the
                // screen still closes.
                ServerIdBean serverBean = that1.editingServer;
                List idList2 = ServerConfigUtils.getServerIdList();
                int j = 0;
                while (true) {
                    int size = idList2.size();
                    if (j >= size) {
                        break;
                    } else {
                        ServerIdBean stored2 = (ServerIdBean) idList2.get(j);
                        String storedId2 = stored2.id;
                        ServerIdBean currentEdit2 = serverBean;
                        String id3 = currentEdit2.id;
                        boolean equals2 = storedId2.equals(id3);
                        if (equals2) {
                            idList2.remove(j);
                            break;
                        } else {
                            j += 1;
                        }
                    }
                }
                Hawk.put("KEY_SERVER_ID_LIST", idList2);
                that1.finish();
                break;
        }
    }
}
