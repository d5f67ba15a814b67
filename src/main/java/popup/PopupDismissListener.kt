/*
 * No argument says how the popup was dismissed, only that it was.
 */
package popup

/** Told when an ad popup shown by AdManager.showPopupWithDismiss is dismissed. */
interface PopupDismissListener {
    fun onDismiss()
}
