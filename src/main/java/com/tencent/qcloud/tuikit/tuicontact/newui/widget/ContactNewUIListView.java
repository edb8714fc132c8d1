/*
 * Shows contacts in a RecyclerView with an alphabet index bar and sticky section titles, and
 * filters them by a search keyword and an optional item predicate. The presenter pushes loaded
 * contacts into onDataSourceChanged. That method keeps them sorted in allData and rebuilds a
 * ContactSearchIndex from them. applySearch then filters the index by the applied keyword and
 * itemFilter into mData, and hands that same list to the index bar, the decoration and the
 * adapter. A non-empty keyword is normalized and applied after a 120 ms delay on the main looper;
 * a pending search is dropped on detach and redone on attach.
 */
package com.tencent.qcloud.tuikit.tuicontact.newui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.component.CustomLinearLayoutManager;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQTelegramTheme;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.helper.IIndexBarDataHelper;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.helper.IndexBarDataHelperImpl;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.widget.IndexBar;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.suspension.SuspensionDecoration;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IContactListView;
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class ContactNewUIListView extends FrameLayout implements IContactListView {
    /**
     * The rows currently displayed; applySearch replaces this with a new list each time and passes
     * it on, so a reference to an earlier list goes stale.
     */
    private List<ContactItemBean> mData = new ArrayList<>();
    private ContactNewUIAdapter mAdapter;
    private RecyclerView mRv;
    private CustomLinearLayoutManager mManager;
    private SuspensionDecoration mDecoration;
    private IndexBar mIndexBar;
    private TextView mTvSideBarHint;
    private TextView notFoundTip;
    private int emptyTipTopMargin;
    private CharSequence filterEmptyText;
    private ProgressBar mContactLoadingBar;
    private ContactPresenter presenter;
    private String groupId;

    /**
     * Every loaded contact except type-2 items, in sorted order; selection restore and
     * countMatching read this rather than the filtered mData.
     */
    private List<ContactItemBean> allData = new ArrayList<>();
    /**
     * The normalized keyword last requested, while appliedKeyword is the one applySearch last
     * used; when the two differ, a search is still pending.
     */
    private String searchKeyword = "";
    private String appliedKeyword = "";
    /**
     * Rebuilt whenever allData, friendSearch or excludedFriendIds change, because the index copies
     * its entries when it is built and does not see later changes.
     */
    private ContactSearchIndex searchIndex = new ContactSearchIndex(allData);
    private Predicate<ContactItemBean> itemFilter;
    private Runnable onDataLoadedListener;
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private final Runnable searchTask = new ContactListViewRunnable(this, 0);
    private final IndexBarDataHelperImpl sourceDataHelper = new IndexBarDataHelperImpl();
    private int dataSourceType = -1;
    private boolean showCount = false;
    private boolean friendSearch;
    private boolean showHeader = true;
    /**
     * Derived by updateHeaderVisibility; it decides whether row 0 is the header row.
     */
    private boolean headerVisible = true;
    /**
     * Ids hidden from friend search; they accumulate across calls until includeAddedFriends or
     * clearSearchData removes them, and the index only uses them when friendSearch is on.
     */
    private final Set<String> excludedFriendIds = new HashSet<>();

    public ContactNewUIListView(Context context) {
        super(context);
        init();
    }

    public ContactNewUIListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactNewUIListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View v = View.inflate(getContext(), R.layout.contact_list_new, this);
        mRv = v.findViewById(R.id.contact_member_list);

        notFoundTip = v.findViewById(R.id.not_found_tip);
        // Keeps the layout's original top margin so that applySearch can restore it after
        // centering the tip.
        emptyTipTopMargin = ((FrameLayout.LayoutParams) notFoundTip.getLayoutParams()).topMargin;
        mManager = new CustomLinearLayoutManager(getContext());
        mRv.setLayoutManager(mManager);
        // The adapter and the decoration start with the empty initial list; applySearch later
        // gives them each new filtered list.
        mAdapter = new ContactNewUIAdapter(mData);
        mRv.setAdapter(mAdapter);

        mDecoration = new SuspensionDecoration(getContext(), mData);
        mDecoration.setShowLine(false);
        mDecoration.setColorTitleBg(WQTelegramTheme.background(getContext()));
        mDecoration.setColorTitleFont(WQTelegramTheme.muted(getContext()));
        // Starts with one header row; updateHeaderVisibility later sets 0 or 1 on the decoration
        // and the index bar together.
        mDecoration.setHeaderViewCount(1);
        mDecoration.setTitleMarginLeft(42);
        mRv.addItemDecoration(mDecoration);

        mTvSideBarHint = v.findViewById(R.id.contact_tvSideBarHint);
        mIndexBar = v.findViewById(R.id.contact_indexBar);
        mIndexBar.setPressedShowTextView(mTvSideBarHint)
                .setNeedRealIndex(false)
                .setLayoutManager(mManager);
        // The data is already sorted in onDataSourceChanged, and this helper's tag-filling and
        // converting steps do nothing, so the index bar uses the order and index tags that the
        // items already carry.
        mIndexBar.setSourceDatasAlreadySorted(true)
                .setDataHelper(new IndexBarDataHelperImpl() {
                    @Override
                    public IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> sourceData) {
                        return this;
                    }

                    @Override
                    public IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> collection) {
                        return this;
                    }
                });
        mIndexBar.setHeaderViewCount(1);
        mIndexBar.setIndexBarColor(WQTelegramTheme.accent(getContext()));
        mContactLoadingBar = v.findViewById(R.id.contact_loading_bar);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mAdapter.setOnItemClickListener(onItemClickListener);
    }

    public void setAlreadySelectedList(List<String> alreadySelectedList) {
        if (mAdapter != null) {
            mAdapter.setAlreadySelectedList(alreadySelectedList);
        }
    }

    public void setOnSelectChangeListener(OnSelectChangedListener onSelectChangeListener) {
        if (mAdapter != null) {
            mAdapter.setOnSelectChangedListener(onSelectChangeListener);
        }
    }

    public void setLockedList(Collection<String> lockedList) {
        if (mAdapter != null) {
            mAdapter.setLockedList(lockedList);
        }
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
        if (mAdapter != null) {
            mAdapter.setShowCount(showCount);
        }
    }

    public void setSingleSelectMode(boolean isSingleSelectMode) {
        if (mAdapter != null) {
            mAdapter.setSingleSelectMode(isSingleSelectMode);
        }
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        updateHeaderVisibility();
    }

    public void setFriendSearch(boolean friendSearch) {
        this.friendSearch = friendSearch;
        rebuildSearchIndex();
        applySearch();
    }

    public void setSelectionGate(ContactNewUIAdapter.SelectionGate selectionGate) {
        if (mAdapter != null) {
            mAdapter.setSelectionGate(selectionGate);
        }
    }

    public void setOnTopItemClickListener(ContactNewUILayout.OnTopItemClickListener onTopItemClickListener) {
        if (mAdapter != null) {
            mAdapter.setOnTopItemClickListener(onTopItemClickListener);
        }
    }

    public void setPresenter(ContactPresenter presenter) {
        this.presenter = presenter;
        if (mAdapter != null) {
            mAdapter.setPresenter(presenter);
        }
    }

    /**
     * Normalizes the keyword and ignores it if it is unchanged. Clearing the keyword applies at
     * once, while a non-empty keyword is delayed by 120 ms. Each call removes the pending task
     * first, so typing "a", "al", "ali" within that window leaves only one task queued.
     */
    public void setSearchKeyword(String keyword) {
        String normalizedKeyword = ContactSearchIndex.normalize(keyword);
        if (searchKeyword.equals(normalizedKeyword)) {
            return;
        }
        searchKeyword = normalizedKeyword;
        searchHandler.removeCallbacks(searchTask);
        if (searchKeyword.isEmpty()) {
            applySearch();
            return;
        }
        searchHandler.postDelayed(searchTask, 120);
    }

    /**
     * Stops any fling before refiltering so scrolling does not continue over the swapped list;
     * applySearch only jumps to the top when the keyword changed, so a filter change alone does
     * not.
     */
    public void setItemFilter(Predicate<ContactItemBean> itemFilter) {
        this.itemFilter = itemFilter;
        mRv.stopScroll();
        applySearch();
        mRv.post(new ContactListViewRunnable(this, 1));
    }

    public void setFilterEmptyText(CharSequence filterEmptyText) {
        this.filterEmptyText = filterEmptyText;
    }

    /**
     * Makes the sticky titles recompute for the current data and jumps to the first row with no
     * offset.
     */
    void resetScrollAndDecorations() {
        mRv.invalidateItemDecorations();
        mManager.scrollToPositionWithOffset(0, 0);
    }

    public void setOnDataLoadedListener(Runnable onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Resets to an empty list with no keyword and no exclusions, first removing the delayed task
     * so that none stays queued. allData is replaced rather than cleared, so the adapter's
     * selection source must be pointed at the new list.
     */
    public void clearSearchData() {
        searchHandler.removeCallbacks(searchTask);
        searchKeyword = "";
        appliedKeyword = "";
        excludedFriendIds.clear();
        allData = new ArrayList<>();
        mAdapter.setSelectionSource(allData);
        mContactLoadingBar.setVisibility(View.GONE);
        rebuildSearchIndex();
        applySearch();
    }

    /**
     * Counts over all loaded contacts, ignoring the keyword, itemFilter and friend exclusions; a
     * null filter counts every item.
     */
    public int countMatching(Predicate<ContactItemBean> filter) {
        int count = 0;
        for (ContactItemBean item : allData) {
            if (filter == null || filter.test(item)) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null list is ignored. Otherwise the ids are added and the index is rebuilt, which hides
     * those contacts only while friendSearch is on.
     */
    public void excludeDeletedFriends(List<String> deletedIds) {
        if (deletedIds == null) {
            return;
        }
        excludedFriendIds.addAll(deletedIds);
        rebuildSearchIndex();
        applySearch();
    }

    /**
     * Lifts exclusions by id so that re-added friends show again in friend search; a null list is
     * ignored.
     */
    public void includeAddedFriends(List<ContactItemBean> addedFriends) {
        if (addedFriends == null) {
            return;
        }
        for (ContactItemBean friend : addedFriends) {
            excludedFriendIds.remove(friend.getId());
        }
        rebuildSearchIndex();
        applySearch();
    }

    private void rebuildSearchIndex() {
        searchIndex = new ContactSearchIndex(allData, friendSearch, excludedFriendIds);
    }

    /**
     * keywordChanged is read before appliedKeyword is overwritten, and it decides whether to stop
     * scrolling and jump to the top. A reload or filter change under the same keyword therefore
     * keeps the scroll position.
     */
    void applySearch() {
        boolean keywordChanged = !appliedKeyword.equals(searchKeyword);
        appliedKeyword = searchKeyword;

        mData = searchIndex.filter(searchKeyword);
        if (itemFilter != null) {
            List<ContactItemBean> filteredData = new ArrayList<>();
            for (ContactItemBean item : mData) {
                if (itemFilter.test(item)) {
                    filteredData.add(item);
                }
            }
            mData = filteredData;
        }
        updateHeaderVisibility();
        // Picks one of four tips: friend search or general search, each with an empty-keyword
        // variant and a no-result variant.
        notFoundTip.setText(friendSearch
                ? searchKeyword.isEmpty() ? R.string.contact_friend_search_empty : R.string.contact_friend_search_no_result
                : searchKeyword.isEmpty() ? R.string.contact_search_empty : R.string.contact_search_no_result);
        // In friend search, an empty keyword places the tip at the top with the layout's margin,
        // and a typed keyword centers it with no margin.
        if (friendSearch) {
            FrameLayout.LayoutParams tipParams = (FrameLayout.LayoutParams) notFoundTip.getLayoutParams();
            tipParams.topMargin = searchKeyword.isEmpty() ? emptyTipTopMargin : 0;
            tipParams.gravity = searchKeyword.isEmpty() ? Gravity.TOP : Gravity.CENTER;
            notFoundTip.setLayoutParams(tipParams);
            notFoundTip.setTextColor(getResources().getColor(R.color.text_color_gray));
        }
        // The caller's filterEmptyText replaces the tip only while a filter is set and no keyword
        // is typed.
        if (itemFilter != null && filterEmptyText != null && searchKeyword.isEmpty()) {
            notFoundTip.setText(filterEmptyText);
        }
        notFoundTip.setVisibility(mData.isEmpty() ? VISIBLE : GONE);
        // The index bar shows only while the keyword is empty.
        mIndexBar.setVisibility(TextUtils.isEmpty(searchKeyword) ? VISIBLE : GONE);
        mIndexBar.setSourceDatas(mData).invalidate();
        mDecoration.setDatas(mData);
        mAdapter.setDataSource(mData);
        mRv.invalidateItemDecorations();
        if (keywordChanged) {
            mRv.stopScroll();
            mManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * The header shows only if it is enabled and, in friend search, only while the keyword is
     * empty. For example, showHeader true, friendSearch true and keyword "an" give headerVisible
     * false, so the adapter, the decoration and the index bar all count 0 header rows and their
     * positions stay aligned.
     */
    private void updateHeaderVisibility() {
        headerVisible = showHeader && (!friendSearch || searchKeyword.isEmpty());
        if (mAdapter != null) {
            mAdapter.setShowHeader(headerVisible);
        }
        if (mDecoration != null) {
            mDecoration.setHeaderViewCount(headerVisible ? 1 : 0);
        }
        if (mIndexBar != null) {
            mIndexBar.setHeaderViewCount(headerVisible ? 1 : 0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Apply a pending search that was cancelled while detached
        if (!appliedKeyword.equals(searchKeyword)) {
            applySearch();
        }
    }

    /**
     * Drops the delayed search; onAttachedToWindow reapplies it if the keyword is still unapplied.
     */
    @Override
    public void onDetachedFromWindow() {
        searchHandler.removeCallbacks(searchTask);
        super.onDetachedFromWindow();
    }

    /**
     * Type 5 loads the members of groupId, so setGroupId must be called first. The type is stored
     * even without a presenter, in which case nothing loads; otherwise the spinner shows until
     * onDataSourceChanged hides it.
     */
    public void loadDataSource(int dataSourceType) {
        this.dataSourceType = dataSourceType;
        if (presenter == null) {
            return;
        }
        mContactLoadingBar.setVisibility(View.VISIBLE);
        if (dataSourceType == 5) {
            presenter.loadGroupMemberList(groupId);
        } else {
            presenter.loadDataSource(dataSourceType);
        }
    }

    /**
     * Refreshes row 0 only when it is the header row; without a header, row 0 is a contact.
     */
    @Override
    public void onFriendApplicationChanged() {
        if (headerVisible) {
            mAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Replaces all data from the presenter. Ids that were selected in the old allData are marked
     * selected on the new items, so a reload keeps the choices. Type-2 items are dropped and the
     * list is sorted before the index is rebuilt, because the index copies allData. The delayed
     * task is removed because applySearch below uses the current keyword anyway.
     */
    @Override
    public void onDataSourceChanged(List<ContactItemBean> dataSource) {
        mContactLoadingBar.setVisibility(View.GONE);
        searchHandler.removeCallbacks(searchTask);
        Set<String> selectedIds = new HashSet<>();
        for (ContactItemBean item : allData) {
            if (item.isSelected()) {
                selectedIds.add(item.getId());
            }
        }
        List<ContactItemBean> filteredDataSource = new ArrayList<>();
        if (dataSource != null) {
            for (ContactItemBean item : dataSource) {
                if (item.getItemBeanType() == 2) {
                    continue;
                }
                if (selectedIds.contains(item.getId())) {
                    item.setSelected(true);
                }
                filteredDataSource.add(item);
            }
        }
        allData = filteredDataSource;
        sourceDataHelper.sortSourceDatas(allData);
        rebuildSearchIndex();
        mAdapter.setSelectionSource(allData);
        applySearch();
        // Runs after the new list is applied, so the listener sees countMatching and the display
        // already updated.
        if (onDataLoadedListener != null) {
            onDataLoadedListener.run();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ContactItemBean contact);
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(ContactItemBean contact, boolean isSelected);
    }

}
