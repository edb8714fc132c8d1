// Replaces the chat UI kit's index list data helper interface.
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.helper;

import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

public interface IIndexBarDataHelper {
    IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> data);

    IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> data);

    IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> data);

    IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> sourceDatas, List<String> indexDatas);
}
