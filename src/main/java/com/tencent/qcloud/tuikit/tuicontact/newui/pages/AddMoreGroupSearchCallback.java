/*
 * Handles the server reply to a group search. It takes the "tid" from the reply and, when one is
 * present, asks the activity's presenter for that group's details, with AddMoreGroupInfoCallback
 * receiving the result. A missing tid or an HTTP failure only shows a toast.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import android.text.TextUtils;

import app.ui.layout.ViewUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpInterface;
import com.tencent.qcloud.tuicore.util.ToastUtil;

class AddMoreGroupSearchCallback implements HttpInterface {
    final AddMoreNewUIActivity activity;

    public AddMoreGroupSearchCallback(AddMoreNewUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int type, BaseResponseData data) {
        // The payload is serialized and parsed back so that whatever shape it has can be read as a
        // JSONObject.
        JSONObject map = JSON.parseObject(JSON.toJSONString(data.getData()));
        if (map == null || map.isEmpty() || !map.containsKey("tid") ||
                TextUtils.isEmpty(map.getString("tid"))) {
            ToastUtil.toastShortMessage("群组不存在");
            return;
        }
        String tag = map.getString("tid");
        AddMoreNewUIActivity.getPresenter(this.activity).getGroupInfo(tag, new AddMoreGroupInfoCallback(this, tag));
    }

    @Override
    public void onFailure(int type, String msg) {
        ToastUtil.toastShortMessage(msg);
    }

    @Override
    public void onComplete() {
        // Closes the progress dialog that the activity opened before sending the query.
        ViewUtils.dismissProgressDialog();
    }
}
