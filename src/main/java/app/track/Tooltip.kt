/*
 * Shows a tooltip for an anchor view by inflating a layout into the activity's content
 * FrameLayout, where it starts INVISIBLE. The pending and dismissed flags gate every entry point.
 * show() sets pending, and the view's own click also calls show(). reposition() posts a show task.
 * hideDelayed() schedules a dismiss task only while neither flag is set and the view is attached.
 */
package app.track

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sellara.runningdiary.R

/**
 * 操作提示弹窗。
 * 为锚点视图显示文字提示，并可设置延迟隐藏。
 *
 * @param activity 所属 Activity
 * @param anchor 锚点视图
 * @param textRes 提示文字资源 id，-1 表示不显示文字
 * @param offset 偏移量
 * @property gravity 位置参数，默认 16
 */
class Tooltip @JvmOverloads constructor(
    @JvmField
    val activity: Activity,
    @JvmField
    val anchor: View,
    val textRes: Int,
    @JvmField
    val offset: Int,
    @JvmField
    var gravity: Int = 16
) {
    @JvmField
    val rootView: View
    @JvmField
    val contentView: FrameLayout
    val textView: TextView
    @JvmField
    val displayDelay: Long = 200
    @JvmField
    var pending: Boolean = false
    @JvmField
    var dismissed: Boolean = false

    init {
        // The cast throws if the content view is not a FrameLayout.
        contentView = activity.window.decorView
            .findViewById<View>(android.R.id.content) as FrameLayout
        rootView = LayoutInflater.from(activity)
            .inflate(R.layout.view_tooltip, contentView, false)
        textView = rootView.findViewById(R.id.text)

        // -1 clears the text instead of loading a resource.
        if (textRes == -1) {
            textView.text = null
        } else {
            textView.setText(textRes)
        }

        rootView.setOnClickListener { show() }
        rootView.visibility = View.INVISIBLE
        contentView.addView(rootView)
    }

    /**
     * 若尚未处于 [pending] 或 [dismissed] 状态，则标记 [pending]，
     * 并在视图已附加到窗口时投递 [PopupFadeOutTask]。
     */
    fun show() {
        if (dismissed || pending) {
            return
        }

        // Set before the attach check, so even a detached tooltip turns later show() and
        // hideDelayed() calls into no-ops.
        pending = true

        if (!rootView.isAttachedToWindow) {
            return
        }

        rootView.post(PopupFadeOutTask(this))
    }

    /**
     * 在提示视图上投递 [PopupShowTask]，并返回自身以便链式调用。
     */
    fun reposition() : Tooltip {
        rootView.post(PopupShowTask(this))
        return this
    }

    companion object {

        /**
         * 延迟隐藏提示弹窗。
         *
         * @param popup Tooltip 实例
         * @param delayMillis 延迟毫秒数，默认 2000
         */
        @JvmStatic
        @JvmOverloads
        fun hideDelayed(popup: Tooltip, delayMillis: Long = 2000) {
            // A tooltip already marked pending by show() gets no delayed dismiss from here.
            if (popup.dismissed || popup.pending || !popup.rootView.isAttachedToWindow) {
                return
            }
            popup.rootView.postDelayed(PopupDismissTask(popup), delayMillis)
        }
    }
}
