/*
 * Extension functions that pass the receiver view to AppUtils with the other arguments unchanged,
 * so a caller can write view.fadeOut(...) directly.
 */
package anim

import android.animation.Animator
import android.view.View
import app.session.AppUtils

/** View forms of AppUtils.animateScale and AppUtils.fadeOut. */
fun View.animateScale(
    toScaleYStart: Int,
    toScaleYEnd: Int,
    toScaleXStart: Int,
    toScaleXEnd: Int,
    time: Int,
    listener: Animator.AnimatorListener?
) = AppUtils.animateScale(this, toScaleYStart, toScaleYEnd, toScaleXStart, toScaleXEnd, time, listener)

/**
 * The listener may be null when the caller needs no end callback.
 */
fun View.fadeOut(time: Int, listener: Animator.AnimatorListener?) = AppUtils.fadeOut(this, time, listener)
