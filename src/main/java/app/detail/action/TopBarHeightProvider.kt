/*
 * Function object that returns the top bar height for the layout's context.
 */
package app.detail.action

import app.util.CommonUtils
import com.sellara.runningdiary.ui.information.MapConstraintLayout

class TopBarHeightProvider constructor(private val layout: MapConstraintLayout) : () -> Int {

    override fun invoke(): Int = CommonUtils.getTopBarHeight(layout.context)

}
