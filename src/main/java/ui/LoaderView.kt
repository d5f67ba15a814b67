/*
 * Two wrappers let the lobby start and stop the ripple without using RippleBackground's own method
 * names.
 */
package ui

import android.content.Context
import android.util.AttributeSet
import com.skyfishjy.library.RippleBackground

/**
 * The Bluetooth lobby's waiting animation: ripples while a room is hosted or joined. Layout only:
 * RippleBackground needs the XML attributes.
 */
class LoaderView(context: Context, attrs: AttributeSet) : RippleBackground(context, attrs) {

    fun startLoading() = startRippleAnimation()

    fun stopLoading() = stopRippleAnimation()
}
