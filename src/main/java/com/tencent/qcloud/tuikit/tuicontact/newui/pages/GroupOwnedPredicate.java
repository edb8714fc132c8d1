/*
 * Keeps only contact items for which isGroupOwnedByMe returns true; because it uses the raw
 * Predicate type, any element that is not a ContactItemBean fails with a ClassCastException.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.pages;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

import java.util.function.Predicate;

public final class GroupOwnedPredicate implements Predicate {
    @Override
    public final boolean test(Object value) {
        return ((ContactItemBean) value).isGroupOwnedByMe();
    }
}
