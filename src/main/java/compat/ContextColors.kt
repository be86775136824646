package compat

import android.content.Context
import androidx.core.content.ContextCompat

/** Colours of a context's theme, through androidx.core's ContextCompat. */
object ContextColors {
    fun getColor(context: Context, id: Int) = ContextCompat.getColor(context, id)
}
