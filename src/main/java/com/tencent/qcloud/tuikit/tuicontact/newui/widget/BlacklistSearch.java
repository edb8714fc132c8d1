/*
 * Case-insensitive substring search for blacklist contacts. normalize trims and lower-cases the
 * keyword, filter keeps contacts whose nickname, remark or ID contains it, and matchRanges reports
 * where it occurs in a display string so the adapter can tint those characters. An empty or blank
 * keyword matches every contact and yields no ranges.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class BlacklistSearch {

    private BlacklistSearch() {
    }

    public static String normalize(String raw) {
        return raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean matches(ContactItemBean item, String rawKeyword) {
        String query = normalize(rawKeyword);
        if (query.isEmpty()) {
            return true;
        }
        // When a real query is present, a null item is dropped from the results.
        return item != null
                && (normalize(item.getNickName()).contains(query)
                || normalize(item.getRemark()).contains(query)
                || normalize(item.getId()).contains(query));
    }

    public static List<ContactItemBean> filter(List<ContactItemBean> source, String rawKeyword) {
        List<ContactItemBean> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (ContactItemBean item : source) {
            if (matches(item, rawKeyword)) {
                result.add(item);
            }
        }
        return result;
    }

    public static List<int[]> matchRanges(String text, String rawKeyword) {
        List<int[]> ranges = new ArrayList<>();
        String query = normalize(rawKeyword);
        if (text == null || query.isEmpty()) {
            return ranges;
        }
        // Matching runs on a lowered copy of the same length, so the offsets can be used as span
        // bounds on the original text.
        String lower = lowerSameLength(text);
        int start = 0;
        // Stops once fewer characters remain than the query length, since no further match could
        // fit.
        while (start <= lower.length() - query.length()) {
            int index = lower.indexOf(query, start);
            if (index < 0) {
                break;
            }
            ranges.add(new int[]{index, index + query.length()});
            // Resuming after each match gives non-overlapping ranges: text "aaaa" with keyword
            // "aa" yields [0,2] and [2,4].
            start = index + query.length();
        }
        return ranges;
    }

    // Lowers each char on its own, so every index still points into the original text.
    private static String lowerSameLength(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
