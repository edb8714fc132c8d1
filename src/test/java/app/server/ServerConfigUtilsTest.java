/*
 * Exercises ServerConfigUtils against emptied Hawk storage. It covers saving routes, merging them
 * with the three built-in ones and falling back to the default route when the selection is
 * unusable. It also covers rewriting a stored server id 28 to 88.
 */
package app.server;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.chen.apilibrary.bean.ServerIdBean;
import com.chen.apilibrary.bean.ServerUrlBean;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerConfigUtilsTest {
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Hawk is set up and wiped before each test, so every test starts from the built-in
        // defaults only.
        Hawk.init(app).build();
        Hawk.deleteAll();
    }

    private static ServerUrlBean route(String id, String name, String url, boolean isDefault) {
        ServerUrlBean bean = new ServerUrlBean();
        bean.id = id;
        bean.name = name;
        bean.url = url;
        bean.isDefault = isDefault;
        return bean;
    }

    private static ServerIdBean serverId(String id, String serverId, String name) {
        ServerIdBean bean = new ServerIdBean();
        bean.id = id;
        bean.serverId = serverId;
        bean.serverName = name;
        return bean;
    }

    @Test
    public void savedRoutesAreAddedOrEditedByIdInTheirOwnListAndTheSelectionFallsBackToTheDefault() {
        assertEquals(3, ServerConfigUtils.getAvailableServerUrls().size());
        // Saving id u1 twice edits that entry in place, so the custom list keeps one route,
        // holding the second URL.
        ServerConfigUtils.saveServerUrl(route("u1", "mine", "https://mine.example", false));
        ServerConfigUtils.saveServerUrl(route("u1", "mine2", "https://mine2.example", false));
        // Id 10002 matches a built-in route, so this edits it at position 1 of the full list
        // instead of adding to the custom list.
        ServerConfigUtils.saveServerUrl(route("10002", "second", "https://second.example", true));

        List<ServerUrlBean> custom = ServerConfigUtils.getServerUrlList();
        assertEquals(1, custom.size());
        assertEquals("https://mine2.example", custom.get(0).url);
        List<ServerUrlBean> all = ServerConfigUtils.getAvailableServerUrls();
        // Three built-in routes plus one custom route, with the custom one last at index 3.
        assertEquals(4, all.size());
        assertEquals("https://second.example", all.get(1).url);
        assertEquals("https://mine2.example", all.get(3).url);

        assertEquals(ServerConfigUtils.getDefaultServerUrl().url, ServerConfigUtils.getCurrentServerUrl());
        // Selecting a route whose url is empty leaves the current URL at the default's.
        ServerConfigUtils.saveSelectedServerUrl(route("u1", "mine2", "", false));
        assertEquals(ServerConfigUtils.getDefaultServerUrl().url, ServerConfigUtils.getCurrentServerUrl());
        ServerConfigUtils.saveSelectedServerUrl(custom.get(0));
        assertEquals("https://mine2.example", ServerConfigUtils.getCurrentServerUrl());
    }

    @Test
    public void theLegacyServerId28BecomesTheCanadaServer88UnlessAnotherEntryStillUsesIt() {
        // Reading the list with nothing stored yields three entries and also stores service id 88.
        assertEquals(3, ServerConfigUtils.getServerIdList().size());
        assertEquals("88", Hawk.get("KEY_SERVICE_ID"));

        ArrayList<ServerIdBean> legacy = new ArrayList<>();
        legacy.add(serverId("1", "28", "加拿大"));
        Hawk.put("KEY_SERVER_ID_LIST", legacy);
        Hawk.put("KEY_SERVICE_ID", "28");
        // A stored list whose only entry uses 28 is rewritten to 88, and the stored service id
        // follows it.
        List<ServerIdBean> migrated = ServerConfigUtils.getServerIdList();
        assertEquals("88", migrated.get(0).serverId);
        assertEquals("88", Hawk.get("KEY_SERVICE_ID"));

        legacy.add(serverId("7", "28", "mine"));
        Hawk.put("KEY_SERVER_ID_LIST", legacy);
        Hawk.put("KEY_SERVICE_ID", "28");
        // Once a second entry still uses 28, the service id is left at 28.
        assertEquals("28", ServerConfigUtils.normalizeServiceId());
    }
}
