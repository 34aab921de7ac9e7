/*
 * Shows a running dashboard with a large distance readout and three metric slots, each made of
 * value, name and unit text views inside a tappable container. The metric key each slot shows is
 * read from AppPrefs. viewsFor maps a key to the slot showing it, and labelFor gives the key's
 * placeholder, name and unit. Construction inflates the layout, sets up the click listeners and
 * the pulse animator, and fills every slot with its placeholder. bindSummary later writes live
 * values through setValue.
 */
package com.sellara.runningdiary.ui.views

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.CommonUtils
import app.model.data.LocationSample
import app.settings.listeners.AppPrefs
import app.ui.widgets.DashboardPopupClickListener
import com.sellara.runningdiary.R

class DashboardView(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet, 0) {
    val mainText: TextView
    val l1Text: TextView
    val l1NameText: TextView
    val l1UnitText: TextView
    val l1Container: LinearLayout
    val l2Text: TextView
    val l2NameText: TextView
    val l2UnitText: TextView
    val l2Container: LinearLayout
    val r1Text: TextView
    val r1NameText: TextView
    val r1UnitText: TextView
    val r1Container: LinearLayout
    /**
     * Fades the main text from opaque to transparent and back each second, repeating forever. It
     * is only set up here, so callers must start and stop it.
     */
    var pulseAnimator: ObjectAnimator

    /**
     * Last sample passed to bindSummary; null until the first bind.
     */
    @JvmField
    var summary: LocationSample? = null

    init {
        val layout: ConstraintLayout = View.inflate(context, R.layout.view_dashboard, this) as ConstraintLayout
        mainText = rootView.findViewById(R.id.txt_main)
        l1Text = rootView.findViewById(R.id.txtL1)
        l1NameText = rootView.findViewById(R.id.txtL1Name)
        l1UnitText = rootView.findViewById(R.id.txtL1Unit)
        l1Container = rootView.findViewById(R.id.container_l1)
        l2Text = rootView.findViewById(R.id.txtL2)
        l2NameText = rootView.findViewById(R.id.txtL2Name)
        l2UnitText = rootView.findViewById(R.id.txtL2Unit)
        l2Container = rootView.findViewById(R.id.containerL2)
        r1Text = rootView.findViewById(R.id.txtR1)
        r1NameText = rootView.findViewById(R.id.txtR1Name)
        r1UnitText = rootView.findViewById(R.id.txtR1Unit)
        r1Container = rootView.findViewById(R.id.containerR1)

        // Handle setting click listeners
        setClickListener(l1Container, l2Container, r1Container)

        // Blinking animation for the main text
        pulseAnimator = ObjectAnimator.ofFloat(mainText, "alpha", 1f, 0f)
        pulseAnimator!!.repeatCount = ValueAnimator.INFINITE
        pulseAnimator!!.duration = 1000
        pulseAnimator!!.repeatMode = ValueAnimator.REVERSE
        
        // Initialize metrics from prefs
        viewsFor(AppPrefs.leftTopStat)?.let {
            // Each slot takes its metric key from prefs and shows that key's placeholder, name and
            // unit until bindSummary supplies real values.
            labelFor(AppPrefs.leftTopStat).also { label ->
                it.text.text = label.value
                it.unitName.text = label.unitName
                it.unit.text = label.unit
            }
        }
        viewsFor(AppPrefs.leftBottomStat)?.let {
            labelFor(AppPrefs.leftBottomStat).also { label ->
                it.text.text = label.value
                it.unitName.text = label.unitName
                it.unit.text = label.unit
            }
        }
        viewsFor(AppPrefs.rightTopStat)?.let {
            labelFor(AppPrefs.rightTopStat).also { label ->
                it.text.text = label.value
                it.unitName.text = label.unitName
                it.unit.text = label.unit
            }
        }
    }

    /**
     * Compares the key with the current AppPrefs slot values. If two slots hold the same key, the
     * first match in leftTop, leftBottom, rightTop order wins. A key that no slot shows gives
     * null.
     */
    fun viewsFor(key: String): MetricViews? {
        return when (key) {
            AppPrefs.leftTopStat -> MetricViews(l1Text, l1NameText, l1UnitText)
            AppPrefs.leftBottomStat -> MetricViews(l2Text, l2NameText, l2UnitText)
            AppPrefs.rightTopStat -> MetricViews(r1Text, r1NameText, r1UnitText)
            else -> null
        }
    }

    /**
     * Any id not listed here yields "calorie".
     */
    fun keyForId(id: Int): String {
        return when (id) {
            R.id.timeTaken -> "timeTaken"
            R.id.avgSpeed -> "avgSpeed"
            R.id.rtSpeed -> "rtSpeed"
            R.id.avgPace -> "avgPace"
            R.id.stepCount -> "stepCount"
            else -> "calorie"
        }
    }

    /**
     * Unknown keys get the calorie label, the same fallback keyForId uses. Time taken and step
     * count have a null unit.
     */
    fun labelFor(key: String): MetricLabel {
        return when (key) {
            "timeTaken" -> MetricLabel("00:00", context.getString(R.string.time_taken), null)
            "avgSpeed" -> MetricLabel("0.00", context.getString(R.string.avg_speed), "km/h")
            "rtSpeed" -> MetricLabel("0.00", context.getString(R.string.rt_speed), "km/h")
            "calorie" -> MetricLabel("0.00", context.getString(R.string.calorie), "Kcal")
            "avgPace" -> MetricLabel("0'00\"", context.getString(R.string.average_pace), "m's\"/km")
            "stepCount" -> MetricLabel("000", context.getString(R.string.steps), null)
            else -> MetricLabel("0.00", context.getString(R.string.calorie), "Kcal")
        }
    }

    fun bindSummary(sample: LocationSample) {
        summary = sample
        // Distance is divided by 1000 and shown with two decimals, e.g. 5234 becomes "5.23".
        mainText.text = sample.distance.div(1000f).let { String.format("%.2f", it) }
        // Calories are divided by 1000, and the number of decimals shrinks as the value grows:
        // 152000 gives "152", 12345 gives "12.3" and 850 gives "0.85".
        sample.calories.div(1000f).let {
            setValue("calorie",
                String.format(
                    when {
                        it >= 100f -> "%.0f"
                        it >= 10f -> "%.1f"
                        else -> "%.2f"
                    }, it
                )
            )
        }
        setValue("avgPace", CommonUtils.formatPace(sample.paceSeconds))
        setValue("avgSpeed", CommonUtils.formatDecimal(sample.speedKmh))
        // Live speed is scaled by 3.6 to suit the km/h unit that labelFor gives rtSpeed.
        setValue("rtSpeed", CommonUtils.formatDecimal(sample.location.speed * 3.6f))
        setValue("stepCount", CommonUtils.formatZeroPadded(3, sample.stepCount))
    }

    /**
     * Writes only the value text view. If no slot is set to this key, the value is silently
     * dropped.
     */
    fun setValue(key: String, text: String) {
        viewsFor(key)?.text?.text = text
    }

    /**
     * Checks the lockDashboard preference for each view. When it is true, the container loses its
     * background and gets no listener. Otherwise a tap goes to a DashboardPopupClickListener given
     * this dashboard and that container.
     */
    fun setClickListener(vararg views: View) {
        views.forEach {
            if (AppPrefs.preferences.getBoolean("lockDashboard", false)) {
                it.background = null
            } else {
                it.setOnClickListener(
                    DashboardPopupClickListener(
                        this@DashboardView,
                        it
                    )
                )
            }
        }
    }


    /**
     * The value, metric name and unit text views of one slot.
     */
    class MetricViews(@JvmField val text: TextView, @JvmField val unitName: TextView, @JvmField val unit: TextView)

    class MetricLabel(@JvmField val value: String, @JvmField val unitName: String, @JvmField val unit: String?)

}
