/*
 * Puts the held text on the system clipboard under the held label when its view is long-pressed,
 * then shows a toast.
 */
package app.wallet.handlers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import app.ui.layout.ViewUtils;

/** Copies the given text to the clipboard on long click. */
public final class CopyOnLongClickListener implements View.OnLongClickListener {
    public final String text;
    public final String label;
    public final Context context;
    @Override
    public final boolean onLongClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService can return null; the copy is then skipped, but the toast still shows.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(this.label, this.text));
        }
        ViewUtils.showToast("已复制");
        // Returning true consumes the long press, so no other long-click handling runs for it.
        return true;
    }

    public CopyOnLongClickListener(Context context, String label, String text) {
        this.context = context;
        this.label = label;
        this.text = text;
    }

}
