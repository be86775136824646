package viewcompat

import android.view.View
import androidx.core.view.ViewCompat

/** Insets calls on views, handed on to androidx.core's ViewCompat. */
object ViewSupport {
    fun applyInsets(view: View, insets: InsetsSnapshot) = InsetsSnapshot(ViewCompat.onApplyWindowInsets(view, insets.insets))

    object RootInsets {
        fun getRootInsets(view: View): InsetsSnapshot? = ViewCompat.getRootWindowInsets(view)?.let(::InsetsSnapshot)
    }
}
