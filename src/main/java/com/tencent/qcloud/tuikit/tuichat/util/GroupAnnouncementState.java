package com.tencent.qcloud.tuikit.tuichat.util;

import java.util.Objects;

/** Announcement state for one chat entry. */
public final class GroupAnnouncementState {
    private int sdkAppId;
    private String account = "";
    private String groupId = "";
    private String content = "";
    private boolean bannerDismissed;
    private boolean sheetOpen;

    /** Binds to a new entry. Replays from the same entry are intentionally ignored. */
    public void bind(int sdkAppId, String account, String groupId) {
        // An incomplete identity unbinds, so update() drops content until a valid bind.
        if (sdkAppId <= 0 || isBlank(account) || isBlank(groupId)) {
            clear();
            return;
        }
        // Rebinding the same entry keeps its content and banner dismissal; only a different entry
        // resets them.
        if (this.sdkAppId == sdkAppId
                && Objects.equals(this.account, account)
                && Objects.equals(this.groupId, groupId)) {
            return;
        }
        clear();
        this.sdkAppId = sdkAppId;
        this.account = account;
        this.groupId = groupId;
    }

    /** Removes every piece of content, acknowledgement, and sheet state owned by the previous entry. */
    public void clear() {
        sdkAppId = 0;
        account = "";
        groupId = "";
        content = "";
        bannerDismissed = false;
        sheetOpen = false;
    }

    /** Replaces the current announcement; a changed one shows the banner again. */
    public void update(String content) {
        if (sdkAppId <= 0) {
            return;
        }
        // Whitespace-only text is stored as empty and counts as no announcement.
        String value = isBlank(content) ? "" : content;
        // Unchanged content keeps the dismissal; only a change shows the banner again.
        if (Objects.equals(this.content, value)) {
            return;
        }
        this.content = value;
        bannerDismissed = false;
        // The sheet cannot stay open with nothing to show.
        if (value.isEmpty()) {
            sheetOpen = false;
        }
    }

    public boolean hasContent() {
        return sdkAppId > 0 && !content.isEmpty();
    }

    public boolean isBannerVisible() {
        return hasContent() && !bannerDismissed;
    }

    public boolean isSheetOpen() {
        return sheetOpen;
    }

    public String getContent() {
        return content;
    }

    /** Opens the sheet when there is content to show. */
    public boolean open() {
        // Opening without content also closes a sheet that was open.
        sheetOpen = hasContent();
        return sheetOpen;
    }

    public void dismissBanner() {
        if (hasContent()) {
            bannerDismissed = true;
        }
    }

    public void close() {
        sheetOpen = false;
    }

    /** Dismisses the banner and closes the sheet. */
    public void acknowledge() {
        dismissBanner();
        close();
    }

    private static boolean isBlank(String value) {
        if (value == null || value.isEmpty()) {
            return true;
        }
        for (int index = 0; index < value.length(); ) {
            int codePoint = value.codePointAt(index);
            // Both checks are needed: isWhitespace excludes no-break spaces, which isSpaceChar
            // counts. Stepping by code point tests supplementary characters whole.
            if (!Character.isWhitespace(codePoint) && !Character.isSpaceChar(codePoint)) {
                return false;
            }
            index += Character.charCount(codePoint);
        }
        return true;
    }
}
