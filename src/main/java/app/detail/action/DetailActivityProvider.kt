/*
 * Function object that returns the layout's context cast to DetailActivity; the cast throws if the
 * context is anything else.
 */
package app.detail.action

import com.sellara.runningdiary.ui.information.DetailActivity
import com.sellara.runningdiary.ui.information.MapConstraintLayout

class DetailActivityProvider constructor(private val layout: MapConstraintLayout) : () -> DetailActivity {

    override fun invoke(): DetailActivity = layout.context as DetailActivity

}
