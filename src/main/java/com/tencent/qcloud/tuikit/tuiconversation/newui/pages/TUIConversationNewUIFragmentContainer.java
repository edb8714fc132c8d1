/*
 * Top-level conversation page that shows local filter tabs above a child list fragment and keeps
 * the selected filter in step between them. onCreateView restores the filter from saved state and
 * builds the tabs from it. onViewCreated then finds or creates the list fragment, hands it the
 * filter and an unread listener, and makes it the only child. The filter choice survives
 * recreation through onSaveInstanceState.
 */
package com.tencent.qcloud.tuikit.tuiconversation.newui.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.LocalConversationFilter;
import com.tencent.qcloud.tuikit.tuiconversation.newui.widget.LocalFilterTabs;

public class TUIConversationNewUIFragmentContainer extends BaseFragment {
    private static final String LIST_TAG = "local_conversation_list";
    private static final String SAVED_FILTER = "local_conversation_filter";

    private View baseView;
    private LocalFilterTabs filterTabs;
    private TUIConversationNewUIFragment conversationFragment;
    private int selectedFilter;

    /**
     * Normalised through fromId so unknown ids store ALL's ordinal 0; the list follows at once if
     * it exists.
     */
    void selectFilter(int nextFilter) {
        selectedFilter = LocalConversationFilter.fromId(nextFilter).ordinal();
        if (conversationFragment != null) {
            conversationFragment.setLocalFilter(selectedFilter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.conversation_base_fragment_new, container, false);
        // Only a recreated fragment reads the saved value; a fresh one keeps the field default 0,
        // which is ALL.
        if (savedInstanceState != null) {
            selectedFilter = LocalConversationFilter
                    .fromId(savedInstanceState.getInt(SAVED_FILTER, LocalConversationFilter.Mode.ALL.ordinal()))
                    .ordinal();
        }
        filterTabs = new LocalFilterTabs(baseView.findViewById(R.id.conversation_local_filters),
                selectedFilter, new FragmentContainerCallbacks(this));
        return baseView;
    }

    @Override
    public void onDestroyView() {
        // Drops view-bound references; the child list is found again by its tag when the view is
        // recreated.
        baseView = null;
        filterTabs = null;
        conversationFragment = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(SAVED_FILTER, selectedFilter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        // The tag lookup reuses a list fragment the child manager restored after recreation
        // instead of adding a second one.
        Fragment existingFragment = fragmentManager.findFragmentByTag(LIST_TAG);
        conversationFragment = existingFragment instanceof TUIConversationNewUIFragment
                ? (TUIConversationNewUIFragment) existingFragment
                : TUIConversationNewUIFragment.newInstance();
        conversationFragment.setLocalFilter(selectedFilter);
        conversationFragment.setUnreadConversationListener(new FragmentContainerCallbacks(this));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every other child is removed, so the container holds only the tagged list.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != conversationFragment) {
                transaction.remove(fragment);
            }
        }
        if (!conversationFragment.isAdded()) {
            transaction.add(R.id.conversation_local_list_container, conversationFragment, LIST_TAG);
        }
        // commitNow runs the transaction before returning, so the list is attached by the end of
        // onViewCreated.
        transaction.commitNow();
    }

    void updateUnreadCount(int unreadTotal) {
        // Ignored once the view is destroyed and the tabs are cleared.
        if (filterTabs != null) {
            filterTabs.setUnreadCount(unreadTotal);
        }
    }
}
