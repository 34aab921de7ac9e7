/*
 * A layout over the detail screen that passes map gestures to the map view. While the detail
 * activity's map is not showing, a touch-down between the header and the current top of the
 * scrolled detail layout is intercepted. That gesture then goes to onTouchEvent, which forwards it
 * to the TMapFragment's map view.
 */
package com.sellara.runningdiary.ui.information

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

import com.sellara.runningdiary.ui.maps.TMapFragment

import app.detail.action.DetailActivityProvider
import app.detail.action.TopBarHeightProvider

class MapConstraintLayout(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs, 0) {
    /**
     * Both lazy values are resolved on first use, which is the first touch-down handled while the
     * map is not showing.
     */
    private val headerSize: Int by lazy { TopBarHeightProvider(this).invoke() }
    private val activity: DetailActivity by lazy { DetailActivityProvider(this).invoke() }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (activity.mapShowing) {
            return super.onInterceptTouchEvent(ev)
        }
        // Take over touches that land on the visible map area below the header
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val y = ev.y
            // Example: detailLayout.top 800 and scrollY 300 put the layout's top at y 500. With
            // header 100, a down at y 250 is intercepted, but one at y 600 or y 80 is not.
            // Comparisons are strict, so y 500 or 100 exactly stays with the children.
            if (activity.detailLayout.top - activity.scrollView.scrollY > y && y > headerSize) {
                return true
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Returning true consumes the event, so the MOVE and UP events of an intercepted gesture also
     * arrive here. The cast throws if mapFragment is not a TMapFragment.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        (activity.mapFragment as TMapFragment).mapView.onTouchEvent(event)
        return true
    }
}
