// Replaces the chat UI kit's index list row whose letter comes from the spelling of its name.
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.bean;

public abstract class BaseIndexPinyinBean extends BaseIndexBean {
    private String baseIndexPinyin;

    public String getBaseIndexPinyin() { return baseIndexPinyin; }

    public BaseIndexPinyinBean setBaseIndexPinyin(String pinyin) {
        this.baseIndexPinyin = pinyin;
        return this;
    }

    /** The text the row is indexed by. */
    public abstract String getTarget();

    public boolean isNeedToPinyin() { return true; }
}
