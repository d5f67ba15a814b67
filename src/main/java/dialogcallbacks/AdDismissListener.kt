/*
 * The listener gets no data about how the view was dismissed.
 */
package dialogcallbacks

/** Told when the "no network" ad view is dismissed. */
interface AdDismissListener {
    fun onDismiss()
}
