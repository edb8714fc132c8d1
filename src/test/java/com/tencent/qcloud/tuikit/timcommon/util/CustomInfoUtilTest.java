/*
 * Drives CustomInfoUtil.showCustomStyleByCustomIfo against real Robolectric views and checks which
 * badges show and what colour the title gets for three custom-info maps. The same three views are
 * reused across calls, so each call must set every view's state itself rather than only add to the
 * last call's result.
 */
package com.tencent.qcloud.tuikit.timcommon.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomInfoUtilTest {
    /**
     * Builds a custom-info map from alternating key and value strings, so info("a", "1") maps "a"
     * to the bytes of "1"; an odd number of arguments throws ArrayIndexOutOfBoundsException at
     * keyValues[i + 1].
     */
    private static Map<String, byte[]> info(String... keyValues) {
        Map<String, byte[]> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // getBytes() without a charset uses the platform default, which is enough for the
            // ASCII values these tests pass.
            map.put(keyValues[i], keyValues[i + 1].getBytes());
        }
        return map;
    }

    @Test
    public void aGoodNumberColoursTheNameAndShowsItsBadgeAndOnlyGroupsShowAVipLevel() {
        Application app = RuntimeEnvironment.getApplication();
        TextView title = new TextView(app);
        ImageView vip = new ImageView(app);
        ImageView good = new ImageView(app);

        // In a group (first argument true), a numeric higher_status shows the VIP icon,
        // good_number "1" shows the good-number badge, and name_colour given without a leading #
        // still colours the title red.
        CustomInfoUtil.showCustomStyleByCustomIfo(true,
                info("higher_status", "3", "good_number", "1", "name_colour", "ff0000"), app, title, vip, good);
        assertEquals(View.VISIBLE, vip.getVisibility());
        assertEquals(View.VISIBLE, good.getVisibility());
        assertEquals(Color.parseColor("#ff0000"), title.getCurrentTextColor());

        // Outside a group the VIP icon is hidden even with the same higher_status; "num" also
        // counts as the good-number flag, and a colour that cannot be parsed leaves the title at
        // #E5484D rather than failing.
        CustomInfoUtil.showCustomStyleByCustomIfo(false,
                info("higher_status", "3", "num", "1", "color", "not-a-colour"), app, title, vip, good);
        assertEquals(View.GONE, vip.getVisibility());
        assertEquals(View.VISIBLE, good.getVisibility());
        assertEquals(Color.parseColor("#E5484D"), title.getCurrentTextColor());

        // A non-numeric higher_status hides the VIP icon, good_number "2" hides the badge, and
        // without the badge the title goes back to black even though name_colour is set.
        CustomInfoUtil.showCustomStyleByCustomIfo(true,
                info("higher_status", "x", "good_number", "2", "name_colour", "ff0000"), app, title, vip, good);
        assertEquals(View.GONE, vip.getVisibility());
        assertEquals(View.GONE, good.getVisibility());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
    }
}
