// Replaces the chat UI kit's official account list entries.
package com.tencent.qcloud.tuikit.tuiofficialaccountplugin.minimalistui.adapter;

public class OfficialAccountSectionItem {
    public static class AccountItem {
        public final String accountId;
        public final String name;
        public final String faceUrl;

        public AccountItem(String accountId, String name, String faceUrl) {
            this.accountId = accountId;
            this.name = name;
            this.faceUrl = faceUrl;
        }
    }
}
