/*
 * A chart card with one large value and an optional description under it. It is inflated from
 * view_line_chart_1 on top of ChartCardView, which supplies bindViews, mainColor and txtTitle.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import app.ui.widgets.ChartCardView
import com.sellara.runningdiary.R

open class LineChartCardView1(context: Context, attrs: AttributeSet?) : ChartCardView(context, attrs, 0) {
    lateinit var txtMiddle : TextView
    lateinit var txtMiddleDesc : TextView

    init {
        inflate(context, R.layout.view_line_chart_1, this)
        super.bindViews()
        txtMiddle = rootView.findViewById(R.id.txtMiddle)
        txtMiddle.setTextColor(mainColor)
        txtMiddleDesc = rootView.findViewById(R.id.txtMiddleDesc)
    }

    fun showMiddleText(text : String, @StringRes descTextRes : Int) {
        val desc = resources.getString(descTextRes)
        txtMiddle.text = text
        // A blank or whitespace-only description hides the description view entirely, so the value
        // stands alone instead of leaving an empty gap.
        if (desc.isNullOrBlank()) {
            txtMiddleDesc.visibility = View.GONE
        } else {
            txtMiddleDesc.visibility = View.VISIBLE
            txtMiddleDesc.text = desc
        }
    }

    fun setTitle(@StringRes textRes: Int) {
        txtTitle.setText(textRes)
    }
}
