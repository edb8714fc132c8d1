/*
 * Acts on one MainMinimalistActivity when a FinishCallback result arrives; mode 0 and every other
 * mode run identical branches, so the stored mode does not change the outcome.
 */
package app.main.support;

import app.ui.layout.FinishCallback;

import com.calviro.im.main.MainMinimalistActivity;

/**
 * 结果为 true 时清空页面的 Intent，否则结束页面。
 */
public final class ClearIntentOrFinish implements FinishCallback {
    public final int mode;
    public final MainMinimalistActivity activity;

	public ClearIntentOrFinish(final MainMinimalistActivity activity, final int mode) {
        this.activity = activity;
        this.mode = mode;
    }

	@Override
    public final void onResult(final boolean result) {
        switch (this.mode) {
            default: {
                final MainMinimalistActivity target = this.activity;
                if (result) {
                    // After setIntent(null), later getIntent calls on the activity return null.
                    target.setIntent(null);
                    return;
                }
                target.finish();
                return;
            }
            case 0: {
                final MainMinimalistActivity target = this.activity;
                if (result) {
                    target.setIntent(null);
                    return;
                }
                target.finish();
            }
        }
    }
}
