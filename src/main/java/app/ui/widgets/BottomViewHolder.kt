/*
 * Shows the footer row of a list in one of several states by making a chosen set of its five child
 * views visible and hiding the rest. bind maps the state's ordinal to a view set and text, with a
 * string resource as fallback when the state has no text. A click on the retry button calls the
 * callback given to the constructor.
 */
package app.ui.widgets

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.Bottom

class BottomViewHolder(itemView: View, onRetryClick: () -> Unit) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener {
    private val onRetryClick: () -> Unit
    private val titleText: TextView
    private val btnRetry: TextView
    private val imageView: ImageView
    private val progressBar: ProgressBar
    private val centerText: TextView
    /**
     * Holds all views that setVisibleViews controls, so a view left out of this list keeps
     * whatever visibility it had.
     */
    private val views: ArrayList<View>

    init {
        this.onRetryClick = onRetryClick
        val txtLeftTop: TextView = itemView.findViewById(R.id.txt_left_top)
        titleText = txtLeftTop
        val btnRetry: TextView = itemView.findViewById(R.id.btn_retry)
        this.btnRetry = btnRetry
        // The holder itself is the click listener, but only the retry button is registered.
        btnRetry.setOnClickListener(this)
        val img: ImageView = itemView.findViewById(R.id.img)
        imageView = img
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        this.progressBar = progressBar
        val txtCenter: TextView = itemView.findViewById(R.id.txt_center)
        centerText = txtCenter
        views = arrayListOf(txtLeftTop, btnRetry, img, progressBar, txtCenter)
    }

    fun bind(state: Bottom) {
        // States are matched by their declaration order in Bottom.State
        when (state.state.ordinal) {
            // Ordinal 0 shows only the progress bar.
            0 -> {
                state.text
                setVisibleViews(progressBar)
            }

            // Ordinal 1 shows the title, retry button and image, with a fallback error text when
            // text is null.
            1 -> {
                val text = state.text
                setVisibleViews(titleText, btnRetry, imageView)
                if (text != null) {
                    titleText.setText(text!!)
                } else {
                    titleText.setText(R.string.something_wrong)
                }
            }

            // Ordinal 2 shows only the center text, falling back to R.string.nothing.
            2 -> {
                val message = state.text
                setVisibleViews(centerText)
                if (message != null) {
                    centerText.setText(message!!)
                } else {
                    centerText.setText(R.string.nothing)
                }
            }

            // Ordinal 3 also uses the center text, but its fallback is R.string.ready.
            3 -> {
                val message = state.text
                setVisibleViews(centerText)
                if (message != null) {
                    centerText.setText(message!!)
                } else {
                    centerText.setText(R.string.ready)
                }
            }

            else -> {}
        }
    }

    /**
     * Each managed view is set to VISIBLE when it is among the arguments and to GONE otherwise.
     * For example, setVisibleViews(centerText) hides the other four. Null arguments and views
     * outside the list change nothing.
     */
    fun setVisibleViews(vararg views: View?) {
        for (v in this.views) {
            if (views.contains(v)) {
                v.visibility = View.VISIBLE
            } else {
                v.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View) {
        onRetryClick.invoke()
    }
}
