/*
 * One Typeface is cached for the whole process after the first load and shared by every call. Each
 * styling method only sets that typeface, and a null view is skipped.
 */
package ui

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.selrivio.threemenmorris.R

/**
 * Applies the game font (res/font/game_font) to text views, buttons and edit texts. The callers
 * use several names for the same styling; all of them go through applyFont.
 */
object TextStyler {

    private var typeface: Typeface? = null

    /** Loaded once; the default typeface when the font cannot be read. */
    fun typeface(context: Context): Typeface =
        typeface ?: (ResourcesCompat.getFont(context, R.font.game_font) ?: Typeface.DEFAULT).also { typeface = it }

    fun getTypeface(context: Context): Typeface = typeface(context)

    fun applyFont(view: TextView?, context: Context) {
        view?.typeface = typeface(context)
    }

    /**
     * These aliases all share one body, so they cannot style differently; changing applyFont
     * changes every one of them.
     */
    fun apply(view: TextView?, context: Context) = applyFont(view, context)
    fun applyStyle(view: TextView?, context: Context) = applyFont(view, context)
    fun applyTextStyle(view: TextView?, context: Context) = applyFont(view, context)
    fun applyButtonStyle(view: TextView?, context: Context) = applyFont(view, context)
    fun click(view: TextView?, context: Context) = applyFont(view, context)
    fun styleText(view: TextView?, context: Context) = applyFont(view, context)
    fun styleEditText(view: TextView?, context: Context) = applyFont(view, context)
    fun styleResultText(view: TextView?, context: Context) = applyFont(view, context)
    fun styleButton(view: TextView?, context: Context) = applyFont(view, context)
}
