/*
 * Builds the RecyclerView holder for each message view type. Type -99 gets the loading header.
 * Other types inflate either an empty container or the shared content layout, as NewUIService
 * decides for that type. The holder class registered with NewUIService for the type is then built
 * by reflection through its View constructor. If there is no class, or construction fails,
 * TextMessageHolder is used instead. Every holder except the header is given the adapter.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.interfaces.ICommonMessageAdapter;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageBaseHolder;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.newui.NewUIService;

import java.lang.reflect.InvocationTargetException;

public class MessageViewHolderFactory {
    // Used to generate the corresponding ViewHolder based on the type of message
    public static RecyclerView.ViewHolder getInstance(ViewGroup parent, ICommonMessageAdapter adapter, int type) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder mHolder = null;
        // The header returns before setAdapter, so MessageHeaderHolder never receives the adapter.
        if (type == -99) {
            View view = mInflater.inflate(R.layout.chat_loading_progress_bar_new, parent, false);
            return new MessageHeaderHolder(view);
        }
        View view;
        // Both branches call getViewHolder the same way; only the inflated root layout differs.
        if (NewUIService.getInstance().isNeedEmptyViewGroup(type)) {
            view = mInflater.inflate(R.layout.message_adapter_item_empty_new, parent, false);
            mHolder = getViewHolder(view, type);
        } else {
            view = mInflater.inflate(com.tencent.qcloud.tuikit.timcommon.R.layout.message_adapter_item_content_new, parent, false);
            mHolder = getViewHolder(view, type);
        }
        // Null means no class is registered for the type or reflection failed; the text holder
        // then takes the same inflated view.
        if (mHolder == null) {
            mHolder = new TextMessageHolder(view);
        }
        ((MessageBaseHolder) mHolder).setAdapter(adapter);
        return mHolder;
    }

    private static RecyclerView.ViewHolder getViewHolder(View itemView, int type) {
        Class<? extends RecyclerView.ViewHolder> vh = NewUIService.getInstance().getMessageViewHolderClass(type);
        if (vh != null) {
            try {
                // Needs a public constructor taking exactly one View, since getConstructor finds
                // only public ones.
                RecyclerView.ViewHolder viewHolder = vh.getConstructor(View.class).newInstance(itemView);
                return  viewHolder;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

}
