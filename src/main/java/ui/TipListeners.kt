package ui

import com.getkeepsafe.taptargetview.TapTargetView
import pl.lanveren.babynoise.MainActivity
import pl.lanveren.babynoise.R

/*
 * The listeners of the guide's four tips. Tapping a tip's target does what tapping that control
 * does; MainActivity's click handlers then move the guide on.
 */

class NoiseTipListener(private val activity: MainActivity) : TapTargetView.Listener() {
    override fun onTargetClick(view: TapTargetView) = activity.onClickPlayNoise(activity.findViewById(R.id.noisePinkButton))
}

class AddTimeTipListener(private val activity: MainActivity) : TapTargetView.Listener() {
    override fun onTargetClick(view: TapTargetView) = activity.onClickAddTime(activity.plusTimeButton)
}

class StopTipListener(private val activity: MainActivity) : TapTargetView.Listener() {
    override fun onTargetClick(view: TapTargetView) = activity.onClickStop(activity.findViewById(R.id.stopButton))
}

class FadeOutTipListener(private val activity: MainActivity) : TapTargetView.Listener() {
    override fun onTargetClick(view: TapTargetView) = activity.onClickStop(activity.findViewById(R.id.stopButton))
}
