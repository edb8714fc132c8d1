// Replaces the chat UI kit's index list: what a row tells the section headers.
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.suspension;

public interface ISuspensionInterface {
    boolean isShowSuspension();

    String getSuspensionTag();
}
