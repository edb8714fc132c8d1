/*
 * An icon drawable that lets a list of animation processors wrap each draw and ties itself to a
 * view's attach state. draw hands every processor the canvas and the four brushes before the base
 * icon is drawn, then runs their post-draw steps. bindToView unhooks the listener from any view
 * tracked before, then records the new view and this drawable.
 */
package ui.animation

import android.content.res.Resources
import android.graphics.Canvas
import android.view.View
import androidx.core.view.ViewCompat
import app.main.support.ViewAttachListener
import app.ui.IconSource
import com.mikepenz.iconics.animation.IconicsAnimationProcessor
import java.lang.ref.WeakReference

class AnimatedIconDrawable(res: Resources, theme: Resources.Theme?) : IconSource(res, theme) {
    @JvmField
    val processors = ArrayList<IconicsAnimationProcessor>()
    override fun draw(canvas: Canvas) {
        for (processor in processors) {
            processor.processPreDraw(canvas, this.iconBrush, this.contourBrush, this.backgroundBrush, this.backgroundContourBrush)
        }
        super.draw(canvas)
        // Both branches iterate a copy. With two or more processors the order is reversed, so
        // post-draw steps unwind in the opposite order of the pre-draw steps.
        val list = if (processors.size <= 1) processors.toList() else processors.reversed()
        for (processor2 in list) {
            processor2.processPostDraw(canvas)
        }
    }

    /**
     * Link this drawable with the view, so the view load the drawable and we can listen to attach/detach events
     */
    fun bindToView(view: View) {
        val attachTracker = com.google.firebase.messaging.l()
        attachTracker.d = ViewAttachListener(attachTracker, 1)
        val listener = attachTracker.d as ViewAttachListener
        attachTracker.c = null
        // Detach from any previously tracked view
        val previousRef = attachTracker.b as WeakReference<*>?
        if (previousRef != null) {
            val previousView = previousRef.get() as View?
            if (previousView != null) {
                previousView.removeOnAttachStateChangeListener(listener)
            }
            previousRef.clear()
        }
        attachTracker.b = null
        attachTracker.a = false
        attachTracker.b = WeakReference(view)
        attachTracker.c = this
        // The listener is called by hand for a view that is already attached, because adding it
        // afterwards only reports later attach events.
        if (ViewCompat.isAttachedToWindow(view)) {
            listener.onViewAttachedToWindow(view)
        }
        view.addOnAttachStateChangeListener(listener)
    }
}
