package com.calviro.im.wallet;

import com.calviro.im.Phone;
import com.calviro.im.login.newui.NewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalletScratchTest {
    @Test
    public void explore() throws Exception {
        Phone p = new Phone().boot();
        p.await(NewLoginActivity.class);
        p.tap("server_url_view").idle(500);
        p.tap("tvManual").idle(300);
        p.tap("btn_add").idle(500);
        p.type("edit_name", "local").type("edit_url", stubserver.ApiServer.get().url()).tap("btn_submit").idle(1500);
        p.tap("local").idle(1000);
        System.out.println("SEL " + app.server.ServerConfigUtils.getCurrentServerUrl());
        java.lang.reflect.Method m = com.chen.apilibrary.http.HttpServiceManager.class.getDeclaredMethod("initOkHttpClient");
        m.setAccessible(true);
        okhttp3.OkHttpClient c = (okhttp3.OkHttpClient) m.invoke(null);
        try (okhttp3.Response r = c.newCall(new okhttp3.Request.Builder().url(stubserver.ApiServer.get().url() + "/").build()).execute()) {
            System.out.println("PING " + r.code());
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        p.tap("tab_register").idle(500);
        p.type("et_reg_account", "13800000077").tap("tv_get_code_reg").idle(3000);
        System.out.println("TOAST " + p.toast());
    }
}
