/*
 * Click listener that flips a shared boolean and applies it to the first data set of the steps
 * chart, turning circles, circle holes and value labels on or off together.
 */
package app.detail.action

import android.view.View
import com.sellara.runningdiary.ui.information.DetailActivity
import com.github.mikephil.charting.data.LineDataSet
import kotlin.jvm.internal.Ref

class StepToggleListener constructor(
  private val stepFlag: Ref.BooleanRef,
  private val activity: DetailActivity
) : View.OnClickListener {

  override fun onClick(view: View) {
    // stepFlag is a Ref, so the toggled value persists between clicks and is seen by every holder
    // of that Ref.
    stepFlag.element = !stepFlag.element
    (activity.stepsChartCard.chart.data.dataSets[0] as LineDataSet).setDrawCircles(
      stepFlag.element
    );
    (activity.stepsChartCard.chart.data.dataSets[0] as LineDataSet)
      .setDrawCircleHole(stepFlag.element)
    (activity.stepsChartCard.chart.data.dataSets[0] as LineDataSet).setDrawValues(
      stepFlag.element
    )
    // Forces a redraw so the new drawing flags show at once.
    activity.stepsChartCard.chart.invalidate()

  }
}
