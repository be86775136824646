/*
 * A plain stand-in, not the real code: the guide's tip (k1.e_2) and its target (k1.i), with the
 * members that MainActivity calls, handing on to TapTargetView (com.getkeepsafe.taptargetview).
 */
package k1

import android.app.Activity
import android.view.View
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView

/** A tip that shows. */
class e_2 private constructor(private val view: TapTargetView) {
    /** Dismisses the tip; tapped says whether its target was tapped. */
    fun b(tapped: Boolean) = view.dismiss(tapped)

    companion object {
        /** Shows the tip of target over activity. */
        fun g(activity: Activity, target: i, listener: TapTargetView.Listener): e_2 = e_2(
            TapTargetView.showFor(
                activity,
                TapTarget.forView(target.view, target.title, target.text)
                    .textColor(target.e).outerCircleColor(target.f).targetCircleColor(target.g)
                    .dimColor(target.h).outerCircleAlpha(target.i),
                listener,
            )
        )
    }
}

/**
 * A tip's target: the view, the texts, the colour resources of the text (e) and of the circles
 * (f outer, g target, h dim), and the outer circle's alpha (i).
 */
class i(val view: View, val title: String, val text: String) {
    var e = 0
    var f = 0
    var g = 0
    var h = 0
    var i = 0.96f
}
