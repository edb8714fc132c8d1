/*
 * Both callbacks switch on mode, and any value other than 0 takes the tracker branch. In mode 0
 * the work is pairing an add with a remove, so that a bar that has left its window gets no refresh
 * calls from the list.
 */
package app.main.support;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.firebase.messaging.l;

/**
 * Follows a view's attachment to its window. Mode 0: the target is the wallet tab bar's refresh
 * task, registered with {@link WalletTabs} while the bar is attached (and run on attach, so tabs
 * changed meanwhile show). Mode 1: the target is an attach tracker ({@code a} attached, {@code c}
 * the drawable shown by the view), marked, and its drawable redrawn on attach.
 */
public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    public final Object target;
    public final int mode;

    public ViewAttachListener(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        switch (mode) {
            case 0: {
                Runnable task = (Runnable) target;
                // addIfAbsent keeps a single entry even if an attach is reported twice without a
                // detach in between.
                WalletTabs.listeners.addIfAbsent(task);
                task.run();
                return;
            }
            default: {
                l tracker = (l) target;
                tracker.a = true;
                // Only a Drawable is invalidated; a null or any other object is left alone.
                if (tracker.c instanceof Drawable) {
                    ((Drawable) tracker.c).invalidateSelf();
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        switch (mode) {
            case 0:
                // Removing the same target undoes the add made on attach.
                WalletTabs.listeners.remove(target);
                return;
            default:
                ((l) target).a = false;
        }
    }
}
