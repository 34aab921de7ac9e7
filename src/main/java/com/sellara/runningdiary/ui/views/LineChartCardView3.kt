/*
 * A chart card with three value/description pairs (left, middle and right), inflated from
 * view_line_chart_3 on ChartCardView. The three values are tinted with the inherited mainColor.
 * Only the title has a setter here, so callers set the text views directly.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.StringRes
import app.ui.widgets.ChartCardView
import com.sellara.runningdiary.R

class LineChartCardView3(context: Context, attrs: AttributeSet?) : ChartCardView(context, attrs, 0) {
    lateinit var txtMiddle : TextView
    lateinit var txtMiddleDesc : TextView
    lateinit var txtLeft : TextView
    lateinit var txtLeftDesc : TextView
    lateinit var txtRight : TextView
    lateinit var txtRightDesc : TextView

    /**
     * Views are looked up after inflate and bindViews, so each lateinit field is set before the
     * constructor returns.
     */
    init {
        inflate(context, R.layout.view_line_chart_3, this)
        super.bindViews()
        txtMiddle = rootView.findViewById(R.id.txtMiddle)
        txtMiddle.setTextColor(mainColor)
        txtMiddleDesc = rootView.findViewById(R.id.txtMiddleDesc)

        txtLeft = rootView.findViewById(R.id.txtLeft)
        txtLeft.setTextColor(mainColor)
        txtLeftDesc = rootView.findViewById(R.id.txtLeftDesc)

        txtRight = rootView.findViewById(R.id.txtRight)
        txtRight.setTextColor(mainColor)
        txtRightDesc = rootView.findViewById(R.id.txtRightDesc)
    }

    fun setTitle(@StringRes textRes: Int) {
        txtTitle.setText(textRes)
    }
}
