// Replaces the chat UI kit's index list data helper: spells names in Latin letters, tags and sorts rows.
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.helper;

import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.text.Normalizer;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class IndexBarDataHelperImpl implements IIndexBarDataHelper {
    private static Object transliterator;

    /** The name in Latin letters, upper case (Han characters by their reading when the platform can). */
    static String spell(String text) {
        if (text == null) return "";
        String latin = text;
        try {
            if (transliterator == null) transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
            latin = ((android.icu.text.Transliterator) transliterator).transliterate(text);
        } catch (Throwable ignored) {
            // Without the platform transliterator, only accents are stripped, so a name in Han
            // characters keeps its first character, fails the A to Z test in fillInexTag and goes
            // under "#". The kit's helper spells such names by their pinyin on every device.
            latin = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        }
        return latin.replace(" ", "").toUpperCase(Locale.ROOT);
    }

    @Override
    public IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> data) {
        if (data == null) return this;
        for (BaseIndexPinyinBean bean : data) {
            if (bean.isNeedToPinyin()) bean.setBaseIndexPinyin(spell(bean.getTarget()));
            else bean.setBaseIndexPinyin(bean.getTarget());
        }
        return this;
    }

    @Override
    public IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> data) {
        if (data == null) return this;
        for (BaseIndexPinyinBean bean : data) {
            String pinyin = bean.getBaseIndexPinyin();
            String tag = pinyin == null || pinyin.isEmpty() ? "#" : pinyin.substring(0, 1);
            bean.setBaseIndexTag(tag.matches("[A-Z]") ? tag : "#");
        }
        return this;
    }

    /** Spells, tags and sorts: letters A to Z, then "#". */
    @Override
    public IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> data) {
        if (data == null || data.isEmpty()) return this;
        convert(data);
        fillInexTag(data);
        Collections.sort(data, (a, b) -> {
            boolean aHash = "#".equals(a.getBaseIndexTag());
            boolean bHash = "#".equals(b.getBaseIndexTag());
            if (aHash != bHash) return aHash ? 1 : -1;
            return String.valueOf(a.getBaseIndexPinyin()).compareTo(String.valueOf(b.getBaseIndexPinyin()));
        });
        return this;
    }

    @Override
    public IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> sourceDatas, List<String> indexDatas) {
        if (sourceDatas == null) return this;
        for (BaseIndexPinyinBean bean : sourceDatas) {
            String tag = bean.getBaseIndexTag();
            if (tag != null && !indexDatas.contains(tag)) indexDatas.add(tag);
        }
        return this;
    }
}
