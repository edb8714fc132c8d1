package com.tencent.qcloud.tuikit.tuigroup.util;

import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;

/**
 * Pure decision helpers for group-management permissions.
 */
public final class GroupManagePermission {

    private GroupManagePermission() {}

    /**
     * Whether {@code groupInfo} grants the caller the right to set managers.
     * Mirrors {@link GroupInfo#isOwner()}.
     * {@code null} groupInfo returns {@code false}.
     */
    public static boolean canSetManager(GroupInfo groupInfo) {
        // The null check comes first, so a missing groupInfo yields false instead of throwing.
        return groupInfo != null && groupInfo.isOwner();
    }
}
