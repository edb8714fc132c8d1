package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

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
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.ChatScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util3.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TUIContactNewUIFragmentTest {
    @Test
    public void aFriendRequestIsAcceptedFromTheNewFriendsScreenAndTheRequesterIsGreeted() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone starts the app's kit provider with the process; Robolectric starts it on first use.
        app.getContentResolver().acquireContentProviderClient("com.linkoo.chat.TIMAppService").close();
        IMServer server = IMServer.get();
        server.importAccount("fr_frank", "Frank", null);
        server.importAccount("fr_gina", "Gina", null);
        // The app's friend API asks on Gina's behalf; Frank's profile wants to confirm each request.
        server.addFriend("fr_gina", "fr_frank", "", "search");

        ChatScreens.login(app, "fr_frank");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View newFriends = (View) find(main.getWindow().getDecorView(), "New friends").getParent();
        assertTrue(find(newFriends, "1") != null);
        newFriends.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NewFriendNewUIActivity.class.getName(), open.getComponent().getClassName());

        NewFriendNewUIActivity requests = Robolectric.buildActivity(NewFriendNewUIActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(find(requests.getWindow().getDecorView(), "Gina") != null);
        requests.findViewById(R.id.agree).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        ChatScreens.login(app, "fr_gina");
        Object[] got = new Object[2];
        V2TIMManager.getFriendshipManager().getFriendList(new Result<>(got, 0));
        V2TIMManager.getConversationManager().getConversation("c2c_fr_frank", new Result<>(got, 1));
        ShadowLooper.idleMainLooper();
        @SuppressWarnings("unchecked")
        List<V2TIMFriendInfo> friends = (List<V2TIMFriendInfo>) got[0];
        assertEquals(1, friends.size());
        assertEquals("fr_frank", friends.get(0).getUserID());
        V2TIMConversation chat = (V2TIMConversation) got[1];
        assertEquals(1, chat.getUnreadCount());
        assertEquals("Hi", AppUtils.decryptText(chat.getLastMessage().getTextElem().getText()));
    }

    private static final class Result<T> implements V2TIMValueCallback<T> {
        private final Object[] into;
        private final int at;

        Result(Object[] into, int at) {
            this.into = into;
            this.at = at;
        }

        @Override
        public void onSuccess(T value) {
            into[at] = value;
        }

        @Override
        public void onError(int code, String desc) {
            throw new AssertionError(code + " " + desc);
        }
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
