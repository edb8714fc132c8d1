/*
 * Toggles the server ID list between edit and normal mode. It flips the adapter's editMode flag,
 * sets the right title text to match the new mode, and then asks the adapter to rebind every row
 * so each draws for that mode.
 */
package app.callbacks;

import android.view.View;

import com.calviro.im.login.newui.ServerIdSelectActivityNew;
import com.calviro.im.login.newui.ServerIdSelectAdapterNew;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;

/**
 * 服务器 ID 编辑/完成 点击监听器
 */
public final class ServerIdEditClickListener implements View.OnClickListener {
    public final ServerIdSelectActivityNew activity;

    public ServerIdEditClickListener(ServerIdSelectActivityNew serverIdSelectActivityNew) {
        this.activity = serverIdSelectActivityNew;
    }

    @Override
    public final void onClick(View view) {
        ServerIdSelectActivityNew serverIdSelectActivityNew = this.activity;
        ServerIdSelectAdapterNew serverIdSelectAdapterNew = serverIdSelectActivityNew.adapter;
        boolean wasEditing = serverIdSelectAdapterNew.editMode;
        serverIdSelectAdapterNew.editMode = !wasEditing;
        // Entering edit mode shows the cancel-edit label; leaving it shows the edit label again.
        serverIdSelectActivityNew.titleBar.setTitle(!wasEditing ? "取消编辑" : "编辑", ITitleBarLayout.Position.RIGHT);
        serverIdSelectActivityNew.adapter.notifyDataSetChanged();
    }
}
