/*
 * Pie label formatter that hides labels for slice values below 10 and shows the rest as "<label>
 * m". When the label equals distanceMarker it adds a ≥ prefix, so with marker 500 and value 12 the
 * result is "≥500 m".
 */
package app.detail.action

import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter

class DistanceLabelFormatter constructor(private val distanceMarker: Int) : ValueFormatter() {

  override fun getPieLabel(value: Float, pieEntry: PieEntry): String {
    return when {
      value < 10 -> ""
      else -> {
        (if (pieEntry.label.equals(distanceMarker.toString())) "\u2265" else "") +
            pieEntry.label + " m"
      }
    }
  }
}
