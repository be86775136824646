package viewcompat

import android.view.View
import androidx.core.view.ViewCompat

/** Window insets of views, through androidx.core's ViewCompat. */
object ViewSupport {
    /** Lets the view apply the insets itself and returns what it leaves. */
    fun applyInsets(view: View, insets: InsetsSnapshot) = InsetsSnapshot(ViewCompat.onApplyWindowInsets(view, insets.insets))

    object RootInsets {
        /** The insets that the view's window got, or null while it is not attached. */
        fun getRootInsets(view: View): InsetsSnapshot? = ViewCompat.getRootWindowInsets(view)?.let(::InsetsSnapshot)
    }
}
