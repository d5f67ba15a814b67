/*
 * Plays a press animation on a view and delays a callback until that animation ends, using a
 * listener that detaches itself from the animation before calling back.
 */
package app.animation

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import callback.Callback
import com.selrivio.threemenmorris.R

object ButtonAnimator {

    // Plays the button animation and invokes the callback once it has finished.
    fun playThenRun(button: View, context: Context, callback: Callback?) {
        // Each call loads a new animation object, so each press gets its own listener.
        val animation = AnimationUtils.loadAnimation(context, R.anim.button_press)

        animation.setAnimationListener(
            AnimationEndListener(animation, callback)
        )

        button.startAnimation(animation)
    }

    class AnimationEndListener(
        private val animation: Animation,
        private val callback: Callback?
    ) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            // Removes this listener from the animation before the callback runs.
            this.animation.setAnimationListener(null)
            // With a null callback the animation just ends and nothing else runs.
            callback?.call()
        }
    }
}
