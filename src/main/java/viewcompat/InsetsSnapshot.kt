package viewcompat

import androidx.core.view.WindowInsetsCompat

/** A view's window insets, over androidx.core's WindowInsetsCompat. */
class InsetsSnapshot(@JvmField val insets: WindowInsetsCompat) {
    fun systemLeft() = insets.systemWindowInsetLeft

    fun systemTop() = insets.systemWindowInsetTop

    fun systemRight() = insets.systemWindowInsetRight

    fun systemBottom() = insets.systemWindowInsetBottom

    fun withSystemInsets(left: Int, top: Int, right: Int, bottom: Int) =
        InsetsSnapshot(insets.replaceSystemWindowInsets(left, top, right, bottom))
}
