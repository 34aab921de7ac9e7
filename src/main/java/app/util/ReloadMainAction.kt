package app.util

import com.sellara.runningdiary.MainActivity

/** Loads the main list's next page: the footer's retry and the scroll to the end. */
class ReloadMainAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.updateLoadingState()
    }
}
