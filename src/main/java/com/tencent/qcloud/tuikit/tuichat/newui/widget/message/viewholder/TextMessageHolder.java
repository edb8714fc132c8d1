/*
 * Renders a text chat message in a bubble and turns @mentions in it into tappable spans.
 * layoutVariableViews picks the text color from the layout mode and the message direction,
 * decrypts the message text (or its extra when the text is null), and enables select-all on long
 * press. A tapped mention goes to queryUserAccId, which resolves the user app id to an account id
 * from AccIdCache or over HTTP and then opens the friend profile screen. reserveTelegramMetaSpace
 * works on whatever text the view already shows, adding an invisible fixed-width spacer at its
 * end.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.HttpInterface;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.component.face.FaceManager;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.LinkTextView;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQTelegramTheme;
import com.tencent.qcloud.tuikit.timcommon.util.WQGroupLinkPolicy;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;

import app.ui.layout.ViewUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.cache.AccIdCache;

import app.util3.AppUtils;

public class TextMessageHolder extends MessageContentHolder {
    protected LinkTextView msgBodyText;
    private final static Pattern AT_USER = Pattern.compile("@([A-Za-z0-9_]+)(?=[\\s\\p{Punct}]|$)");

    public TextMessageHolder(View itemView) {
        super(itemView);
        msgBodyText = itemView.findViewById(R.id.msg_body_tv);
    }


    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_text_new;
    }

    @Override
    public int getTelegramMetaPlacement() {
        return 1;
    }

    @Override
    public boolean isTelegramNameInBubble() {
        return true;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        // Any bean that is not a TextMessageBean leaves the view untouched.
        if (!(msg instanceof TextMessageBean)) {
            return;
        }
        TextMessageBean textMessage = (TextMessageBean) msg;
        // Color priority: the Telegram palette first, then theme attrs for own or other messages
        // in normal mode. Forward and reply-detail modes always use the other-message color.
        if (isTelegramLayout()) {
            msgBodyText.setTextColor(textMessage.isSelf()
                    ? WQChatStyle.currentPalette(msgBodyText.getContext()).selfBubbleText
                    : WQTelegramTheme.incomingText(msgBodyText.getContext()));
            msgBodyText.setLinkTextColor(WQTelegramTheme.accent(msgBodyText.getContext()));
        } else if (!isForwardMode && !isReplyDetailMode){
            if (textMessage.isSelf()) {
                int color = TUIThemeManager.getAttrResId(msgBodyText.getContext(), R.attr.chat_self_msg_text_color);
                int selfColor = msgBodyText.getResources().getColor(color);
                msgBodyText.setTextColor(selfColor);
            } else {
                int color = TUIThemeManager.getAttrResId(msgBodyText.getContext(), R.attr.chat_other_msg_text_color);
                int leftColor = msgBodyText.getResources().getColor(color);
                msgBodyText.setTextColor(leftColor);
            }
        } else {
            int color = TUIThemeManager.getAttrResId(msgBodyText.getContext(), R.attr.chat_other_msg_text_color);
            int leftColor = msgBodyText.getResources().getColor(color);
            msgBodyText.setTextColor(leftColor);
        }
        msgBodyText.setVisibility(View.VISIBLE);
        // A zero font size or color in properties means unset and keeps the current value.
        if (properties.getChatContextFontSize() != 0) {
            msgBodyText.setTextSize(properties.getChatContextFontSize());
        }
        // Property colors override only the theme colors, so Telegram layout keeps its palette
        // colors.
        if (!isTelegramLayout()) {
            if (textMessage.isSelf()) {
                if (properties.getRightChatContentFontColor() != 0) {
                    msgBodyText.setTextColor(properties.getRightChatContentFontColor());
                }
            } else {
                if (properties.getLeftChatContentFontColor() != 0) {
                    msgBodyText.setTextColor(properties.getLeftChatContentFontColor());
                }
            }
        }

        //拦截长按事件，高亮编辑文本
        msgArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectableTextHelper.selectAll();
                return true;
            }
        });
        boolean isFullText;
        // 判断群聊是否禁用了用户ID
        boolean canSend = true;
        // Mentions become clickable in one-to-one chats, and in groups only when the link policy
        // state is ALLOWED. Any other state yields an empty map, so no mention spans are made.
        if (msg.isGroup()) {
            String groupId = msg.getGroupId();
            WQGroupLinkPolicy.State state = WQGroupLinkPolicy.get(groupId);
            canSend = (state == WQGroupLinkPolicy.State.ALLOWED);
        }
        final boolean finalCanSend = canSend;
        // Text is preferred, extra is the fallback, and with neither a localized
        // unsupported-message placeholder is shown.
        if (textMessage.getText() != null) {
            String content = AppUtils.decryptText(textMessage.getText());
            Map<String, String> map = finalCanSend ? extractAtUserMapIM(content) : new HashMap<>();
            // The string the callback receives is passed on to queryUserAccId as the user app id.
            // isFullText is later handed to the selection helper.
            isFullText = FaceManager.handlerEmojiText(msgBodyText, content, false, map, new IUIKitCallback<String>() {
                @Override
                public void onSuccess(String accId) {
                    super.onSuccess(accId);
                    queryUserAccId(msg, accId);
                }
            });
        } else if (!TextUtils.isEmpty(textMessage.getExtra())) {
            String content = AppUtils.decryptText(textMessage.getExtra());
            Map<String, String> map = finalCanSend ? extractAtUserMapIM(content) : new HashMap<>();
            isFullText = FaceManager.handlerEmojiText(msgBodyText, content, false, map, new IUIKitCallback<String>() {
                @Override
                public void onSuccess(String accId) {
                    super.onSuccess(accId);
                    queryUserAccId(msg, accId);
                }
            });
        } else {
            isFullText = FaceManager.handlerEmojiText(msgBodyText, ServiceInitializer.getAppContext().getString(R.string.no_support_msg), false);
        }
        // Text selection is set up only in normal chat mode.
        if (!isForwardMode && !isReplyDetailMode) {
            setSelectableTextHelper(msg, msgBodyText, position, isFullText);
        }
    }

    public static Map<String, String> extractAtUserMapIM(String tweetText) {
        Map<String, String> atUserMap = new HashMap<>();
        if (tweetText == null || tweetText.isEmpty()) return atUserMap;
        try {
            Matcher matcher = AT_USER.matcher(tweetText);
            while (matcher.find()) {
                atUserMap.put(matcher.group(0), matcher.group(1));
            }
        } catch (Exception ignored) {}
        return atUserMap;
    }

    public static Map<String, String> parseAtUserMapSafe(String json) {
        Map<String, String> atUserMap = new HashMap<>();
        if (json == null || json.trim().isEmpty()) return atUserMap;
        try {
            JsonElement root = JsonParser.parseString(json);
            if (root.isJsonObject()) {
                JsonElement atUserInfoElem = root.getAsJsonObject().get("atUserInfo");
                if (atUserInfoElem != null && atUserInfoElem.isJsonObject()) {
                    JsonObject atUserInfoObj = atUserInfoElem.getAsJsonObject();
                    Gson gson = new Gson();
                    Map<String, String> parsedMap = gson.fromJson(atUserInfoObj, new TypeToken<Map<String, String>>(){}.getType());
                    if (parsedMap != null) {
                        atUserMap.putAll(parsedMap);
                    }
                }
            }
        } catch (Exception ignored) {
            // 如果解析失败则返回空 Map
        }
        return atUserMap;
    }


    /**
     * A blocked group is checked first and shows a toast with no lookup. A cached entry that has
     * not expired is then used without a request, and only otherwise is the server asked.
     */
    public void queryUserAccId(TUIMessageBean msg, String userAppId) {
        if (AccIdCache.isGroupBlocked(msg.getGroupId())) {
            ToastUtil.toastShortMessage("群组禁止发送用户ID");
            return;
        }
        boolean isFail = AccIdCache.isExpired(userAppId);
        // Entries prefixed "fail_" hold a cached failure message rather than an account id.
        String accId = AccIdCache.accIdMap.containsKey(userAppId) ? AccIdCache.accIdMap.get(userAppId) : null;
        if (!isFail && !TextUtils.isEmpty(accId)) {
            if (accId.startsWith("fail_")) {
                // Shows the stored message without its prefix, so a cached not-found result needs
                // no new request.
                ToastUtil.toastShortMessage(accId.replaceAll("fail_", ""));
                return;
            } else {
                getFriendProfileActivity(msg, userAppId, accId);
                return;
            }
        }

        // Sends the user app id together with the message's group id.
        BaseRequestBean requestBean = new BaseRequestBean();
        requestBean.addParams("fromUserAppid", userAppId);
        requestBean.addParams("fromTeamAppid", msg.getGroupId());
        ViewUtils.showProgressDialog(msgBodyText.getContext(), "", true);
        HttpClient.queryUserAccid(requestBean, new HttpInterface() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(int requestCode, BaseResponseData data) {
                // Re-serializes the response data with fastjson so the account id can be read from
                // its "value" field.
                JSONObject docObj = JSON.parseObject(JSON.toJSONString(data.getData()));
                String accountId = docObj.getString("value");
                // An empty result is cached as a "fail_" entry, so later taps on the same user
                // toast from the cache until AccIdCache reports it expired.
                if (TextUtils.isEmpty(accountId)) {
                    AccIdCache.putAccId(userAppId, "fail_未找到用户");
                } else {
                    AccIdCache.putAccId(userAppId, accountId);
                    getFriendProfileActivity(msg, userAppId, accountId);
                }
            }

            @Override
            public void onFailure(int requestCode, String errMsg) {
                ToastUtil.toastShortMessage(errMsg);
                // The group-blocked error records the current time for this group id in
                // AccIdCache.groupFailTimes.
                if (errMsg.equals("群组禁止发送用户ID")) {
                    AccIdCache.groupFailTimes.put(msg.getGroupId(), System.currentTimeMillis());
                }
            }
        }, 1);
    }

    /**
     * The profile screen gets the account id as chatId and the user app id as custom_id. For
     * non-group messages the group id slot is an empty string.
     */
    public void getFriendProfileActivity(TUIMessageBean msg, String userId, String accountId) {
        final Bundle video_args = new Bundle();
        video_args.putString("chatId", accountId);
        video_args.putString("add_key", "uniqueId");
        video_args.putString("add_value", msg.isGroup() ? msg.getGroupId() : "");
        video_args.putString("custom_id", userId);

        video_args.putInt("ProfileType_FROM", msg.isGroup() ? 22 : 4);
        // The activity is started by name through TUICore, not by class reference.
        TUICore.startActivity("FriendProfileNewUIActivity", video_args);
    }

    @Override
    public void reserveTelegramMetaSpace(int width) {
        CharSequence oldText = msgBodyText.getText();
        if (oldText == null) {
            return;
        }
        android.text.SpannableStringBuilder builder =
                new android.text.SpannableStringBuilder(oldText);
        builder.append(' ');
        int start = builder.length();
        builder.append('\uFFFC');
        builder.setSpan(new MetaSpacerSpan(width), start, builder.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgBodyText.setText(builder);
    }

    /**
     * getSize always reports the fixed width and leaves fm unchanged, so line height comes from
     * the surrounding text. draw paints nothing, leaving a blank gap of that width.
     */
    public static final class MetaSpacerSpan extends android.text.style.ReplacementSpan {
        private final int width;

        public MetaSpacerSpan(int width) {
            this.width = width;
        }

        @Override
        public int getSize(@androidx.annotation.NonNull android.graphics.Paint paint,
                CharSequence text, int start, int end,
                @androidx.annotation.Nullable android.graphics.Paint.FontMetricsInt fm) {
            return width;
        }

        @Override
        public void draw(@androidx.annotation.NonNull android.graphics.Canvas canvas,
                CharSequence text, int start, int end, float x, int top, int y, int bottom,
                @androidx.annotation.NonNull android.graphics.Paint paint) {
        }
    }
}
