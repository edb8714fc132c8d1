/*
 * Feeds a RecyclerView with conversation rows framed by a search header and a loading footer, or
 * by a select row and label in forward mode, and replaces the whole list with one empty-state row
 * when nothing is shown. The provider hands in the full list through onDataSourceChanged and
 * reports edits through the onItem callbacks. A local filter may project that list into a copy;
 * while a filter is active, every edit rebuilds the copy and refreshes all rows. Rows can be
 * swiped open to reveal actions, and starting a swipe closes any other open row. Open state is
 * tracked both by wrapper and by conversation id, so it survives recycling, while multi-select
 * keeps checked state by conversation id.
 */
package com.tencent.qcloud.tuikit.tuiconversation.newui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuikit.timcommon.util.PendingUpdateBudget;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.ConversationUtils;
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.LocalConversationFilter;
import com.tencent.qcloud.tuikit.tuiconversation.interfaces.IConversationListAdapter;
import com.tencent.qcloud.tuikit.tuiconversation.newui.interfaces.OnConversationAdapterListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationListAdapter extends RecyclerView.Adapter
        implements IConversationListAdapter {

    public static final int HEADER_COUNT = 1;
    public static final int FOOTER_COUNT = 1;
    public static final int ITEM_TYPE_FOOTER_LOADING = -99;
    public static final int ITEM_TYPE_HEADER_SEARCH = 101;
    public static final int ITEM_TYPE_NULL_DATA = 102;
    public static final int SELECT_COUNT = 1;
    public static final int SELECT_LABEL_COUNT = 1;
    /**
     * Limit handed to the PendingUpdateBudget that coalescedIntoFullRefresh consults before each
     * fine-grained notification.
     */
    private static final int MAX_PENDING_UPDATES = 24;
    /**
     * Applied in onCreateViewHolder as the recycled-view pool limit for each view type that gets
     * created.
     */
    static final int ROW_POOL_SIZE = 24;

    /**
     * Action codes passed to onSwipeAction; both list styles report their delete button as
     * SWIPE_DELETE.
     */
    public static final int SWIPE_ARCHIVE = 1;
    public static final int SWIPE_UNARCHIVE = 2;
    public static final int SWIPE_TOGGLE_PIN = 3;
    public static final int SWIPE_DELETE = 4;

    private boolean mHasShowUnreadDot = true;
    private View searchView;
    private OnConversationAdapterListener mOnConversationAdapterListener;
    /**
     * What the rows actually show: either the same list object as canonicalDataSource (ALL filter)
     * or a filtered copy built by rebuildLocalProjection.
     */
    protected List<ConversationInfo> mDataSource;
    /**
     * Full list last received from the provider; projections and the unread count are computed
     * from it, never from mDataSource.
     */
    private List<ConversationInfo> canonicalDataSource = new ArrayList<>();
    private LocalConversationFilter.Mode localFilter = LocalConversationFilter.Mode.ALL;
    private LocalFilterListener localFilterListener;
    /**
     * Checked state by conversation id; an entry mapped to false counts as unchecked. Cleared on
     * filter changes, filtered rebuilds, empty data and leaving multi-select.
     */
    private final HashMap<String, Boolean> mSelectedPositions = new HashMap<>();
    private boolean isShowMultiSelectCheckBox = false;
    private boolean isForwardFragment = false;
    private boolean isOnlyConversationSelect = false;
    protected List<String> mCannotSelectIds = new ArrayList<>();
    private int mTopTextSize;
    private int mBottomTextSize;
    private int mDateTextSize;
    private int mItemAvatarRadius = ScreenUtil.getPxByDp(5);
    /**
     * Set once local data has fully loaded; it gates the archived list's empty row and picks which
     * empty text a filtered list shows.
     */
    private boolean localLoadFinished;
    private boolean mIsLoading = false;
    private CharSequence archiveEmptyText;
    /**
     * The RecyclerView this adapter is attached to, or null; used to ask whether adapter updates
     * are still pending.
     */
    private RecyclerView attachedList;
    private final PendingUpdateBudget pendingUpdates =
            new PendingUpdateBudget(MAX_PENDING_UPDATES);
    /**
     * set_click and priPosition together mark the adapter position drawn in the clicked color; -1
     * means no row.
     */
    private boolean set_click = false;
    private int priPosition = -1;
    /**
     * true gives the folded-list swipe actions (archive, pin, delete) and an empty row whenever
     * data is empty; false gives the archived-list actions (unarchive, delete).
     */
    private boolean showFoldedStyle = true;
    /**
     * activeSwipe is the wrapper currently open or dragged, openSwipeId the conversation id bound
     * to it. The id outlives the wrapper: after recycling only the id remains, and bindSwipe
     * reopens whichever wrapper later binds that id.
     */
    private SwipeActionLayout activeSwipe;
    private String openSwipeId;
    /**
     * swallowingGesture stays true from an ACTION_DOWN that closed a row until ACTION_UP or
     * ACTION_CANCEL; swipeHeld mirrors whether a row is open or being swiped and is reported
     * through swipeHoldListener.
     */
    private boolean swallowingGesture;
    private boolean swipeHeld;
    private SwipeHoldListener swipeHoldListener;
    private String conversationGroupName = ConversationUtils.getConversationAllGroupName();

    /**
     * Keeps activeSwipe, openSwipeId and the held flag in step with the callbacks of every wrapper
     * created in onCreateViewHolder.
     */
    private final SwipeActionLayout.Listener swipeListener = new SwipeActionLayout.Listener() {
        @Override
        public void onSwipeStarted(SwipeActionLayout layout) {
            // Opening one row dismisses any other open row (single-open invariant).
            if (activeSwipe != null && activeSwipe != layout) {
                activeSwipe.setOpen(false, true);
            }
            activeSwipe = layout;
            openSwipeId = (String) layout.getBoundKey();
            setSwipeHeld(true);
        }

        @Override
        public void onSwipeSettled(SwipeActionLayout layout, boolean open) {
            Object key = layout.getBoundKey();
            if (open) {
                activeSwipe = layout;
                openSwipeId = (String) key;
                setSwipeHeld(true);
            } else if (layout == activeSwipe
                    || (key != null && TextUtils.equals((String) key, openSwipeId))) {
                // A close reported by a row that is no longer active is ignored. For example, when
                // row B starts while A is open, A is closed above; by the time A settles closed,
                // activeSwipe and openSwipeId already point to B, so B's state survives.
                activeSwipe = null;
                openSwipeId = null;
                setSwipeHeld(false);
            }
        }
    };

    /**
     * Decides only at ACTION_DOWN; returning true makes the RecyclerView route the rest of that
     * gesture to onTouchEvent below instead of to the rows. Common rows use the swipe wrapper as
     * their item view, so comparing the child under the finger with activeSwipe works.
     */
    private final RecyclerView.OnItemTouchListener swipeTouchListener =
            new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        swallowingGesture = false;
                        if (openSwipeId != null) {
                            View item = rv.findChildViewUnder(e.getX(), e.getY());
                            if (item == null || item != activeSwipe) {
                                // Touch elsewhere while a row is open: collapse it and swallow
                                // this touch so the row under the finger does not also open.
                                closeSwipedRow(true);
                                swallowingGesture = true;
                            }
                        }
                    }
                    return swallowingGesture;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    int action = e.getActionMasked();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // End of the swallowed gesture; the next ACTION_DOWN is judged afresh.
                        swallowingGesture = false;
                    }
                }
            };

    private final RecyclerView.OnScrollListener swipeScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Scrolling discards any open swipe menu.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        closeSwipedRow(true);
                    }
                }
            };

    /**
     * Starts in ALL mode, so the displayed list and the full list are the same empty list.
     */
    public ConversationListAdapter() {
        mDataSource = canonicalDataSource;
        mCannotSelectIds.clear();
    }

    /**
     * Maps an index in mDataSource to its adapter position by adding the rows placed before the
     * conversations, mirroring the offsets getItem subtracts. Data index 0 lands at position 2 in
     * the forward picker with the select row and at position 1 elsewhere.
     */
    private int getItemIndexInAdapter(int position) {
        if (this.isForwardFragment) {
            if (this.isOnlyConversationSelect) {
                return position + 1;
            }
            return position + 2;
        }
        // The search header occupies adapter position 0; conversations follow it.
        return position + 1;
    }

    /**
     * Asks the update budget whether this edit may still go out as its own notification, passing
     * whether the list has adapter updates not yet laid out. FULL_REFRESH sends
     * notifyDataSetChanged and COVERED sends nothing; both return true so the caller skips its
     * item notification. Without an attached list it returns false and item notifications go out
     * as usual.
     */
    private boolean coalescedIntoFullRefresh() {
        if (attachedList == null) {
            return false;
        }
        switch (pendingUpdates.next(attachedList.hasPendingAdapterUpdates())) {
            case FULL_REFRESH:
                notifyDataSetChanged();
                return true;
            case COVERED:
                return true;
            default:
                return false;
        }
    }

    /**
     * The flag is inverted: passing true hides unread dots, and hasItemUnreadDot reports the
     * result.
     */
    public void disableItemUnreadDot(boolean isEnable) {
        this.mHasShowUnreadDot = !isEnable;
    }

    /**
     * Whether a row is currently selected in multi-select mode. The selection map is keyed by
     * conversation id.
     */
    private boolean isItemChecked(String conversationId) {
        if (mSelectedPositions.size() <= 0) {
            return false;
        } else {
            // containsKey guards the unboxing of get, which would throw on a missing key.
            return mSelectedPositions.containsKey(conversationId) && mSelectedPositions.get(conversationId);
        }
    }

    /**
     * Prepares the row's swipe wrapper for the conversation being bound. It sets the wrapper's
     * key, decides whether the row may swipe, builds a new action set whose callbacks capture this
     * conversation, and restores open or closed state from openSwipeId. Holders without a wrapper,
     * such as forward-mode rows, return at once.
     */
    private void bindSwipe(ConversationCommonHolder holder, ConversationInfo info) {
        SwipeActionLayout swipe = holder.getSwipeLayout();
        if (swipe == null) {
            return;
        }
        final String key = info.getConversationId();
        // Rebind to a different row must drop any stale open state for THIS wrapper.
        if (swipe == activeSwipe && !TextUtils.equals(key, openSwipeId) && !swipe.isDragging()) {
            // Otherwise activeSwipe would keep pointing at a wrapper that now shows another
            // conversation, and the touch listener would treat taps on it as taps on the open row.
            activeSwipe = null;
        }
        // Set before the early returns, so settle callbacks report the conversation this wrapper
        // shows now.
        swipe.setBoundKey(key);

        boolean foldEntry = showFoldedStyle && info.isMarkFold();
        // Selection mode, the folded entry and rows without an id are not swipeable.
        if (!isSwipeRow() || foldEntry || TextUtils.isEmpty(key)) {
            swipe.setSwipeEnabled(false);
            return;
        }
        swipe.setSwipeEnabled(true);

        Context ctx = swipe.getContext();
        if (showFoldedStyle) {
            // Folded list: archive, pin toggle and delete.
            SwipeActionLayout.Action archive = new SwipeActionLayout.Action(
                    ctx.getString(R.string.conversation_swipe_archive),
                    R.drawable.ic_wq_swipe_archive, 0xFF8E99A6, 72,
                    new SwipeActionLayout.OnActionListener() {
                        @Override
                        public void onAction() {
                            onSwipeArchive(info);
                        }
                    });
            // Label and icon follow the current pin state; rebuilding on each bind keeps them
            // current after a toggle.
            SwipeActionLayout.Action pin = new SwipeActionLayout.Action(
                    ctx.getString(info.isTop()
                            ? R.string.conversation_swipe_unpin
                            : R.string.conversation_swipe_pin),
                    info.isTop() ? R.drawable.ic_wq_swipe_unpin : R.drawable.ic_wq_swipe_pin,
                    0xFFF29340, 72,
                    new SwipeActionLayout.OnActionListener() {
                        @Override
                        public void onAction() {
                            onSwipeTogglePin(info);
                        }
                    });
            SwipeActionLayout.Action delete = new SwipeActionLayout.Action(
                    ctx.getString(R.string.conversation_swipe_delete),
                    R.drawable.ic_wq_swipe_delete, 0xFFE5484D, 72,
                    new SwipeActionLayout.OnActionListener() {
                        @Override
                        public void onAction() {
                            onFoldedSwipeDelete(info);
                        }
                    });
            // Actions are replaced on every bind, which ties each callback to the conversation now
            // shown rather than to an earlier binding of this wrapper.
            swipe.setActions(new SwipeActionLayout.Action[] {archive, pin, delete});
        } else {
            // Archived list: restore and delete.
            SwipeActionLayout.Action unarchive = new SwipeActionLayout.Action(
                    ctx.getString(R.string.conversation_swipe_unarchive),
                    R.drawable.ic_wq_swipe_unarchive, 0xFF8E99A6, 80,
                    new SwipeActionLayout.OnActionListener() {
                        @Override
                        public void onAction() {
                            onSwipeUnarchive(info);
                        }
                    });
            SwipeActionLayout.Action delete = new SwipeActionLayout.Action(
                    ctx.getString(R.string.conversation_swipe_delete),
                    R.drawable.ic_wq_swipe_delete, 0xFFE5484D, 72,
                    new SwipeActionLayout.OnActionListener() {
                        @Override
                        public void onAction() {
                            onArchivedSwipeDelete(info);
                        }
                    });
            swipe.setActions(new SwipeActionLayout.Action[] {unarchive, delete});
        }

        // Restore the open state this row should show (rebinding can reassign the wrapper).
        boolean open = TextUtils.equals(key, openSwipeId);
        if (open) {
            activeSwipe = swipe;
        }
        // A wrapper the user is dragging keeps its live position; otherwise it snaps without
        // animation. If conversation X was open and scrolled away, its wrapper was recycled, and
        // when X binds again the key matches openSwipeId, so the new wrapper becomes active and
        // opens.
        if (!swipe.isDragging()) {
            swipe.setOpen(open, false);
        }
    }

    /**
     * Fired by setSwipeHeld only when the held state actually flips.
     */
    public interface SwipeHoldListener {
        void onSwipeHoldChanged(boolean held);
    }

    /**
     * Each action callback routes through onSwipeButton with its code.
     */
    private void onSwipeArchive(ConversationInfo info) {
        onSwipeButton(SWIPE_ARCHIVE, info);
    }

    private void onSwipeUnarchive(ConversationInfo info) {
        onSwipeButton(SWIPE_UNARCHIVE, info);
    }

    private void onSwipeTogglePin(ConversationInfo info) {
        onSwipeButton(SWIPE_TOGGLE_PIN, info);
    }

    private void onFoldedSwipeDelete(ConversationInfo info) {
        onSwipeButton(SWIPE_DELETE, info);
    }

    private void onArchivedSwipeDelete(ConversationInfo info) {
        onSwipeButton(SWIPE_DELETE, info);
    }

    /**
     * State is cleared before setOpen, so when the wrapper later settles closed, onSwipeSettled
     * finds neither a matching wrapper nor a matching id and changes nothing; the held flag is
     * therefore dropped here directly. The listener then receives the action code and the
     * conversation.
     */
    private void onSwipeButton(int action, ConversationInfo info) {
        // Close the open row first so it cannot stay half-open while the list refreshes.
        SwipeActionLayout openSwipe = activeSwipe;
        activeSwipe = null;
        openSwipeId = null;
        if (openSwipe != null) {
            openSwipe.setOpen(false, true);
        }
        setSwipeHeld(false);
        if (mOnConversationAdapterListener != null) {
            mOnConversationAdapterListener.onSwipeAction(action, info);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // getItem is null for the header, footer, forward select and label rows, and the
        // empty-state row, so only real conversations are cast to ConversationBaseHolder; the null
        // checks below skip per-conversation binding for the rest.
        ConversationInfo conversationInfo = getItem(position);
        ConversationBaseHolder conversationBaseHolder = null;
        if (conversationInfo != null) {
            conversationBaseHolder = (ConversationBaseHolder) viewHolder;
        }
        switch (getItemViewType(position)) {
            case ITEM_TYPE_FOOTER_LOADING:
                if (viewHolder instanceof FooterViewHolder) {
                    ((ConversationBaseHolder) viewHolder).layoutViews(null, position);
                }
                break;
            case ITEM_TYPE_NULL_DATA:
                TextView nullDataTextView = viewHolder.itemView.findViewById(R.id.conversation_null_text);
                CharSequence archiveEmptyText = this.archiveEmptyText;
                if (archiveEmptyText != null) {
                    // With archive empty text set, a filtered empty result shows the filter's
                    // finished-empty message instead of the archive text.
                    nullDataTextView.setText(localFilter != LocalConversationFilter.Mode.ALL
                            ? viewHolder.itemView.getResources().getString(
                            R.string.conversation_local_filter_finished_empty)
                            : archiveEmptyText);
                } else {
                    if (localFilter == LocalConversationFilter.Mode.ALL) {
                        nullDataTextView.setText(viewHolder.itemView.getResources().getString(
                                R.string.conversation_null_text, conversationGroupName));
                    } else {
                        // A filtered list without archive text picks its message from load state:
                        // the loading text while a fetch runs, finished-empty once loading
                        // completed, otherwise partial-empty.
                        nullDataTextView.setText(mIsLoading
                                ? R.string.conversation_local_filter_loading
                                : localLoadFinished
                                        ? R.string.conversation_local_filter_finished_empty
                                        : R.string.conversation_local_filter_partial_empty);
                    }
                }
                // The empty-state row has no holder or background work, so binding ends here.
                return;
            case 2:
                break;
            case ITEM_TYPE_HEADER_SEARCH:
                break;
            case 3:
                ForwardSelectHolder holder =
                        (ForwardSelectHolder) viewHolder;
                holder.refreshTitle(
                        !isShowMultiSelectCheckBox); // Refresh the title according to the multi-select mode.
                // The select row has no conversation, so its click reports type 3 with a null
                // ConversationInfo.
                setOnClickListener(viewHolder, getItemViewType(position), conversationInfo);
                break;
            case 4:
                break;
            default:
                // Conversation rows get the plain click listener here. In multi-select mode
                // setCheckBoxStatus runs later and replaces it with a toggling one, so this order
                // must stay.
                setOnClickListener(viewHolder, getItemViewType(position), conversationInfo);
                break;
        }
        // Content is laid out first, then selection state and listeners, then swipe setup.
        if (conversationBaseHolder != null) {
            conversationBaseHolder.layoutViews(conversationInfo, position);
            setCheckBoxStatus(conversationInfo, position, conversationBaseHolder);
            // Swipe binding runs after the selection visuals are applied.
            if (conversationBaseHolder instanceof ConversationCommonHolder
                    && conversationInfo != null) {
                bindSwipe((ConversationCommonHolder) conversationBaseHolder, conversationInfo);
            }
        }
        int defaultColor = 0;
        // A clicked row keeps the pressed color while priPosition matches and set_click is true.
        // Otherwise pinned rows get the pinned color outside forward mode, and other rows get 0
        // (transparent), clearing any color left from the recycled view's previous binding.
        if (conversationBaseHolder != null && getCurrentPosition() == position && isClick()) {
            defaultColor = conversationBaseHolder.rootView.getResources().getColor(
                    R.color.conversation_item_clicked_color);
        } else if (conversationInfo != null) {
            if (conversationInfo.isTop() && !this.isForwardFragment) {
                defaultColor = conversationBaseHolder.rootView.getResources().getColor(
                        R.color.conversation_item_top_color);
            }
        } else {
            // No conversation at this position, as for the forward select row; its background is
            // left untouched.
            return;
        }
        // Common holders take the color through their own setRowBackground; other holders, such as
        // the custom type 2 row, color the item view directly.
        if (conversationBaseHolder instanceof ConversationCommonHolder) {
            ((ConversationCommonHolder) conversationBaseHolder).setRowBackground(defaultColor);
        } else {
            conversationBaseHolder.itemView.setBackgroundColor(defaultColor);
        }
    }

    /**
     * Applies multi-select visuals to common rows that have a checkbox, leaving other holders
     * alone. Both listeners capture the view type and conversation at bind time and read the
     * checked state at click time, so repeated clicks alternate.
     */
    private void setCheckBoxStatus(final ConversationInfo conversationInfo, final int position,
            ConversationBaseHolder holder) {
        if (holder instanceof ConversationCommonHolder) {
            final ConversationCommonHolder commonHolder = (ConversationCommonHolder) holder;
            if (commonHolder.multiSelectCheckBox != null) {
                final int type = getItemViewType(position);
                final String conversationId = conversationInfo.getConversationId();
                // Leaving multi-select restores an enabled, opaque row, which a recycled view may
                // have lost while showing an unselectable row.
                if (!isShowMultiSelectCheckBox) {
                    commonHolder.multiSelectCheckBox.setVisibility(View.GONE);
                    commonHolder.itemView.setEnabled(true);
                    commonHolder.itemView.setAlpha(1f);
                } else {
                    commonHolder.multiSelectCheckBox.setVisibility(View.VISIBLE);
                    // Ids in mCannotSelectIds show as checked but disabled at half opacity. Their
                    // checked look does not come from mSelectedPositions, so getSelectedItem
                    // leaves them out unless they are also checked in the map.
                    if (isInCannotSelectIds(conversationId)) {
                        commonHolder.itemView.setEnabled(false);
                        commonHolder.multiSelectCheckBox.setEnabled(false);
                        commonHolder.itemView.setAlpha(0.5f);
                        commonHolder.multiSelectCheckBox.setChecked(true);
                    } else {
                        commonHolder.itemView.setEnabled(true);
                        commonHolder.multiSelectCheckBox.setEnabled(true);
                        commonHolder.itemView.setAlpha(1f);
                        commonHolder.multiSelectCheckBox.setChecked(isItemChecked(conversationId));
                    }
                    // The checkbox redraws its own check, so this path only updates the map and
                    // reports the click.
                    commonHolder.multiSelectCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setItemChecked(conversationId, !isItemChecked(conversationId));
                            if (mOnConversationAdapterListener != null) {
                                mOnConversationAdapterListener.onItemClick(v, type, conversationInfo);
                            }
                        }
                    });
                    // Replaces the listener from setOnClickListener. A row click toggles the map
                    // entry and rebinds the row so the checkbox follows; a conversation no longer
                    // displayed yields -1 and skips that refresh.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setItemChecked(conversationId, !isItemChecked(conversationId));
                            // Update body background accordingly.
                            int indexInAdapter = getIndexInAdapter(conversationInfo);
                            if (indexInAdapter != -1) {
                                notifyItemChanged(indexInAdapter);
                            }
                            if (mOnConversationAdapterListener != null) {
                                mOnConversationAdapterListener.onItemClick(v, type, conversationInfo);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Installs a click that reports type and conversation to the adapter listener and turns
     * long-press off. The header is skipped, and without a listener the item view keeps whatever
     * listeners it already had.
     */
    private void setOnClickListener(RecyclerView.ViewHolder viewHolder, final int type,
            final ConversationInfo conversationInfo) {
        if (viewHolder instanceof HeaderViewHolder) return;
        if (null != mOnConversationAdapterListener) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnConversationAdapterListener.onItemClick(v, type, conversationInfo);
                }
            });
            viewHolder.itemView.setOnLongClickListener(null);
            viewHolder.itemView.setLongClickable(false);
        }
    }

    /**
     * Empty-state rule for the normal list: an empty folded-style list shows it at once, while the
     * archived list waits until archive empty text is set and loading has finished.
     */
    private boolean isShowNullConversationText() {
        if (mDataSource.isEmpty() && showFoldedStyle) {
            return true;
        }
        return mDataSource.isEmpty() && archiveEmptyText != null && localLoadFinished
                && !isForwardFragment;
    }

    /**
     * Same condition without the emptiness check; it tells whether the layout switches between the
     * single empty row and header, rows and footer when the size crosses zero.
     */
    private boolean showsNullRowWhenEmpty() {
        return !isForwardFragment && (showFoldedStyle || (archiveEmptyText != null && localLoadFinished));
    }

    private boolean isSwipeRow() {
        // Forward/picker surfaces reuse the holder without swipe; so do selection-mode lists.
        return !isForwardFragment && !isShowMultiSelectCheckBox;
    }

    /**
     * Position 0, and 1 in the full forward picker, carry the fixed types 3 and 4; position 0 of
     * the normal list is the search header, and the last position is the footer. Other positions
     * use the conversation's own type, where 2 selects the custom row and the common row is the
     * fallback.
     */
    @Override
    public int getItemViewType(int position) {
        if (isForwardFragment) {
            if (isOnlyConversationSelect) {
                if (position == 0) {
                    return 4;
                }
            } else {
                if (position == 0) {
                    return 3;
                } else if (position == 1) {
                    return 4;
                }
            }
        } else {
            // In empty-state mode every position reports the null-data type; getItemCount then
            // returns 1, so only position 0 is asked.
            if (isShowNullConversationText()) {
                return ITEM_TYPE_NULL_DATA;
            }
            if (position == 0) {
                return ITEM_TYPE_HEADER_SEARCH;
            }
        }
        // Checked after the fixed rows, so a forward picker with no conversations still ends in
        // the footer.
        if (position == getItemCount() - 1) {
            return ITEM_TYPE_FOOTER_LOADING;
        }
        ConversationInfo conversationInfo = null;
        if (mDataSource != null) {
            conversationInfo = getItem(position);
            if (conversationInfo != null) {
                return conversationInfo.getType();
            }
        }
        // Fallback when no conversation backs the position; onCreateViewHolder builds a common row
        // for it.
        return 1; // Default value
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the loading indicator only while the adapter reports loading; otherwise it shrinks to
     * zero size and hides, so the tail takes no space. onLoadingStateChanged rebinds it whenever
     * the flag changes.
     */
    public class FooterViewHolder extends ConversationBaseHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void layoutViews(ConversationInfo conversationInfo, int position) {
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) rootView.getLayoutParams();
            if (ConversationListAdapter.this.isLoading()) {
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                rootView.setVisibility(View.VISIBLE);
            } else {
                params.height = 0;
                params.width = 0;
                rootView.setVisibility(View.GONE);
            }
            rootView.setLayoutParams(params);
        }
    }

    /**
     * Title row at the top of the full forward picker; it shows no conversation, so layoutViews
     * does nothing and its text comes only from refreshTitle.
     */
    public static class ForwardSelectHolder extends ConversationBaseHolder {
        private final TextView titleView;

        public ForwardSelectHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.forward_title);
        }

        @Override
        public void layoutViews(ConversationInfo conversationInfo, int position) {
            return;
        }

        /**
         * true, passed while multi-select is off, shows the new-chat title; false shows the
         * select-from-contact title.
         */
        public void refreshTitle(boolean isSelected) {
            if (titleView == null) {
                return;
            }
            if (isSelected) {
                titleView.setText(
                        ServiceInitializer.getAppContext().getString(R.string.forward_select_new_chat));
            } else {
                titleView.setText(
                        ServiceInitializer.getAppContext().getString(R.string.forward_select_from_contact));
            }
        }
    }

    /**
     * Static label row; binding changes nothing.
     */
    public static class ForwardLabelHolder extends ConversationBaseHolder {
        public ForwardLabelHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void layoutViews(ConversationInfo conversationInfo, int position) {
            return;
        }
    }

    /**
     * Adds the fixed rows around the conversations. With 3 conversations the normal list counts 3
     * + 2 = 5 (header, rows, footer) and the forward picker 3 + 3 = 6 (select, label, rows,
     * footer), or 5 with conversation-only selection.
     */
    @Override
    public int getItemCount() {
        int dataSize = mDataSource.size();
        int extra = 0;
        if (this.isForwardFragment) {
            if (isOnlyConversationSelect) {
                extra = FOOTER_COUNT + SELECT_LABEL_COUNT;
            } else {
                extra = FOOTER_COUNT + SELECT_COUNT + SELECT_LABEL_COUNT;
            }
        } else {
            if (isShowNullConversationText()) {
                // Empty-state mode: the list is exactly the one null-data row, with no header or
                // footer.
                return 1;
            }
            extra = FOOTER_COUNT + HEADER_COUNT;
        }
        return dataSize + extra;
    }

    /**
     * Turns an adapter position back into a conversation. It returns null for the footer, for
     * leading fixed rows whose computed index is negative, and for every position while the
     * displayed list is empty.
     */
    @Override
    public ConversationInfo getItem(int position) {
        if (mDataSource.isEmpty() || position == getItemCount() - 1) {
            return null;
        }
        int index;
        // Only the full forward picker has two rows before the conversations; position 2 there, or
        // position 1 elsewhere, gives index 0.
        if (this.isForwardFragment && !this.isOnlyConversationSelect) {
            index = position - HEADER_COUNT - SELECT_COUNT;
        } else {
            index = position - HEADER_COUNT;
        }
        if (index >= mDataSource.size() || index < 0) {
            return null;
        }
        return mDataSource.get(index);
    }

    public boolean hasItemUnreadDot() {
        return mHasShowUnreadDot;
    }

    public int getItemDateTextSize() {
        return mDateTextSize;
    }

    public void setItemDateTextSize(int itemDateTextSize) {
        this.mDateTextSize = itemDateTextSize;
    }

    public int getItemBottomTextSize() {
        return mBottomTextSize;
    }

    public void setItemBottomTextSize(int itemBottomTextSize) {
        this.mBottomTextSize = itemBottomTextSize;
    }

    public int getItemTopTextSize() {
        return mTopTextSize;
    }

    public void setItemTopTextSize(int itemTopTextSize) {
        this.mTopTextSize = itemTopTextSize;
    }

    public int getItemAvatarRadius() {
        return mItemAvatarRadius;
    }

    public void setItemAvatarRadius(int itemAvatarRadius) {
        this.mItemAvatarRadius = itemAvatarRadius;
    }

    public void setSearchView(View view) {
        searchView = view;
    }

    /**
     * onBindViewHolder compares the stored position with each bound position, so the caller must
     * notify the affected rows to see the change.
     */
    public void setCurrentPosition(int position, boolean isClick) {
        this.priPosition = position;
        this.set_click = isClick;
    }

    public int getCurrentPosition() {
        return priPosition;
    }

    public void setClick(boolean click) {
        this.set_click = click;
    }

    public boolean isClick() {
        return set_click;
    }

    /**
     * Stored without notifying; rows pick up the new actions and empty rule on their next bind.
     */
    public void setShowFoldedStyle(boolean showFoldedStyle) {
        this.showFoldedStyle = showFoldedStyle;
    }

    /**
     * With a bound open wrapper the close goes through setOpen, leaving activeSwipe and
     * openSwipeId for onSwipeSettled to clear once the row reports closed. When the open row has
     * been recycled only the id is left, so it is dropped here; with nothing open the call does
     * nothing.
     */
    public void closeSwipedRow(boolean animated) {
        if (activeSwipe != null) {
            activeSwipe.setOpen(false, animated);
        } else if (openSwipeId != null) {
            // No bound row is open; drop the stale id.
            openSwipeId = null;
            setSwipeHeld(false);
        }
    }

    public void setSwipeHoldListener(SwipeHoldListener listener) {
        this.swipeHoldListener = listener;
    }

    /**
     * Reports only real changes, so repeated opens or closes reach the listener once per
     * transition.
     */
    private void setSwipeHeld(boolean held) {
        if (swipeHeld != held) {
            swipeHeld = held;
            if (swipeHoldListener != null) {
                swipeHoldListener.onSwipeHoldChanged(held);
            }
        }
    }

    public void setConversationGroupName(String groupName) {
        this.conversationGroupName = groupName;
    }

    public void setArchiveEmptyText(CharSequence emptyText) {
        this.archiveEmptyText = emptyText;
    }

    public void setLocalLoadFinished(boolean loadFinished) {
        if (localLoadFinished != loadFinished) {
            localLoadFinished = loadFinished;
            // Only the empty state (its row and text) depends on this flag, so other states need
            // no refresh.
            if (mDataSource.isEmpty()) {
                notifyDataSetChanged();
            }
        }
    }

    public void setLocalFilterListener(LocalFilterListener listener) {
        this.localFilterListener = listener;
    }

    /**
     * Maps the id to a mode, and reselecting the current mode does nothing. rebuildLocalProjection
     * clears selection and the click highlight only when filtering, so these lines are what clear
     * them when switching back to ALL.
     */
    public void setLocalFilter(int filterId) {
        LocalConversationFilter.Mode nextFilter = LocalConversationFilter.fromId(filterId);
        if (localFilter == nextFilter) {
            return;
        }
        localFilter = nextFilter;
        mSelectedPositions.clear();
        set_click = false;
        priPosition = -1;
        rebuildLocalProjection();
        notifyDataSetChanged();
    }

    public LocalConversationFilter.Mode getLocalFilter() {
        return localFilter;
    }

    public int getDisplayedConversationCount() {
        return mDataSource.size();
    }

    /**
     * Counts unread type 0 and 1 rows of the full list rather than the projection, so the number
     * does not depend on the active filter; the fold entry is flagged so the filter can treat it
     * apart.
     */
    public int getUnreadConversationCount() {
        int count = 0;
        for (ConversationInfo item : canonicalDataSource) {
            if (item != null && (item.getType() == 0
                    || item.getType() == 1)
                    && LocalConversationFilter.matches(LocalConversationFilter.Mode.UNREAD,
                            item.isGroup(), item.getUnRead(), item.isMarkUnread(), isFoldEntry(item))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Whether the row is shown as the folded-conversations entry.
     */
    private boolean isFoldEntry(ConversationInfo item) {
        return showFoldedStyle && item.isMarkFold();
    }

    /**
     * onDataChanged receives true only from onViewNeedRefresh and false from data-source changes
     * and filtered edits; onLoadingChanged mirrors onLoadingStateChanged.
     */
    public interface LocalFilterListener {
        void onDataChanged(boolean applied);

        void onLoadingChanged(boolean loading);
    }

    /**
     * Takes the provider's list as the new full list, with null becoming a new empty list, and
     * rebuilds the projection; an empty or null list also drops selection and the click highlight.
     * No adapter notification is sent here, only the filter listener is told.
     */
    @Override
    public void onDataSourceChanged(List<ConversationInfo> dataSource) {
        if (null == dataSource || dataSource.isEmpty()) {
            mSelectedPositions.clear();
            set_click = false;
            priPosition = -1;
        }
        canonicalDataSource = dataSource == null ? new ArrayList<>() : dataSource;
        rebuildLocalProjection();
        notifyLocalDataChanged(false);
    }

    /**
     * position indexes the provider's full list. Under a filter it cannot be mapped onto the
     * projection, so everything is rebuilt and refreshed; unfiltered, it maps straight to an
     * adapter position once the budget allows an item notification.
     */
    @Override
    public void onItemChanged(int position) {
        if (refreshFilteredProjection()) {
            return;
        }
        if (coalescedIntoFullRefresh()) {
            return;
        }
        notifyItemChanged(getItemIndexInAdapter(position));
    }

    @Override
    public void onItemInserted(int position) {
        if (refreshFilteredProjection()) {
            return;
        }
        // The first item turns the single empty row into header, row and footer, a change from 1
        // to 3 positions that one insert cannot describe, so the whole list is refreshed.
        if (mDataSource.size() == 1 && showsNullRowWhenEmpty()) {
            notifyDataSetChanged();
            return;
        }
        if (coalescedIntoFullRefresh()) {
            return;
        }
        notifyItemInserted(getItemIndexInAdapter(position));
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        if (refreshFilteredProjection()) {
            return;
        }
        if (coalescedIntoFullRefresh()) {
            return;
        }
        // The changed rows are contiguous, so only the start needs mapping.
        notifyItemRangeChanged(getItemIndexInAdapter(positionStart), itemCount);
    }

    @Override
    public void onItemRemoved(int position) {
        if (refreshFilteredProjection()) {
            return;
        }
        // Reverse case: removing the last item collapses header, row and footer into the single
        // empty row.
        if (mDataSource.isEmpty() && showsNullRowWhenEmpty()) {
            notifyDataSetChanged();
            return;
        }
        if (coalescedIntoFullRefresh()) {
            return;
        }
        notifyItemRemoved(getItemIndexInAdapter(position));
    }

    /**
     * Full rebuild for changes not described item by item; the filter listener is told with true.
     */
    @Override
    public void onViewNeedRefresh() {
        rebuildLocalProjection();
        notifyDataSetChanged();
        notifyLocalDataChanged(true);
    }

    public void setOnConversationAdapterListener(OnConversationAdapterListener listener) {
        this.mOnConversationAdapterListener = listener;
    }

    /**
     * Registers the touch and scroll listeners that close open rows, and remembers the list so
     * coalescedIntoFullRefresh can query its pending updates.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedList = recyclerView;
        recyclerView.addOnItemTouchListener(swipeTouchListener);
        recyclerView.addOnScrollListener(swipeScrollListener);
    }

    /**
     * Undoes onAttachedToRecyclerView, then forgets all swipe state and resets the update budget;
     * the hold listener hears false if a row was held.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (attachedList == recyclerView) {
            attachedList = null;
        }
        recyclerView.removeOnItemTouchListener(swipeTouchListener);
        recyclerView.removeOnScrollListener(swipeScrollListener);
        activeSwipe = null;
        openSwipeId = null;
        setSwipeHeld(false);
        pendingUpdates.reset();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clears the avatar so the recycled row does not keep the previous conversation's image.
        if (holder instanceof ConversationCommonHolder) {
            ConversationCommonHolder h = (ConversationCommonHolder) holder;
            h.conversationIconView.clearImage();
            // The row may be re-bound to another conversation; the new binding re-applies the
            // correct open state, so forget this row as the active sheet.
            if (h.getSwipeLayout() == activeSwipe) {
                activeSwipe = null;
            }
        }
    }

    @Override
    public void onLoadingStateChanged(boolean isLoading) {
        // The footer and the filtered empty-state text both read this flag on bind.
        this.mIsLoading = isLoading;
        if (!isLoading && archiveEmptyText != null && !localLoadFinished) {
            // Once set, the finished flag stays set for the archive list.
            localLoadFinished = true;
            notifyDataSetChanged();
        }
        // Footer position is dynamic, so invalidate the current tail.
        notifyItemChanged(getItemCount() - 1);
        // The filter listener hears every loading change, including ones that changed no rows.
        if (localFilterListener != null) {
            localFilterListener.onLoadingChanged(isLoading);
        }
    }

    @Override
    public void onConversationChanged(List<ConversationInfo> dataSource) {
        if (mOnConversationAdapterListener != null) {
            mOnConversationAdapterListener.onConversationChanged(dataSource);
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Raises the pool limit for each view type as it is first created, so long lists can reuse
        // more rows of that type.
        if (parent instanceof RecyclerView) {
            ((RecyclerView) parent).getRecycledViewPool()
                    .setMaxRecycledViews(viewType, ROW_POOL_SIZE);
        }
        RecyclerView.ViewHolder conversationBaseHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_TYPE_HEADER_SEARCH) {
            // Without a supplied search view the header is an empty placeholder, and the same view
            // instance backs the header holder.
            if (searchView == null) {
                searchView = new View(parent.getContext());
            }
            return new HeaderViewHolder(searchView);
        } else if (viewType == 2) {
            View view = layoutInflater.inflate(R.layout.conversation_custom_adapter, parent, false);
            conversationBaseHolder = new ConversationCustomHolder(view);
        } else if (viewType == ITEM_TYPE_FOOTER_LOADING) {
            View view = layoutInflater.inflate(R.layout.conversation_loading_progress_bar, parent, false);
            return new FooterViewHolder(view);
        } else if (viewType == 3) {
            View view = layoutInflater.inflate(R.layout.conversation_forward_select_adapter, parent, false);
            return new ForwardSelectHolder(view);
        } else if (viewType == 4) {
            View view = layoutInflater.inflate(R.layout.conversation_forward_label_adapter, parent, false);
            return new ForwardLabelHolder(view);
        } else if (viewType == ITEM_TYPE_NULL_DATA) {
            View view = layoutInflater.inflate(R.layout.conversation_null_layout, parent, false);
            // The empty-state row needs no holder behavior; onBindViewHolder only sets its text.
            return new RecyclerView.ViewHolder(view) {};
        } else {
            View content =
                    layoutInflater.inflate(R.layout.conversation_list_item_layout_new, parent, false);
            View rowView = content;
            // Outside forward mode each common row is wrapped in a SwipeActionLayout that becomes
            // the item view, which is what the touch listener compares against activeSwipe.
            if (!isForwardFragment) {
                // Wrap the row at runtime so it can be swiped.
                SwipeActionLayout swipe = new SwipeActionLayout(parent.getContext());
                swipe.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                swipe.setContentView(content);
                swipe.setListener(swipeListener);
                rowView = swipe;
            }
            conversationBaseHolder = new ConversationCommonHolder(rowView);
            ((ConversationCommonHolder) conversationBaseHolder).setForwardMode(isForwardFragment);
            ((ConversationCommonHolder) conversationBaseHolder)
                    .setShowFoldedStyle(showFoldedStyle);
        }
        ((ConversationBaseHolder) conversationBaseHolder).setAdapter(this);
        // Only common and custom holders reach setAdapter; the other types return earlier.
        return conversationBaseHolder;
    }

    /**
     * Returns null when the map is empty, but an empty list when every entry is unchecked. It
     * walks displayed positions except the footer, so the result follows list order and omits
     * checked ids that the current filter hides.
     */
    public List<ConversationInfo> getSelectedItem() {
        if (mSelectedPositions.size() == 0) {
            return null;
        }
        ArrayList<ConversationInfo> conversationInfos = new ArrayList<>();

        for (int i = 0; i < getItemCount() - 1; i++) {
            ConversationInfo item = getItem(i);
            if (item != null) {
                if (isItemChecked(item.getConversationId())) {
                    conversationInfos.add(item);
                }
            }
        }
        return conversationInfos;
    }

    /**
     * Stores false too, so the map keeps unchecked ids; isItemChecked treats those as unchecked.
     */
    public void setItemChecked(String conversationId, boolean isChecked) {
        mSelectedPositions.put(conversationId, isChecked);
    }

    /**
     * Leaving multi-select discards all checks. No notification is sent; rows change on their next
     * bind.
     */
    public void setShowMultiSelectCheckBox(boolean showMultiSelectCheckBox) {
        this.isShowMultiSelectCheckBox = showMultiSelectCheckBox;
        if (!showMultiSelectCheckBox) {
            mSelectedPositions.clear();
        }
    }

    /**
     * Replaces the selection with the entries whose ids appear in the displayed list, dropping ids
     * not shown; a null or empty list clears the selection and refreshes all rows.
     */
    public void setSelectConversations(List<ConversationInfo> selectList) {
        if (null == selectList || selectList.size() == 0) {
            mSelectedPositions.clear();
            notifyDataSetChanged();
            return;
        }
        mSelectedPositions.clear();
        for (int j = 0; j < selectList.size(); j++) {
            for (int i = 0; i < mDataSource.size(); i++) {
                if (TextUtils.equals(selectList.get(j).getConversationId(),
                        mDataSource.get(i).getConversationId())) {
                    setItemChecked(mDataSource.get(i).getConversationId(), true);
                    // One full refresh is sent per matched id.
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void setForwardFragment(boolean forwardFragment) {
        isForwardFragment = forwardFragment;
    }

    public void setIsOnlyConversationSelect(boolean isOnlyConversationSelect) {
        this.isOnlyConversationSelect = isOnlyConversationSelect;
    }

    private boolean isInCannotSelectIds(String id) {
        if (mCannotSelectIds.isEmpty()) {
            return false;
        }
        if (mCannotSelectIds.contains(id)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the caller's list itself, so later edits to it change which rows bind as unselectable.
     */
    public void setCannotSelectIds(List<String> cannotSelectIds) {
        this.mCannotSelectIds = cannotSelectIds;
    }

    /**
     * Finds the conversation in the displayed list by equals and converts its index through
     * getItemIndexInAdapter; -1 when absent, for example when the filter hides it.
     */
    public int getIndexInAdapter(ConversationInfo conversationInfo) {
        if (mDataSource != null) {
            int index = mDataSource.indexOf(conversationInfo);
            if (index != -1) return getItemIndexInAdapter(index);
        }
        return -1;
    }

    /**
     * In ALL mode mDataSource is the very list the provider passed, so provider edits and onItem
     * positions apply to it directly. Otherwise it becomes a new list of the type 0 and 1
     * conversations that LocalConversationFilter.matches accepts, in their original order, with
     * null entries and other types dropped.
     */
    private void rebuildLocalProjection() {
        if (localFilter == LocalConversationFilter.Mode.ALL) {
            mDataSource = canonicalDataSource;
            return;
        }
        ArrayList<ConversationInfo> projected = new ArrayList<>();
        for (ConversationInfo item : canonicalDataSource) {
            if (item == null || (item.getType() != 0
                    && item.getType() != 1)) {
                continue;
            }
            boolean fold = isFoldEntry(item);
            if (LocalConversationFilter.matches(localFilter, item.isGroup(),
                    item.getUnRead(), item.isMarkUnread(), fold)) {
                projected.add(item);
            }
        }
        mDataSource = projected;
        // Selection does not carry over into a new local projection.
        mSelectedPositions.clear();
        set_click = false;
        priPosition = -1;
    }

    /**
     * localSync is true only when called from onViewNeedRefresh.
     */
    private void notifyLocalDataChanged(boolean localSync) {
        if (localFilterListener != null) {
            localFilterListener.onDataChanged(localSync);
        }
    }

    /**
     * Returns false in ALL mode so callers continue with fine-grained notifications; otherwise it
     * rebuilds, refreshes every row, tells the filter listener, and returns true so the caller
     * stops.
     */
    private boolean refreshFilteredProjection() {
        if (localFilter == LocalConversationFilter.Mode.ALL) {
            return false;
        }
        rebuildLocalProjection();
        notifyDataSetChanged();
        notifyLocalDataChanged(false);
        return true;
    }
}
