package viewcompat

import android.view.View

/** Takes the window insets that reach a view and returns what is left of them. */
interface WindowInsetsListener {
    fun onApplyWindowInsets(view: View, insets: InsetsSnapshot): InsetsSnapshot
}
