/*
 * Drives a chat message list in which view position 0 is a loading header and each later position
 * n shows message n-1. The data side hands over its list through onDataSourceChanged. Each
 * notification method copies that list on the calling thread and posts an apply method to the UI
 * thread, which swaps the copy in as dataSource and sends row-level notifications. When
 * PendingUpdateBudget calls for it, a single full refresh is sent instead. View types come from a
 * custom element's JSON fields or from the bean class, and multi-select state is kept per message
 * id.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment;
import com.tencent.qcloud.tuikit.timcommon.interfaces.ICommonMessageAdapter;
import com.tencent.qcloud.tuikit.timcommon.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageBaseHolder;
import com.tencent.qcloud.tuikit.timcommon.newui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.timcommon.util.PendingUpdateBudget;
import com.tencent.qcloud.tuikit.timcommon.util.ThreadUtils;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CardMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.OfficialNoticeMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ServerUrlMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TipsMessageBean;
import com.tencent.qcloud.tuikit.tuichat.config.TUIChatConfigs;
import com.tencent.qcloud.tuikit.tuichat.interfaces.IMessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.newui.NewUIService;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.MessageHeaderHolder;
import com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder.MessageViewHolderFactory;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter implements IMessageAdapter, ICommonMessageAdapter {
    private static final String TAG = "MessageAdapter";
    /**
     * Also the value indexOf returns for a miss, and getViewPositionByDataPosition passes it
     * through unchanged.
     */
    private static final int ITEM_POSITION_UNKNOWN = -1;
    /**
     * Used twice: as the per-view-type cap of the recycled-view pool and as the capacity handed to
     * PendingUpdateBudget.
     */
    private static final int BUBBLE_POOL_SIZE = 24;
    /**
     * Compared only by identity. A non-null payload lets the default item animator keep the same
     * holder for the change instead of cross-fading two holders.
     */
    private static final Object RUN_PAYLOAD = new Object();

    // Decides per item update, given whether the view still has adapter updates
    // pending, if that update is folded into a full refresh.
    private final PendingUpdateBudget pendingUpdates = new PendingUpdateBudget(BUBBLE_POOL_SIZE);

    private BaseFragment fragment;
    private MessageRecyclerView mRecycleView;
    private List<TUIMessageBean> dataSource; // view side owned; applied on the UI thread
    /**
     * Both fields start as one shared empty list. Only the apply methods reassign dataSource, so
     * the view sees new contents only when a posted snapshot lands.
     */
    private List<TUIMessageBean> source = dataSource = new ArrayList<>(); // data side owned
    private ChatPresenter presenter;
    /**
     * View position to highlight once on its next bind; onBindViewHolder resets it to -1 after
     * use.
     */
    private int mHighShowPosition;
    /**
     * Shown by the header row; set by showLoading and cleared by the apply methods for refreshes
     * and inserts, but not by applyFrontTrimmed.
     */
    private boolean mLoading;
    /**
     * Keyed by message id rather than position, so selections stay correct when rows shift.
     */
    private HashMap<String, Boolean> mSelectedPositions = new HashMap<>();
    private OnItemClickListener mOnItemClickListener;

    protected boolean isShowMultiSelectCheckBox = false;
    private boolean isForwardMode = false;
    private boolean isReplyDetailMode = false;

    /**
     * A copy, so later changes on the data side cannot alter the list the view is told about
     * before its notification runs.
     */
    private List<TUIMessageBean> snapshotOfSource() {
        return new ArrayList<>(source);
    }

    @Override
    public void onDataSourceChanged(final List<TUIMessageBean> dataSource) {
        // Null becomes an empty list, so snapshots and getItemCount never meet null.
        source = dataSource != null ? dataSource : new ArrayList<>();
    }

    @Override
    public void onViewNeedRefresh(final int refreshKind, final TUIMessageBean scrollToBean) {
        // The snapshot is taken now, so the posted task applies the list as it was at this call.
        final List<TUIMessageBean> data = snapshotOfSource();
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyViewNeedRefreshWithBean(data, refreshKind, scrollToBean);
            }
        });
    }

    @Override
    public void onViewNeedRefresh(final int refreshKind, final int refreshArg) {
        final List<TUIMessageBean> data = snapshotOfSource();
        // RefreshTask kind 0 calls forwardViewNeedRefresh, carrying refreshKind as firstArg and
        // refreshArg as secondArg.
        ThreadUtils.postOnUiThread(new RefreshTask(this, data, refreshKind, refreshArg));
    }

    /**
     * Static bridge that lets RefreshTask reach the private apply method.
     */
    public static void forwardViewNeedRefresh(MessageAdapter bean, List data, int refreshKind, int refreshArg) {
        bean.applyViewNeedRefresh(data, refreshKind, refreshArg);
    }

    // refreshArg is an item count for the insert kinds and a data position for removal (kind 5).
    private void applyViewNeedRefresh(final List<TUIMessageBean> data, final int refreshKind, final int refreshArg) {
        dataSource = data;
        mLoading = false;
        // Kind 0 and kind 1 both redraw everything and jump to the end; kind 1 also reports that
        // loading finished.
        if (refreshKind == 0) {
            notifyDataSetChanged();
            mRecycleView.scrollToEnd();
        } else if (refreshKind == 3) {
            if (!coalescedIntoFullRefresh()) {
                // Appended rows sit after the header. With 10 items of which 2 are new, view rows
                // 9 and 10 are inserted and row 8, the one just above, is restyled.
                notifyItemRangeInserted(dataSource.size() - refreshArg + 1, refreshArg);
                refreshRunNeighbour(dataSource.size() - refreshArg);
            }
        } else if (refreshKind == 8) {
            if (!coalescedIntoFullRefresh()) {
                notifyItemRangeInserted(dataSource.size() - refreshArg + 1, refreshArg);
                refreshRunNeighbour(dataSource.size() - refreshArg);
            }
            // Runs even when the insert was folded into a full refresh.
            mRecycleView.onMsgAddBack();
        } else if (refreshKind == 4) {
            notifyDataSetChanged();
        } else if (refreshKind == 2) {
            // Prepended rows start at view 1, right after the header. With refreshArg 5, rows 1 to
            // 5 are inserted and row 6, the former first message, is restyled. A count of 0 only
            // refreshes the header.
            if (refreshArg != 0 && !coalescedIntoFullRefresh()) {
                notifyItemRangeInserted(1, refreshArg);
                refreshRunNeighbour(refreshArg + 1);
            }
        } else if (refreshKind == 1) {
            notifyDataSetChanged();
            mRecycleView.scrollToEnd();
            mRecycleView.loadMessageFinish();
        } else if (refreshKind == 5) {
            // The early return also skips the header refresh. Removing data position 3 removes
            // view row 4, then restyles row 3 above it and the row that moved up into 4.
            if (refreshArg == -1 || coalescedIntoFullRefresh()) {
                return;
            }
            int postion = getViewPositionByDataPosition(refreshArg);
            notifyItemRemoved(postion);
            refreshRunNeighbour(postion - 1);
            refreshRunNeighbour(postion);
        }
        refreshLoadView();
    }

    @Override
    public void onRowsInserted(final List<int[]> affectedRanges) {
        final List<TUIMessageBean> data = snapshotOfSource();
        // Each int[] is {first data position, row count}.
        ThreadUtils.postOnUiThread(() -> applyRowsInserted(data, affectedRanges));
    }

    public static void forwardRowsInserted(MessageAdapter bean, List data, List affectedRanges) {
        bean.applyRowsInserted(data,affectedRanges);
    }
    private void applyRowsInserted(final List<TUIMessageBean> data,final List<int[]> affectedRanges) {
        dataSource = data;
        mLoading = false;
        if (!coalescedIntoFullRefresh()) {
            for (int[] range : affectedRanges) {
                // Ranges are applied in list order, each taken at face value. For {2, 3}, view
                // rows 3 to 5 are inserted, and rows 2 and 6 on either side are restyled.
                int first = getViewPositionByDataPosition(range[0]);
                notifyItemRangeInserted(first, range[1]);
                // Restyle the rows directly above and below the inserted range.
                refreshRunNeighbour(first - 1);
                refreshRunNeighbour(first + range[1]);
            }
        }
        refreshLoadView();
    }
    @Override
    public void onFrontTrimmed(final int count) {
        // For zero or negative counts nothing is copied or posted.
        if (count <= 0) {
            return;
        }
        final List<TUIMessageBean> data = snapshotOfSource();
        ThreadUtils.postOnUiThread(() -> applyFrontTrimmed(data, count));
    }

    public static void forwardFrontTrimmed(MessageAdapter bean, List data, int count) {
        bean.applyFrontTrimmed(data,count);
    }

    private void applyFrontTrimmed(final List<TUIMessageBean> data, final int count) {
        dataSource = data;
        if (coalescedIntoFullRefresh()) {
            return;
        }
        int viewPosition = getViewPositionByDataPosition(0);
        // The trimmed rows are the first count messages at views 1 to count. After removal, view 1
        // holds the new first message.
        notifyItemRangeRemoved(viewPosition, count);
        // Restyle the row that is now first.
        refreshRunNeighbour(viewPosition);
        refreshLoadView();
    }

    /** @return true if the update is already covered by a full refresh, so the caller skips its own notify. */
    private boolean coalescedIntoFullRefresh() {
        // Without an attached view nothing is folded, so the caller sends its own notification.
        if (mRecycleView == null) {
            return false;
        }
        // The budget is asked once per call, so one apply can ask several times: for the insert,
        // each neighbour and the header. FULL_REFRESH sends the full refresh here, and COVERED
        // means an earlier full refresh already includes this change.
        switch (pendingUpdates.next(mRecycleView.hasPendingAdapterUpdates())) {
            case FULL_REFRESH:
                notifyDataSetChanged();
                return true;
            case COVERED:
                return true;
            default:
                return false;
        }
    }

    public void setHighShowPosition(int pos) {
        mHighShowPosition = pos;
    }

    public void setShowMultiSelectCheckBox(boolean isShowMultiSelectCheckBox) {
        this.isShowMultiSelectCheckBox = isShowMultiSelectCheckBox;
        // Leaving multi-select drops every selection.
        if (!isShowMultiSelectCheckBox && mSelectedPositions != null) {
            mSelectedPositions.clear();
        }
    }

    public void setItemChecked(String id, boolean isChecked, TUIMessageBean msg) {
        if (mSelectedPositions == null) {
            return;
        }
        // These two message kinds are never kept selected: checking one removes its entry.
        if (msg instanceof ServerUrlMessageBean || msg instanceof OfficialNoticeMessageBean) {
            mSelectedPositions.remove(id);
            return;
        }
        mSelectedPositions.put(id, isChecked);
    }

    private boolean isItemChecked(String id) {
        if (mSelectedPositions.size() <= 0) {
            return false;
        }
        if (mSelectedPositions.containsKey(id)) {
            Boolean isChecked = mSelectedPositions.get(id);
            // An entry may hold false after being unchecked, so its presence alone does not mean
            // selected.
            return isChecked.booleanValue();
        }
        return false;
    }

    public List<TUIMessageBean> getDataSource() {
        return dataSource;
    }

    @Override
    public int getItemCount() {
        int itemCount = dataSource.size();
        // One extra row for the header at view position 0.
        return itemCount + 1;
    }

    public ArrayList<TUIMessageBean> getSelectedItem() {
        // Gives null when nothing was ever recorded, but an empty list when every entry is false.
        // Otherwise results follow data order.
        if (mSelectedPositions == null || mSelectedPositions.size() == 0) {
            return null;
        }
        ArrayList<TUIMessageBean> messageBeanArrayList = new ArrayList<>();
        // getItemCount() - 1 equals dataSource.size(), so this walks every message.
        for (int i = 0; i < getItemCount() - 1; i++) {
            if (isItemChecked(dataSource.get(i).getId())) {
                messageBeanArrayList.add(dataSource.get(i));
            }
        }
        return messageBeanArrayList;
    }

    @Override
    public TUIMessageBean getItem(int position) {
        // View position 0 is the header, and positions past the last message also give null.
        if (position == 0 || dataSource == null || dataSource.size() == 0) {
            return null;
        }
        if (position >= dataSource.size() + 1) {
            return null;
        }
        return dataSource.get(position - 1);
    }

    /**
     * posBegin and posEnd are inclusive view positions, and 0 is treated as 1. With 5 messages,
     * (2,4) gives data 1 to 3, (0,5) gives all five, and (1,6) gives an empty list. The result is
     * a copy of the slice.
     */
    public List<TUIMessageBean> getItemList(int posBegin, int posEnd) {
        if (posBegin < 0 || posEnd < 0) {
            return new ArrayList<>(0);
        }
        if (posBegin == 0) {
            posBegin = 1; // index available
        }
        if (posEnd == 0) {
            posEnd = 1; // index available
        }
        if (dataSource == null || dataSource.size() == 0 || posBegin > posEnd) {
            return new ArrayList<>(0);
        }
        if (posBegin >= dataSource.size() + 1 || posEnd >= dataSource.size() + 1) {
            return new ArrayList<>(0);
        }
        return new ArrayList<>(dataSource.subList(posBegin - 1, posEnd));
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // -99 marks the header; onBindViewHolder tests for the same value.
            return -99;
        }

        int viewType = 0;
        TUIMessageBean UIMessageBean = getItem(position);
        if (UIMessageBean.getV2TIMMessage().getCustomElem() != null && UIMessageBean.getV2TIMMessage().getCustomElem().getData() != null) {
            // The custom bytes become a String in the platform default charset before JSON
            // parsing.
            String businessID = new String(UIMessageBean.getV2TIMMessage().getCustomElem().getData());
            if (!TextUtils.isEmpty(businessID)) {
                JSONObject customElemDataJson = null;
                try {
                    customElemDataJson = JSON.parseObject(businessID);
                } catch (RuntimeException e) {
                    // Payload is not a JSON object; fall through to the class-based lookup.
                    TUIChatLog.d(TAG, "custom data is not a JSON object");
                }
                // Checked in order: "type" equal to "16" selects the card type, "18" the server
                // URL type, and "businessID" equal to "official_notice" the official notice type.
                if (customElemDataJson != null && customElemDataJson.containsKey("type") && customElemDataJson.getString("type").equals("16")) {
                    return NewUIService.getInstance().getViewType(CardMessageBean.class);
                }
                if (customElemDataJson != null && customElemDataJson.containsKey("type") && customElemDataJson.getString("type").equals("18")) {
                    return NewUIService.getInstance().getViewType(ServerUrlMessageBean.class);
                }
                if (customElemDataJson != null && customElemDataJson.containsKey("businessID") && customElemDataJson.getString("businessID").equals("official_notice")) {
                    return NewUIService.getInstance().getViewType(OfficialNoticeMessageBean.class);
                }
            }
        }
        // Without a JSON match, status 275 picks the tips type; otherwise the type is looked up by
        // the bean's own class.
        if (UIMessageBean.getStatus() == 275) {
            viewType = NewUIService.getInstance().getViewType(TipsMessageBean.class);
        } else {
            viewType = NewUIService.getInstance().getViewType(UIMessageBean.getClass());
        }
        return viewType;
    }
    /**
     * Static bridge to the private apply method, like forwardViewNeedRefresh.
     */
    public static void forwardViewNeedRefreshWithBean(MessageAdapter bean, List data, int refreshKind, TUIMessageBean scrollToBean) {
        bean.applyViewNeedRefreshWithBean(data,refreshKind,scrollToBean);
    }
    private void applyViewNeedRefreshWithBean(final List<TUIMessageBean> data, final int refreshKind, final TUIMessageBean scrollToBean) {
        dataSource = data;
        mLoading = false;
        // Here the header is rebound before the kind-specific notification, whereas
        // applyViewNeedRefresh rebinds it last.
        refreshLoadView();
        // Kind 7 redraws everything, then jumps to and highlights the target. A target not in the
        // list (position -1) only gets the redraw.
        if (refreshKind == 7) {
            notifyDataSetChanged();
            int position = getMessagePosition(scrollToBean);
            if (position != -1) {
                mRecycleView.scrollToPosition(position);
                mRecycleView.setHighShowPosition(position);
            }
        } else if (refreshKind == 9) {
            // Kind 9 rebinds only the target row, and that bind is where the highlight starts.
            int position = getMessagePosition(scrollToBean);
            if (position != -1) {
                mRecycleView.scrollToPosition(position);
                mRecycleView.setHighShowPosition(position);
                notifyItemChanged(position);
                mRecycleView.scrollMessageFinish();
            }
        } else if (refreshKind == 10) {
            notifyDataSetChanged();
            int position = getMessagePosition(scrollToBean);
            if (position != -1) {
                // Kind 10 jumps to the end first, then smooth-scrolls back up to the target.
                mRecycleView.scrollToEnd();
                mRecycleView.smoothScrollToPosition(position);
                mRecycleView.setHighShowPosition(position);
                notifyItemChanged(position);
                mRecycleView.scrollMessageFinish();
            }
        } else if (refreshKind == 4) {
            // Unlike kind 4 in applyViewNeedRefresh, kind 4 here rebinds a single row. Unknown
            // kinds only refresh the header.
            int position = getMessagePosition(scrollToBean);
            if (position != -1 && !coalescedIntoFullRefresh()) {
                notifyItemChanged(position);
            }
        } else if (refreshKind == 11) {
            // Kind 11 redraws and jumps without a highlight; kind 12 rebinds the target row and
            // jumps.
            notifyDataSetChanged();
            int position = getMessagePosition(scrollToBean);
            if (position != -1) {
                mRecycleView.scrollToPosition(position);
            }
        } else if (refreshKind == 12) {
            int position = getMessagePosition(scrollToBean);
            if (position != -1) {
                notifyItemChanged(position);
                mRecycleView.scrollToPosition(position);
            }
        }
    }
    private int getMessagePosition(TUIMessageBean message) {
        if (dataSource == null || dataSource.isEmpty()) {
            return ITEM_POSITION_UNKNOWN;
        }
        // Matches by equals and turns the data index into a view position: index 0 gives 1.
        int position = dataSource.indexOf(message);
        if (position == -1) {
            return ITEM_POSITION_UNKNOWN;
        }
        return position + 1;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public int getViewPositionByDataPosition(int position) {
        if (position == ITEM_POSITION_UNKNOWN) {
            return ITEM_POSITION_UNKNOWN;
        }
        return position + 1;
    }

    @Override
    public boolean isAtBottom() {
        if (mRecycleView != null
                && mRecycleView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // Counts the last or second-to-last row as bottom. With 10 messages (11 rows), a last
            // visible position of 9 or 10 qualifies.
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition >= getItemCount() - 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScrollToEnd() {
        if (mRecycleView != null) {
            mRecycleView.scrollToEnd();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Requires a MessageRecyclerView; any other RecyclerView fails this cast. It keeps 5
        // off-screen holders before pooling them.
        mRecycleView = (MessageRecyclerView) recyclerView;
        mRecycleView.setItemViewCacheSize(5);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (parent instanceof RecyclerView) {
            RecyclerView parentView = (RecyclerView) parent;
            // Raises the pool cap for this view type each time such a holder is created.
            parentView.getRecycledViewPool().setMaxRecycledViews(viewType, BUBBLE_POOL_SIZE);
        }

        RecyclerView.ViewHolder holder = MessageViewHolderFactory.getInstance(parent, this, viewType);
        if (holder instanceof MessageContentHolder) {
            MessageContentHolder messageContentHolder = (MessageContentHolder) holder;
            // The mode flags are copied at creation. presenter is dereferenced here, so it must be
            // set before the first content holder is built.
            messageContentHolder.isForwardMode = isForwardMode;
            messageContentHolder.isReplyDetailMode = isReplyDetailMode;
            messageContentHolder.setShowRead(TUIChatConfigs.getConfigs().getGeneralConfig().isShowRead());
            messageContentHolder.setNeedShowTranslation(presenter.isNeedShowTranslation());
            messageContentHolder.setRecyclerView(mRecycleView);
            messageContentHolder.setFragment(fragment);
            if (isForwardMode) {
                // A forward-mode holder gets the dataSource list current at its creation.
                messageContentHolder.setDataSource(dataSource);
            }
        }
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof MessageContentHolder) {
            MessageContentHolder messageContentHolder = (MessageContentHolder) holder;
            // Clears background and highlight so a reused holder does not carry over an earlier
            // row's look.
            messageContentHolder.msgArea.setBackground(null);
            messageContentHolder.stopHighLight();
            messageContentHolder.onRecycled();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final TUIMessageBean msg = getItem(position);
        if (holder instanceof MessageBaseHolder) {
            if (holder instanceof MessageContentHolder) {
                ((MessageContentHolder) holder).isMultiSelectMode = isShowMultiSelectCheckBox;
            }
            MessageBaseHolder baseHolder = (MessageBaseHolder) holder;
            baseHolder.setOnItemClickListener(mOnItemClickListener);
            // The header has no message, so it gets an empty id.
            final String id = msg != null ? msg.getId() : "";
            setCheckBoxStatus(position, id, baseHolder, msg);
            baseHolder.layoutViews(msg, position);
            // The header's spinner follows mLoading, except in forward mode, where it never shows.
            if (getItemViewType(position) == -99) {
                if (isForwardMode) {
                    ((MessageHeaderHolder) baseHolder).setLoadingStatus(false);
                } else {
                    ((MessageHeaderHolder) baseHolder).setLoadingStatus(mLoading);
                }
            } else {
                if (position == mHighShowPosition && baseHolder.mContentLayout != null) {
                    baseHolder.startHighLight();
                    // Reset so that a later rebind of the same position does not highlight it
                    // again.
                    mHighShowPosition = -1;
                }
            }
        }
    }

    private void refreshLoadView() {
        if (coalescedIntoFullRefresh()) {
            return;
        }
        // Rebinds the header; skipped when folded, since a full refresh already rebinds it.
        notifyItemChanged(0);
    }

    /**
     * Re-lays the row at the given view position with {@code RUN_PAYLOAD}, so it can
     * restyle against its changed neighbours. Does nothing in forward or reply detail mode.
     *
     * @param position the view position of the row to refresh; bounds-checked,
     *                 so neighbours beyond either end are free to pass
     */
    private void refreshRunNeighbour(int position) {
        if (isForwardMode || isReplyDetailMode) {
            return;
        }
        // Only message rows 1 to dataSource.size() qualify. This check runs before the budget, so
        // out-of-range calls never consult it.
        if (position < 1 || position > dataSource.size()) {
            return;
        }
        if (coalescedIntoFullRefresh()) {
            return;
        }
        notifyItemChanged(position, RUN_PAYLOAD);
    }

    private void setCheckBoxStatus(final int position, final String id, MessageBaseHolder messageBaseHolder, final TUIMessageBean msg) {
        // A holder without a checkbox gets none of the click rewiring below.
        if (messageBaseHolder.mMutiSelectCheckBox == null) {
            return;
        }
        if (!isShowMultiSelectCheckBox) {
            // Outside multi-select: hide the box, restore the regular listener and clear the
            // content frame's click handler.
            messageBaseHolder.mMutiSelectCheckBox.setVisibility(View.GONE);
            messageBaseHolder.setOnItemClickListener(mOnItemClickListener);
            if (messageBaseHolder.msgContentFrame != null) {
                messageBaseHolder.msgContentFrame.setOnClickListener(null);
            }
            return;
        }
        messageBaseHolder.mMutiSelectCheckBox.setVisibility(View.VISIBLE);
        messageBaseHolder.mMutiSelectCheckBox.setChecked(isItemChecked(id));
        // In multi-select, the checkbox, row, content frame, message, avatar click, avatar
        // long-click and reply click all toggle selection. Message long-click, re-edit and recall
        // do nothing.
        messageBaseHolder.mMutiSelectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // id, position and msg are those captured at bind time.
                changeCheckedStatus(id, position, msg);
            }
        });
        messageBaseHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCheckedStatus(id, position, msg);
            }
        });
        messageBaseHolder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onMessageClick(View view, int position, TUIMessageBean messageBean) {
                // Here position is the callback's argument, while id and msg are still the bound
                // ones.
                changeCheckedStatus(id, position, msg);
            }

            @Override
            public void onMessageLongClick(View view, int position, TUIMessageBean messageBean) {

            }

            @Override
            public void onReEditRevokeMessage(View view, int position, TUIMessageBean messageBean) {

            }

            @Override
            public void onRecallClick(View view, int position, TUIMessageBean messageBean) {

            }

            @Override
            public void onUserIconClick(View view, int position, TUIMessageBean messageBean) {
                changeCheckedStatus(id, position, msg);
            }

            @Override
            public void onUserIconLongClick(View view, int position, TUIMessageBean messageBean) {
                changeCheckedStatus(id, position, msg);
            }

            @Override
            public void onReplyMessageClick(View view, int position, TUIMessageBean messageBean) {
                changeCheckedStatus(id, position, msg);
            }
        });
        if (messageBaseHolder.msgContentFrame != null) {
            messageBaseHolder.msgContentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCheckedStatus(id, position, msg);
                }
            });
        }
    }

    private void changeCheckedStatus(final String id, int position, TUIMessageBean msg) {
        // For server URL and official notice messages, checking removes the entry, so they stay
        // unchecked.
        if (isItemChecked(id)) {
            setItemChecked(id, false, msg);
        } else {
            setItemChecked(id, true, msg);
        }
        // Rebinds the row so its checkbox shows the new state.
        notifyItemChanged(position);
    }

    public void resetSelectableText() {
        int position = mRecycleView.getSelectedPosition();
        // A negative position means no row has selected text.
        if (position >= 0) {
            RecyclerView.ViewHolder holder = mRecycleView.findViewHolderForAdapterPosition(position);
            // The holder is null when that row is not laid out.
            if (holder == null) {
                TUIChatLog.d(TAG, "holder == null");
                return;
            }
            if (holder instanceof MessageContentHolder) {
                ((MessageContentHolder) holder).resetSelectableText();
            }
        }
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    public void setForwardMode(boolean isForwardMode) {
        this.isForwardMode = isForwardMode;
    }

    public void setReplyDetailMode(boolean isReplyDetailMode) {
        this.isReplyDetailMode = isReplyDetailMode;
    }

    public void showLoading() {
        // Does nothing in forward mode or while already loading; otherwise it rebinds the header
        // to show the spinner.
        if (isForwardMode || mLoading) {
            return;
        }
        mLoading = true;
        notifyItemChanged(0);
    }
}
