// Replaces the chat UI kit's conversation draft: unsent text and when it was saved.
package com.tencent.qcloud.tuikit.tuiconversation.bean;

import java.io.Serializable;

public class DraftInfo implements Serializable {
    private String draftText;
    private long draftTime;

    public String getDraftText() { return draftText; }
    public void setDraftText(String draftText) { this.draftText = draftText; }
    /** Seconds. */
    public long getDraftTime() { return draftTime; }
    public void setDraftTime(long draftTime) { this.draftTime = draftTime; }
}
