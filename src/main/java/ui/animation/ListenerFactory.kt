/*
 * A zero-argument function that returns a ProcessorPauseListener wrapping itself when kind is 0,
 * and the stored value for any other kind.
 */
package ui.animation

import kotlin.jvm.internal.Lambda

class ListenerFactory(val value: Any?, val kind: Int) : Lambda<Any?>(0), () -> Any? {
     override fun invoke(): Any? {
        when (kind) {
            0->{
                return ProcessorPauseListener(this)
            }

        }
        return value
    }

}
