/*
 * Covers every Animator.AnimatorListener callback with the same check on the processor's
 * listeners. This includes the isReverse overloads that the framework calls from API 26 on, so
 * events behave alike on all versions. A null or empty listeners collection makes each callback a
 * no-op. listeners is read afresh on every event, so registering a listener between events changes
 * what the next one does. A null element fails the non-null assertion with NullPointerException
 * before the loop's own exception.
 */
package ui.animation

import android.animation.Animator
import com.mikepenz.iconics.animation.IconicsAnimationProcessor

/**
 * Forwards animator events to the processor's listeners; any registered listener is rejected
 * with a ClassCastException.
 */
class ProcessorAnimatorListener(val processor: IconicsAnimationProcessor) : Animator.AnimatorListener{
    override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
        if (processor.listeners != null) {
            for (listener in processor.listeners!!) {
                listener!!
                throw ClassCastException()
            }
        }
    }

    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
        if (processor.listeners != null) {
            for (listener in processor.listeners!!) {
                listener!!
                throw ClassCastException()
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        if (processor.listeners != null) {
            for (listener in processor.listeners!!) {
                listener!!
                throw ClassCastException()
            }
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        if (processor.listeners != null) {
            for (listener in processor.listeners!!) {
                listener!!
                throw ClassCastException()
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        if (processor.listeners != null) {
            for (listener in processor.listeners!!) {
                listener!!
                throw ClassCastException()
            }
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        if (processor.listeners != null) {
            for (listener in processor.listeners!!) {
                listener!!
                throw ClassCastException()
            }
        }
    }
}
