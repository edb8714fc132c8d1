package com.tencent.qcloud.tuikit.tuichat.newui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.minimalistui.widget.input.InputView;
import com.tencent.qcloud.tuikit.tuicontact.newui.util.NewUIContactStartChatUtils;
import com.tencent.qcloud.tuikit.ChatScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.util3.AppUtils;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TUIC2CChatNewActivityTest {
    @Test
    public void aTextSentFromTheChatReachesThePeerAsAnUnreadConversation() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone starts the app's kit provider with the process; Robolectric starts it on first use.
        app.getContentResolver().acquireContentProviderClient("com.linkoo.chat.TIMAppService").close();
        IMServer.get().importAccount("c2c_alice", "Alice", null);
        IMServer.get().importAccount("c2c_bob", "Bob", null);
        ChatScreens.login(app, "c2c_alice");

        NewUIContactStartChatUtils.startChatActivity("c2c_bob", V2TIMConversation.V2TIM_C2C, "Bob", null);
        Intent open = shadowOf(app).getNextStartedActivity();
        TUIC2CChatNewActivity chat = Robolectric.buildActivity(TUIC2CChatNewActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        TUIC2CChatFragment fragment = (TUIC2CChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.empty_view);
        InputView input = fragment.getChatView().getInputLayout();
        input.getInputText().setText("hello bob");
        ChatScreens.find(input, Button.class, "Send").performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(ChatScreens.shows(fragment.getChatView().getMessageLayout(), "hello bob"));
        assertEquals("", input.getInputText().getText().toString());

        ChatScreens.login(app, "c2c_bob");
        V2TIMConversation[] found = new V2TIMConversation[1];
        V2TIMManager.getConversationManager().getConversation("c2c_c2c_alice", new V2TIMValueCallback<V2TIMConversation>() {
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
        assertEquals(1, found[0].getUnreadCount());
        assertEquals("c2c_alice", found[0].getLastMessage().getSender());
        assertEquals("hello bob", AppUtils.decryptText(found[0].getLastMessage().getTextElem().getText()));
    }
}
