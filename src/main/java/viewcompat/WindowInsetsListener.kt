package viewcompat

import android.view.View

/** Handles the window insets dispatched to a view and returns what is left. */
interface WindowInsetsListener {
    fun onApplyWindowInsets(view: View, insets: InsetsSnapshot): InsetsSnapshot
}
