/*
 * Shows incoming friend applications in a list and lets the user accept or refuse them. getView
 * fills each recycled row from its FriendApplicationBean. For pending applications it attaches
 * NewFriendClickListener instances that call back into the static acceptRequest and refuseRequest,
 * and both end in doResponse. doResponse forwards the decision to the NewFriendPresenter set
 * through setPresenter and, on success, refreshes the list so rows redraw from their beans' state.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callbacks.MultiActionClickListener;
import app.util3.AppUtils;

import cn.com.chinatelecom.account.api.c.i_2;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.tuicontact.bean.FriendApplicationBean;
import com.tencent.qcloud.tuikit.tuicontact.presenter.NewFriendPresenter;

import java.util.List;

public class NewFriendNewUIAdapter extends ArrayAdapter<FriendApplicationBean> {

    /**
     * Layout resource inflated for each new row.
     */
    private final int mResourceId;
    /**
     * Stays null until setPresenter is called; until then accept and refuse clicks do nothing.
     */
    private NewFriendPresenter presenter;

    public NewFriendNewUIAdapter(Context context, int resource, List<FriendApplicationBean> objects) {
        super(context, resource, objects);
        mResourceId = resource;
    }

    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView des;
        TextView agree;
        TextView reject;
        TextView result;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        FriendApplicationBean item = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // cached; otherwise the holder saved in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatar = convertView.findViewById(R.id.avatar);
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.des = convertView.findViewById(R.id.description);
            viewHolder.agree = convertView.findViewById(R.id.agree);
            viewHolder.reject = convertView.findViewById(R.id.reject);
            viewHolder.result = convertView.findViewById(R.id.result_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With a null item the row is returned without being filled.
        if (item != null) {
            convertView.setOnClickListener(new MultiActionClickListener(item, 15));
            Resources resources = getContext().getResources();
            // Corner radius in pixels for the rounded avatar.
            int radius = getContext().getResources().getDimensionPixelSize(R.dimen.contact_profile_face_radius);
            GlideEngine.loadUserIcon(viewHolder.avatar, item.getFaceUrl(), radius);
            // Falls back to the user ID when the nickname is empty.
            viewHolder.name.setText(TextUtils.isEmpty(item.getNickName()) ? item.getUserId() : item.getNickName());
            String addWording = item.getAddWording();
            // An application without wording shows a fixed default text instead.
            if (TextUtils.isEmpty(addWording)) {
                addWording = "请求加为好友";
            }
            viewHolder.des.setText(addWording);
            // All three controls are hidden first because a recycled row may still show those of
            // another application; only the cases below turn some back on.
            viewHolder.agree.setVisibility(View.GONE);
            viewHolder.reject.setVisibility(View.GONE);
            viewHolder.result.setVisibility(View.GONE);
            // Add type 1 shows either an accepted badge or accept and refuse buttons, depending on
            // isAccept. Type 3 always shows the request-accepted badge. Any other type leaves the
            // row with no buttons or badge.
            switch (item.getAddType()) {
                case 1:
                    if (item.isAccept()) {
                        viewHolder.result.setVisibility(View.VISIBLE);
                        viewHolder.result.setText(resources.getString(R.string.accepted));
                        viewHolder.result.setBackgroundTintList(resources.getColorStateList(R.color.auth_good));
                    } else {
                        viewHolder.agree.setVisibility(View.VISIBLE);
                        viewHolder.reject.setVisibility(View.VISIBLE);
                        viewHolder.agree.setText(resources.getString(R.string.request_agree));
                        // Action codes 0 and 1 make NewFriendClickListener call acceptRequest and
                        // refuseRequest with this adapter and item.
                        viewHolder.agree.setOnClickListener(new NewFriendClickListener(this, item, 0));
                        viewHolder.reject.setText(resources.getString(R.string.refuse));
                        viewHolder.reject.setOnClickListener(new NewFriendClickListener(this, item, 1));
                    }
                    break;
                case 3:
                    viewHolder.result.setVisibility(View.VISIBLE);
                    viewHolder.result.setText(resources.getString(R.string.request_accepted));
                    viewHolder.result.setBackgroundTintList(resources.getColorStateList(R.color.auth_good));
                    break;
            }
        }
        return convertView;
    }

    public void setPresenter(NewFriendPresenter presenter) {
        this.presenter = presenter;
    }

    public static void openFriendProfile(FriendApplicationBean bean, View view) {
        startFriendProfile(bean, view);
    }

    /**
     * Static entry point for NewFriendClickListener action 1.
     */
    public static void refuseRequest(NewFriendNewUIAdapter adapter, FriendApplicationBean bean, View view) {
        adapter.respondRefuse(bean, view);
    }

    /**
     * Static entry point for NewFriendClickListener action 0.
     */
    public static void acceptRequest(NewFriendNewUIAdapter adapter, FriendApplicationBean bean, View view) {
        adapter.respondAccept(bean, view);
    }

    private void respondAccept(FriendApplicationBean bean, View view) {
        doResponse(bean, true);
    }

    private void respondRefuse(FriendApplicationBean bean, View view) {
        doResponse(bean, false);
    }

    /**
     * Sends the accept or refuse decision through the presenter; results arrive in IUIKitCallback,
     * and the UI only changes on success.
     */
    private void doResponse(FriendApplicationBean bean, boolean isAccept) {
        if (presenter == null) {
            return;
        }
        if (isAccept) {
            presenter.acceptFriendApplication(bean, new IUIKitCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    // Marking the bean accepted makes the next getView of an add-type-1 row show
                    // the accepted badge instead of the buttons.
                    bean.setAccept(true);
                    // After accepting, a greeting text passed through AppUtils.encryptText is sent
                    // to the applicant as a one-to-one message. Its outcome is ignored, and the
                    // refresh below runs without waiting for it.
                    V2TIMManager.getInstance().sendC2CTextMessage(AppUtils.encryptText("Hi"), bean.getUserId(), new V2TIMSendCallback<V2TIMMessage>() {
                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onError(int code, String desc) {
                        }

                        @Override
                        public void onSuccess(V2TIMMessage v2TIMMessage) {
                        }
                    });
                    notifyDataSetChanged();
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    i_2.s(errCode, "Error code = ", ", desc = ", errMsg);
                }
            });
        } else {
            presenter.refuseFriendApplication(bean, new IUIKitCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    // Refusal only redraws the list from its current data.
                    notifyDataSetChanged();
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    i_2.s(errCode, "Error code = ", ", desc = ", errMsg);
                }
            });
        }
    }

    /**
     * Opens the profile screen by its registered name through TUICore, handing over the whole
     * application bean as a Serializable under the key content.
     */
    private static void startFriendProfile(FriendApplicationBean bean, View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", bean);
        TUICore.startActivity("FriendProfileNewUIActivity", bundle);
    }
}
