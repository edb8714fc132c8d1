/*
 * Refreshes friend-application state whenever the IM SDK reports applications added, deleted or
 * read. The mode chosen at construction picks the target: 0 casts the held activity to
 * MainActivity and calls loadFriendApplications, any other value casts it to
 * MainMinimalistActivity and calls updateFriendApplicationCount. All three callbacks share this
 * same dispatch and ignore any list the SDK passes.
 */
package app.main.support;

import androidx.appcompat.app.AppCompatActivity;

import com.calviro.im.main.MainActivity;
import com.calviro.im.main.MainMinimalistActivity;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;

import java.lang.ref.WeakReference;
import java.util.List;

public final class FriendApplicationListener extends V2TIMFriendshipListener {
    // 0: MainActivity, otherwise MainMinimalistActivity
    public final int mode;
    /**
     * Must be a MainActivity when mode is 0 and a MainMinimalistActivity otherwise, or the cast in
     * each callback throws ClassCastException.
     */
    public final AppCompatActivity activity;

    public FriendApplicationListener(AppCompatActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFriendApplicationListDeleted(List list) {
        switch (this.mode) {
            case 0: {
                // The deleted entries themselves are not read here; only the activity method is
                // invoked.
                MainActivity mainActivity = (MainActivity) this.activity;
                WeakReference reference = MainActivity.activityRef;
                mainActivity.loadFriendApplications();
                return;
            }
            default: {
                MainMinimalistActivity minimalistActivity = (MainMinimalistActivity) this.activity;
                WeakReference reference = MainMinimalistActivity.minimalistRef;
                minimalistActivity.updateFriendApplicationCount();
                return;
            }
        }
    }

    @Override  // com.tencent.imsdk.v2.V2TIMFriendshipListener
    public final void onFriendApplicationListAdded(List list) {
        switch (this.mode) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.activity;
                WeakReference reference = MainActivity.activityRef;
                mainActivity.loadFriendApplications();
                return;
            }
            default: {
                MainMinimalistActivity minimalistActivity = (MainMinimalistActivity) this.activity;
                WeakReference reference = MainMinimalistActivity.minimalistRef;
                minimalistActivity.updateFriendApplicationCount();
                return;
            }
        }
    }

    @Override  // com.tencent.imsdk.v2.V2TIMFriendshipListener
    public final void onFriendApplicationListRead() {
        // This callback carries no list, yet takes the same path as the added and deleted
        // callbacks.
        switch (this.mode) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.activity;
                WeakReference reference = MainActivity.activityRef;
                mainActivity.loadFriendApplications();
                return;
            }
            default: {
                MainMinimalistActivity minimalistActivity = (MainMinimalistActivity) this.activity;
                WeakReference reference = MainMinimalistActivity.minimalistRef;
                minimalistActivity.updateFriendApplicationCount();
                return;
            }
        }
    }
}
