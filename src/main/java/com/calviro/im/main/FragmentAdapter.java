package com.calviro.im.main;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.main.support.LoginSessionKey;

import java.util.List;

public class FragmentAdapter extends FragmentStateAdapter {
    public final LoginSessionKey scope;
    public List fragments;
    public final FragmentManager fragmentManager;

    public FragmentAdapter(AppCompatActivity activity, LoginSessionKey appResumeKey) {
        super(activity); // 先用 activity 初始化父类
        this.fragmentManager = activity.getSupportFragmentManager();
        this.scope = appResumeKey; // 再用 appResumeKey 初始化自定义成员
    }

    // 只有 scope 有效且已存在同 tag、同类型的 Fragment 时才返回它，否则返回传入的实例
    public final Fragment findExistingFragment(Fragment fragment) {
        if (!scope.valid) return fragment;
        // FragmentStateAdapter tags fragments it adds as "f" plus the item id, so this finds one
        // already attached for this id.
        String tag = "f" + hashFragmentId(fragment);
        Fragment existing = fragmentManager.findFragmentByTag(tag);
        if (existing != null && existing.getClass() == fragment.getClass()) {
            return existing;
        }
        return fragment;
    }

    // 基于 FNV-1a 64 位 Hash 算法的 Fragment ID
    public final long hashFragmentId(Fragment fragment) {
        // 注意：如果 Fragment 内部逻辑变了但 Class 名字没变，ID 还是会一样，
        // 建议在需要强更新的地方通过修改缓存策略或增加版本号(version)来规避
        String fragmentName = fragment.getClass().getName();
        // Later fragments of the same class in the list get their ordinal appended, so each id is distinct.
        int ordinal = classOrdinal(fragment);
        String input = scope.key + ":" + scope.valid + ":" + fragmentName + (ordinal > 0 ? ":" + ordinal : "");

        long hash = 0xcbf29ce484222325L;
        final long prime = 0x100000001b3L;
        for (int i = 0; i < input.length(); i++) {
            hash ^= input.charAt(i);
            hash *= prime;
        }
        // Clearing the sign bit keeps ids non-negative, so an id never equals RecyclerView.NO_ID
        // (-1).
        return hash & Long.MAX_VALUE;
    }

    // Counts fragments of the same class listed before this instance; 0 if it is not in the list.
    private int classOrdinal(Fragment fragment) {
        if (fragments == null) return 0;
        int ordinal = 0;
        for (Object item : fragments) {
            if (item == fragment) return ordinal;
            if (item != null && item.getClass() == fragment.getClass()) ordinal++;
        }
        return 0;
    }

    @Override
    public final boolean containsItem(long itemId) {
        if (fragments == null) return false;
        for (Fragment fragment : (List<Fragment>) fragments) {
            // Must match getItemId's hash, or existing fragments count as removed.
            if (hashFragmentId(fragment) == itemId) return true;
        }
        return false;
    }

    @Override
    public final Fragment createFragment(int i) {
        // A null list or out-of-range index yields a blank placeholder.
        if (fragments == null || fragments.size() <= i) return new Fragment();

        return (Fragment) fragments.get(i);
    }

    @Override
    public final int getItemCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public final long getItemId(int position) {
        return hashFragmentId((Fragment) fragments.get(position));
    }
}
