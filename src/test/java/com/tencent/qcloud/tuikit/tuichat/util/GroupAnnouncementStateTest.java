/*
 * Walks GroupAnnouncementState through binding to a group, receiving announcement text, opening
 * and acknowledging the banner, and rebinding, to pin when the banner reappears and when content
 * is dropped.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GroupAnnouncementStateTest {
    @Test
    public void aDismissedBannerStaysHiddenUntilTheAnnouncementChangesOrAnotherGroupIsBound() {
        GroupAnnouncementState state = new GroupAnnouncementState();
        // Text that arrives before any bind is dropped.
        state.update("ignored before bind");
        assertFalse(state.hasContent());

        state.bind(1400000001, "me", "g1");
        state.update("Welcome");
        assertTrue(state.isBannerVisible());
        // open succeeds only while there is content, and acknowledge hides the banner and closes
        // the sheet together.
        assertTrue(state.open());
        state.acknowledge();
        assertFalse(state.isBannerVisible());
        assertFalse(state.isSheetOpen());
        // Rebinding to the same account and group remembers the acknowledged text, so the same
        // "Welcome" stays hidden while new text shows the banner again.
        state.bind(1400000001, "me", "g1");
        state.update("Welcome");
        assertFalse(state.isBannerVisible());
        state.update("New rules");
        assertTrue(state.isBannerVisible());

        state.open();
        // A no-break space and a space count as blank, which clears the content, closes an open
        // sheet and makes open fail.
        state.update("\u00a0 ");
        assertFalse(state.hasContent());
        assertFalse(state.isSheetOpen());
        assertFalse(state.open());

        state.update("Welcome");
        // Binding another group starts with empty content, and binding with an empty user ID
        // leaves no content even after an update.
        state.bind(1400000001, "me", "g2");
        assertEquals("", state.getContent());
        state.update("Other");
        state.bind(1400000001, "", "g2");
        assertFalse(state.hasContent());
    }
}
