/*
 * Shows a GPS status icon whose image and tint follow an integer state, and on request shows a
 * short tooltip naming that state. Assigning state cancels any existing timer before applying the
 * look for the new value. State 0 also starts a Timer that runs GpsUpdateTask on this view every
 * 500 ms. Leaving the window cancels and clears that timer.
 */
package com.sellara.runningdiary.ui.views

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.track.Tooltip
import app.settings.listeners.AppPrefs
import app.ui.widgets.GpsUpdateTask
import com.sellara.runningdiary.R
import java.util.Timer

class GpsView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {
    val layout : ConstraintLayout = inflate(context, R.layout.view_gps, this) as ConstraintLayout
    @JvmField
    val gpsIcon : ImageView = layout.findViewById<View>(R.id.image) as ImageView

    /**
     * Only state 0 creates a timer. Other states keep the cancelled one, so the field stays
     * non-null until the view is detached.
     */
    var refreshTimer : Timer? = null
    @JvmField
    var blinking = true

    // -1: ready, 0: connecting, 1: connected, 2: GPS setting off, 3: no permission
    var state : Int = -1
        set(value) {
            // Assigning the current state again returns here, so a running blink timer is not
            // restarted; after a detach (no timer) state 0 starts blinking again.
            if (value == field && refreshTimer != null) return
            // Cancelling first keeps at most one timer running for this view when the state
            // changes.
            refreshTimer?.cancel()
            field = value
            when (value) {
                0 -> {
                    gpsIcon.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.gps_connecting))

                    blinking = true
                    refreshTimer = Timer()
                    // The first run happens at once, then every 500 ms on the Timer's own
                    // background thread.
                    refreshTimer!!.schedule(GpsUpdateTask(this), 0, 500)
                }
                1 -> {
                    gpsIcon.setImageResource(R.drawable.ic_round_radio_button_checked_24)
                    // When runningBgMode is not 0 the tint is left as it was, so only the icon
                    // image changes.
                    if(AppPrefs.runningBgMode == 0)
                        gpsIcon.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.connected))
                }
                2, 3 -> {
                    gpsIcon.setImageResource(R.drawable.ic_round_settings_24)
                    gpsIcon.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.gps_connecting))
                }
            }
        }


    fun showStatus(activity : Activity) {
        if(!isAttachedToWindow) return

        // State 3, and any value outside -1..2, falls through to the no-permission text.
        val tooltip = Tooltip(activity, this,
            when(state) {
                0 -> R.string.gps_connecting
                1 -> R.string.gps_connected
                2 -> R.string.gps_setting_off
                -1 -> R.string.ready
                else -> R.string.gps_no_permission
            }, 1)
        tooltip.reposition()
        Tooltip.hideDelayed(tooltip)
    }

    override fun onDetachedFromWindow() {
        refreshTimer?.cancel()
        refreshTimer = null
        super.onDetachedFromWindow()
    }
}
