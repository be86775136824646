package ui

import android.app.Activity
import android.view.View

/**
 * The noise buttons of the given ids; at most one shows selected, the one that plays.
 */
class NoiseButtons(activity: Activity, vararg ids: Int) {
    val buttons: List<View> = ids.map { activity.findViewById(it) }

    fun select(view: View) = buttons.forEach { it.isSelected = it == view }

    fun unselectAll() = buttons.forEach { it.isSelected = false }
}
