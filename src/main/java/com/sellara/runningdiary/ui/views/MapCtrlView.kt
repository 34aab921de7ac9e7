/*
 * A map control bar with three clickable icons and a distance label. It subscribes to the event
 * bus only while its aggregated visibility is true. While subscribed, it updates the distance from
 * each LocationSample and resets both map icons to normalColor on each FreeMapModeEvent. Both
 * colors are resolved from the theme once, at construction. The rect and circle icons get
 * listeners built with this view, and the back icon gets a shared instance.
 */
package com.sellara.runningdiary.ui.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.CommonUtils
import app.model.data.LocationSample
import app.model.data.FreeMapModeEvent
import app.util.logInfo
import app.util.registerSubscriber
import app.ui.widgets.FitRouteClickListener
import app.ui.widgets.CloseMapClickListener
import app.ui.widgets.TogglePoisClickListener
import app.util.unregisterSubscriber
import com.sellara.runningdiary.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MapCtrlView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {
    private val backImage : ImageView
    @JvmField
    val rectImage : ImageView
    @JvmField
    val circleImage : ImageView
    private val distanceText : TextView

    /**
     * One TypedValue is reused for both lookups. Each resolveAttribute overwrites it, so its
     * resourceId is read right after each call.
     */
    private var typedValue = TypedValue()
    @JvmField
    var normalColor : Int
    @JvmField
    var primaryColor : Int

    var visible = false

    init {
        inflate(context, R.layout.view_map_ctrl, this)

        context.theme.resolveAttribute(android.R.attr.colorControlNormal, typedValue, true)
        normalColor = resources.getColor(typedValue.resourceId)
        context.theme.resolveAttribute(android.R.attr.colorPrimary, typedValue, true)
        primaryColor = resources.getColor(typedValue.resourceId)

        distanceText = rootView.findViewById(R.id.txtDistance)

        backImage = rootView.findViewById(R.id.img_back)
        rectImage = rootView.findViewById(R.id.img_rect)
        circleImage = rootView.findViewById(R.id.img_circle)
        val txtTimeTaken : TextView = rootView.findViewById(R.id.txt_time_taken)

        backImage.setOnClickListener(CloseMapClickListener.instance)
        rectImage.setOnClickListener(FitRouteClickListener(this))
        circleImage.setOnClickListener(TogglePoisClickListener(this))
    }

    // region 事件订阅
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // visible mirrors the aggregated visibility, so onEvent can skip updates while the view is
        // off screen but still attached.
        visible = isVisible
        when(isVisible) {
            true -> {
                registerSubscriber(this)
                Log.i("RunningDiaryLog", "MapCtrlView register")
            }
            false -> {
                unregisterSubscriber(this)
                Log.i("RunningDiaryLog", "MapCtrlView unregister")
            }
        }
    }

    /**
     * MAIN_ORDERED delivers on the main thread through a queue, so the poster never runs this
     * handler inline and the label can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event : LocationSample) {
        if(isAttachedToWindow) {
            if(visible) {
                setDistance(event.distance)
            } else {
                logInfo("MapCtrlView 不在屏幕上")
            }
        }
    }

    /**
     * Any FreeMapModeEvent resets both map buttons to the normal tint.
     */
    @Subscribe
    fun onEvent(event : FreeMapModeEvent) {
        if(isAttachedToWindow) {
            rectImage.imageTintList = ColorStateList.valueOf(normalColor)
            circleImage.imageTintList = ColorStateList.valueOf(normalColor)
        }
    }

    /**
     * distance is in metres, so 5230 becomes formatNumber(5.23) followed by the km string.
     */
    fun setDistance(distance: Float) {
        distanceText.text = "${CommonUtils.formatNumber(distance / 1000)} ${resources.getString(R.string.km)}"
    }
    // endregion

    companion object {
        @JvmField
        val DEFAULT_STATE = 0
    }
}
