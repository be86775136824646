/*
 * Wraps a WindowInsetsCompat and reads or replaces its system window insets through the deprecated
 * accessors; each replacement yields a new snapshot and leaves this one as it was.
 */
package viewcompat

import androidx.core.view.WindowInsetsCompat

/** Window insets, handed on to androidx.core's WindowInsetsCompat. */
@Suppress("DEPRECATION")
class InsetsSnapshot(val insets: WindowInsetsCompat) {
    fun systemLeft(): Int = insets.systemWindowInsetLeft

    fun systemTop(): Int = insets.systemWindowInsetTop

    fun systemRight(): Int = insets.systemWindowInsetRight

    fun systemBottom(): Int = insets.systemWindowInsetBottom

    fun withSystemInsets(left: Int, top: Int, right: Int, bottom: Int) =
        InsetsSnapshot(insets.replaceSystemWindowInsets(left, top, right, bottom))
}
