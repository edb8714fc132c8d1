// Replaces the chat UI kit's chat notice bar interface (classic style).
package com.tencent.qcloud.tuikit.tuichat.classicui.component.noticelayout;

public interface INoticeLayout {
}
