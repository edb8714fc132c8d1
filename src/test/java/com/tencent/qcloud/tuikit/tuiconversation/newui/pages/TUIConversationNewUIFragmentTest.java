package com.tencent.qcloud.tuikit.tuiconversation.newui.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calviro.im.main.MainActivity;
import com.tencent.imsdk.v2.IMServer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.tuichat.newui.page.TUIC2CChatNewActivity;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.ConversationIconView;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.ConversationListLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util3.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TUIConversationNewUIFragmentTest {
    @Test
    public void theMainScreenListsTheUsersConversationsAndATapOpensTheChat() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone starts the app's kit provider with the process; Robolectric starts it on first use.
        app.getContentResolver().acquireContentProviderClient("com.linkoo.chat.TIMAppService").close();
        IMServer server = IMServer.get();
        server.importAccount("list_carol", "Carol", null);
        server.importAccount("list_dave", "Dave", null);
        server.importAccount("list_erin", "Erin", null);
        assertEquals(0, server.sendMessage("list_dave", "list_carol", null,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("hi carol"))));
        String group = server.createGroup("list_erin", V2TIMManager.GROUP_TYPE_WORK, null, "Erin's group",
                Collections.singletonList("list_carol"));
        assertEquals(0, server.sendMessage("list_erin", null, group,
                V2TIMManager.getMessageManager().createTextMessage(AppUtils.encryptText("hello group"))));

        boolean[] done = new boolean[1];
        TUILogin.login(app, 1400000001, "list_carol", com.tencent.imsdk.v2.IMServer.get().genUserSig("list_carol", 3600), new TUICallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue(done[0]);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View list = find(main.getWindow().getDecorView(), ConversationListLayout.class);
        assertEquals("Erin's group", text(row(list, 0), 0));
        assertEquals("hello group", text(row(list, 0), 1));
        assertEquals("Dave", text(row(list, 1), 0));
        assertEquals("hi carol", text(row(list, 1), 1));
        assertTrue(shows(main.getWindow().getDecorView(), "Unread 2"));

        row(list, 1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TUIC2CChatNewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("list_dave", open.getStringExtra("chatId"));
    }

    /** The conversation rows of the list, in order, past its header. */
    private static View row(View list, int index) {
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (find(rows.getChildAt(i), ConversationIconView.class) != null && index-- == 0) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + index);
    }

    /** The n-th visible text beside a row's avatar. */
    private static String text(View row, int n) {
        List<String> texts = new ArrayList<>();
        collect((View) find(row, ConversationIconView.class).getParent(), texts);
        return texts.get(n);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
