/*
 * Opens the server ID add screen when built with action 0; any other action runs an empty handler,
 * so the click does nothing.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calviro.im.login.newui.ServerIdAddActivityNew;

import java.io.Serializable;

/**
 * 服务器 ID 添加 点击监听器
 */
public final class ServerIdAddClickListener implements View.OnClickListener {
    public final int action;

    public ServerIdAddClickListener(int action) {
        this.action = action;
    }

    private final void onAddClick(View view) {
        Context context = view.getContext();
        int defaultValue = ServerIdAddActivityNew.defaultValue;
        Intent intent = new Intent(context, ServerIdAddActivityNew.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the view's context may
        // not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An explicit null is put under KEY_SERVER_ID_BEAN, so the add screen gets the key with no
        // server ID bean.
        intent.putExtra("KEY_SERVER_ID_BEAN", (Serializable) null);
        context.startActivity(intent);
    }



    private final void onCancelClick(View view) {
    }
    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                onAddClick(view);
                break;
            default:
                onCancelClick(view);
                break;
        }
    }

}
