package compat

import android.content.Context
import androidx.core.content.ContextCompat

/** Reads colour resources through androidx.core's ContextCompat. */
object ContextColors {
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
}
