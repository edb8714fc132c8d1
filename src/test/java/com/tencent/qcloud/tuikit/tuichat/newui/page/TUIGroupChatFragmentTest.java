package com.tencent.qcloud.tuikit.tuichat.newui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuicontact.newui.util.NewUIContactStartChatUtils;
import com.tencent.qcloud.tuikit.ChatScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.util3.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TUIGroupChatFragmentTest {
    @Test
    public void aMemberInTheGroupChatSeesANewMessageAndRepliesToTheOthers() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone starts the app's kit provider with the process; Robolectric starts it on first use.
        app.getContentResolver().acquireContentProviderClient("com.linkoo.chat.TIMAppService").close();
        IMServer server = IMServer.get();
        server.importAccount("grp_hank", "Hank", null);
        server.importAccount("grp_ivy", "Ivy", null);
        server.importAccount("grp_jack", "Jack", null);
        String group = server.createGroup("grp_hank", V2TIMManager.GROUP_TYPE_WORK, null, "Hank's group",
                Arrays.asList("grp_ivy", "grp_jack"));
        server.setGroupCustomInfo(group, "expire_date", "2099-12-31 00:00:00".getBytes(StandardCharsets.UTF_8));

        ChatScreens.login(app, "grp_ivy");
        NewUIContactStartChatUtils.startChatActivity(group, V2TIMConversation.V2TIM_GROUP, "Hank's group",
                V2TIMManager.GROUP_TYPE_WORK);
        Intent open = shadowOf(app).getNextStartedActivity();
        TUIGroupChatNewActivity chat = Robolectric.buildActivity(TUIGroupChatNewActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TUIGroupChatFragment fragment = (TUIGroupChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.empty_view);
        View messages = fragment.getChatView().getMessageLayout();

        assertEquals(0, server.sendMessage("grp_hank", null, group,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("meeting at noon"))));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(ChatScreens.shows(messages, "meeting at noon"));

        fragment.getChatView().getInputLayout().getInputText().setText("see you there");
        ChatScreens.find(fragment.getChatView().getInputLayout(), Button.class, "Send").performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(ChatScreens.shows(messages, "see you there"));

        ChatScreens.login(app, "grp_jack");
        V2TIMConversation[] found = new V2TIMConversation[1];
        V2TIMManager.getConversationManager().getConversation("group_" + group, new V2TIMValueCallback<V2TIMConversation>() {
            @Override
            public void onSuccess(V2TIMConversation conversation) {
                found[0] = conversation;
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(code + " " + desc);
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(2, found[0].getUnreadCount());
        assertEquals("grp_ivy", found[0].getLastMessage().getSender());
        assertEquals("see you there", AppUtils.decryptText(found[0].getLastMessage().getTextElem().getText()));
    }
}
