// Replaces the chat UI kit's index list row base: the index letter of a row.
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.bean;

import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.suspension.ISuspensionInterface;

import java.io.Serializable;

public abstract class BaseIndexBean implements ISuspensionInterface, Serializable {
    private String baseIndexTag;

    public String getBaseIndexTag() { return baseIndexTag; }

    public BaseIndexBean setBaseIndexTag(String tag) {
        this.baseIndexTag = tag;
        return this;
    }

    @Override
    public String getSuspensionTag() { return baseIndexTag; }

    @Override
    public boolean isShowSuspension() { return true; }
}
