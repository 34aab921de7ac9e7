package app.detail.action

import com.github.mikephil.charting.data.PieEntry

/**
 * tag is a plain constructor parameter and is not kept.
 */
class PieEntryHolder(
  val index: Int, tag: Int, val value: Float, val entry: PieEntry
)
