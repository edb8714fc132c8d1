// Replaces the chat UI kit's message adapter interface that the chat presenter drives.
package com.tencent.qcloud.tuikit.tuichat.interfaces;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

import java.util.List;

public interface IMessageAdapter {
    /** Refresh kinds with a count or position: 0 reload and scroll to the end, 1 reload after loading, 2 older
     *  messages put in front (count), 3 messages appended (count), 4 reload, 5 removed (data position),
     *  8 new message appended (count). With a message: 4 changed, 7 reload and jump, 9 jump, 10 jump from the
     *  end, 11 reload and scroll, 12 changed and scroll. */
    void onDataSourceChanged(List<TUIMessageBean> dataSource);

    void onViewNeedRefresh(int refreshKind, TUIMessageBean bean);

    void onViewNeedRefresh(int refreshKind, int refreshArg);

    void onRowsInserted(List<int[]> affectedRanges);

    void onFrontTrimmed(int count);

    void onScrollToEnd();

    boolean isAtBottom();

    TUIMessageBean getItem(int position);
}
