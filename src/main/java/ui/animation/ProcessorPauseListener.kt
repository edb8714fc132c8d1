/*
 * Pause and resume reach the processor through the factory's value, cast to
 * IconicsAnimationProcessor on each call, so a value of any other type fails with
 * ClassCastException. A null or empty pauseListeners makes both callbacks no-ops.
 */
package ui.animation

import android.animation.Animator
import com.mikepenz.iconics.animation.IconicsAnimationProcessor

/**
 * Forwards pause/resume events to the processor's pause listeners; any registered listener is
 * rejected with a ClassCastException.
 */
class ProcessorPauseListener (val factory: ListenerFactory) : Animator.AnimatorPauseListener {
    public override fun onAnimationPause(animation: Animator) {
        // ListenerFactory creates this listener only when kind is 0, passing itself, so value is
        // whatever that factory was constructed with.
        if (((factory.value as IconicsAnimationProcessor)).pauseListeners != null) {
            for (listener in ((factory.value as IconicsAnimationProcessor)).pauseListeners!!) {
                listener!!
                throw ClassCastException()
            }
        }
    }

    public override fun onAnimationResume(animation: Animator) {
        if (((factory.value as IconicsAnimationProcessor)).pauseListeners != null) {
            for (listener in ((factory.value as IconicsAnimationProcessor)).pauseListeners!!) {
                listener!!
                throw ClassCastException()
            }
        }
    }
}
