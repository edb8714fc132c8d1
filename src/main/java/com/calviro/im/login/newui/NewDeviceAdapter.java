/*
 * Shows login device records in a RecyclerView, inflating one row layout per item and filling it
 * through AppUtils.bindLoginDeviceRow. The owner must set both public fields before attaching the
 * adapter, as NewDeviceManagementActivity does.
 */
package com.calviro.im.login.newui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ProfileRowViewHolder;

import com.chen.apilibrary.bean.LoginDeviceBean;
import com.linkoo.chat.R;

import java.util.ArrayList;

import app.util3.AppUtils;

public class NewDeviceAdapter extends RecyclerView.Adapter {
    /**
     * Read by getItemCount and onBindViewHolder; after it changes, the adapter must be notified
     * for the list to redraw.
     */
    public ArrayList<LoginDeviceBean> devices;
    public NewDeviceManagementActivity hostActivity;

    @Override
    public final int getItemCount() {
        return devices.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ProfileRowViewHolder.
        ProfileRowViewHolder row = (ProfileRowViewHolder) holder;
        LoginDeviceBean device = devices.get(position);

        AppUtils.bindLoginDeviceRow(row.deviceRow, device, null);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent supplies only
        // the layout params.
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.layout_device_item_new, parent, false);
        return new ProfileRowViewHolder(view);
    }
}
