// Replaces the chat UI kit's add-friend-or-group presenter: looks up a group.
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IAddMoreActivity;

import java.util.Collections;
import java.util.List;

/**
 * Looks up one group by ID and reports on the main thread. An empty result gives error -1; a
 * failed first result, or one with no info, gives its own code and message.
 */
public class AddMorePresenter {
    private IAddMoreActivity addMoreActivity;

    public void setAddMoreActivity(IAddMoreActivity activity) {
        this.addMoreActivity = activity;
    }

    public void getGroupInfo(String groupId, IUIKitCallback<GroupInfo> callback) {
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(groupId),
                new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMGroupInfoResult> results) {
                        Callbacks.post(() -> {
                            if (results.isEmpty() || results.get(0).getResultCode() != 0 || results.get(0).getGroupInfo() == null) {
                                callback.onError("TUIContact", results.isEmpty() ? -1 : results.get(0).getResultCode(),
                                        results.isEmpty() ? "group not found" : results.get(0).getResultMessage());
                            } else {
                                callback.onSuccess(new GroupInfo().covertTIMGroupDetailInfo(results.get(0).getGroupInfo()));
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Callbacks.post(() -> callback.onError("TUIContact", code, desc));
                    }
                });
    }
}
