// Replaces the chat UI kit's chat service (new style): which row holder shows which message bean.
package com.tencent.qcloud.tuikit.tuichat.newui;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CardMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.NoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.OfficialNoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.QuoteMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ServerUrlMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TipsMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.WalletEventMessageBean;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder.OfficialNoticeMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.CardMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.NoticeMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.QuoteMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.ServerUrlMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.TextMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.WalletEventMessageHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NewUIService {
    private static final NewUIService instance = new NewUIService();

    private final Map<Class<? extends TUIMessageBean>, Integer> viewTypes = new HashMap<>();
    private final Map<Integer, Class<? extends RecyclerView.ViewHolder>> holders = new HashMap<>();
    private final Set<Integer> emptyViewGroupTypes = new HashSet<>();

    public static NewUIService getInstance() {
        return instance;
    }

    private NewUIService() {
        register(TextMessageBean.class, TextMessageHolder.class, false);
        register(TipsMessageBean.class, TextMessageHolder.class, false);
        register(QuoteMessageBean.class, QuoteMessageHolder.class, false);
        register(CardMessageBean.class, CardMessageHolder.class, false);
        register(ServerUrlMessageBean.class, ServerUrlMessageHolder.class, false);
        register(NoticeMessageBean.class, NoticeMessageHolder.class, false);
        register(WalletEventMessageBean.class, WalletEventMessageHolder.class, false);
        register(OfficialNoticeMessageBean.class, OfficialNoticeMessageHolder.class, false);
    }

    public void register(Class<? extends TUIMessageBean> beanClass, Class<? extends RecyclerView.ViewHolder> holderClass,
                         boolean emptyViewGroup) {
        int type = viewTypes.size() + 1;
        viewTypes.put(beanClass, type);
        holders.put(type, holderClass);
        if (emptyViewGroup) emptyViewGroupTypes.add(type);
    }

    /** The view type of a bean class, or of its nearest registered superclass (a text row at the last). */
    public int getViewType(Class<? extends TUIMessageBean> beanClass) {
        Class<?> type = beanClass;
        while (type != null && TUIMessageBean.class.isAssignableFrom(type)) {
            Integer viewType = viewTypes.get(type);
            if (viewType != null) return viewType;
            type = type.getSuperclass();
        }
        return viewTypes.get(TextMessageBean.class);
    }

    public Class<? extends RecyclerView.ViewHolder> getMessageViewHolderClass(int viewType) {
        return holders.get(viewType);
    }

    public boolean isNeedEmptyViewGroup(int viewType) {
        return emptyViewGroupTypes.contains(viewType);
    }
}
