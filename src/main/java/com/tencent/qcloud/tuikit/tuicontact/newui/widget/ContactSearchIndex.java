/*
 * Precomputes a trimmed, lower-cased id, nickname and remark for each contact, so filtering
 * becomes a substring check. The constructor skips null and type-2 items, and a null source gives
 * an empty index. In friends-only mode it keeps only friends that are not groups, not blacklisted
 * and not excluded. filter normalizes the keyword the same way and returns a new list in source
 * order. An empty keyword returns every entry, and friends-only mode does not match on id.
 * Example: " Ann " becomes "ann" and matches the nickname "Joanna".
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class ContactSearchIndex {
    private final List<Entry> entries = new ArrayList<>();
    private final boolean friendsOnly;

    public ContactSearchIndex(List<ContactItemBean> source) {
        this(source, false, Collections.emptySet());
    }

    public ContactSearchIndex(List<ContactItemBean> source, boolean friendsOnly, Set<String> excludedFriendIds) {
        this.friendsOnly = friendsOnly;
        if (source == null) {
            return;
        }
        for (ContactItemBean contact : source) {
            if (contact == null || contact.getItemBeanType() == 2) {
                continue;
            }
            if (!friendsOnly
                    || contact.isFriend() && !contact.isGroup() && !contact.isBlackList()
                            && !excludedFriendIds.contains(contact.getId())) {
                entries.add(new Entry(contact));
            }
        }
    }

    public static String normalize(String value) {
        if (value == null) {
            return "";
        }
        // Locale.ROOT keeps the lowercasing independent of the device language.
        return value.trim().toLowerCase(Locale.ROOT);
    }

    public List<ContactItemBean> filter(String keyword) {
        String normalizedKeyword = normalize(keyword);
        List<ContactItemBean> filtered = new ArrayList<>();
        for (Entry entry : entries) {
            if (normalizedKeyword.isEmpty()
                    || (!friendsOnly && entry.id.contains(normalizedKeyword))
                    || entry.nickname.contains(normalizedKeyword)
                    || entry.remark.contains(normalizedKeyword)) {
                filtered.add(entry.contact);
            }
        }
        return filtered;
    }

    public static final class Entry {
        final ContactItemBean contact;
        final String id;
        final String nickname;
        final String remark;

        public Entry(ContactItemBean contact) {
            this.contact = contact;
            id = normalize(contact.getId());
            nickname = normalize(contact.getNickName());
            remark = normalize(contact.getRemark());
        }
    }
}
