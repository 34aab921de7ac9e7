package app.detail.action

import com.github.mikephil.charting.data.PieEntry

/**
 * One slice of the pace pie: its pace, its share in percent and its entry. count is a plain
 * constructor parameter and is not kept.
 */
class PieEntryHolder(
  val pace: Int, count: Int, val proportion: Float, val entry: PieEntry
)
