// Replaces the chat UI kit's add-friend-or-group screen interface.
package com.tencent.qcloud.tuikit.tuicontact.interfaces;

public interface IAddMoreActivity {
}
