/*
 * Captures one contact row's identity and displayed state so that two list snapshots can be
 * compared. Identity is the id plus the group flag. The contents include the neighbours' index
 * tags, because those shape the section titles. On the last page, the last row also stores the row
 * count, so three rows put 3 at position 2 and 0 elsewhere.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

final class ContactRowSnapshot {
    private final String id;
    private final boolean group;
    private final Object[] contents;

    public ContactRowSnapshot(List<ContactItemBean> rows, int position, boolean lastPage) {
        ContactItemBean row = rows.get(position);
        id = row.getId();
        group = row.isGroup();
        contents = new Object[]{
                row.getNickName(),
                row.getRemark(),
                row.getAvatarUrl(),
                row.getBaseIndexTag(),
                position > 0 ? rows.get(position - 1).getBaseIndexTag() : null,
                position + 1 < rows.size() ? rows.get(position + 1).getBaseIndexTag() : null,
                row.isSelected(),
                row.isEnable(),
                row.isTop(),
                lastPage && position == rows.size() - 1 ? rows.size() : 0
        };
    }

    public boolean sameItem(ContactRowSnapshot other) {
        return group == other.group && Objects.equals(id, other.id);
    }

    public boolean sameContents(ContactRowSnapshot other) {
        return Arrays.equals(contents, other.contents);
    }
}
