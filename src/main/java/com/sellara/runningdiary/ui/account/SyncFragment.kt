package com.sellara.runningdiary.ui.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.account.callbacks.DoneClickListener
import app.diary.list.RecordViewHolder
import app.model.data.ElapsedSample
import app.model.data.GoalProgress
import app.model.data.Offset2
import app.model.data.Point2
import app.model.data.RecordRange
import app.model.data.RecordSpan
import app.model.data.StatsHeader
import app.util.registerSubscriber
import app.util.unregisterSubscriber
import com.sellara.runningdiary.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SyncFragment : Fragment() {
    private var fragmentType = DEFAULT_PARAM
    private lateinit var syncText: TextView
    lateinit var txtDone: TextView
    private lateinit var holder: RecordViewHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Without arguments or a "param1" entry, fragmentType stays DEFAULT_PARAM (0).
            fragmentType = it.getInt("param1", fragmentType)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sync, container, false)
    }

    override fun onDestroy() {
        unregisterSubscriber(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: Offset2) {
        // A zero y selects the plain total message; any other value also shows y beside x.
        if (e.y == 0) {
            syncText.text = getString(R.string.ecords_in_total, e.x)
        } else {
            syncText.text = getString(R.string.ecords_in_total_err, e.x, e.y)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        syncText = view.findViewById(R.id.sync_text)
        holder = RecordViewHolder(view.findViewById(R.id.include), false)
        txtDone = view.findViewById(R.id.txtDone)
        txtDone.setOnClickListener(DoneClickListener(this))
        // Registered only after every lateinit view is assigned, because each handler writes to
        // these views and an earlier event would throw UninitializedPropertyAccessException.
        registerSubscriber(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: RecordRange) {
        holder.bind(e.record, true)
        // Shows the syncing label followed by startIndex/endIndex, for example "3/10".
        syncText.text = "${getString(R.string.syncing)} ${e.startIndex}/${e.endIndex}"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: RecordSpan) {
        holder.bind(e.record, true)
        syncText.text = "${getString(R.string.syncing)} ${e.startIndex}/${e.endIndex}"
    }

    /**
     * MAIN_ORDERED always queues delivery on the main thread, even when posted from it, so these
     * updates run after the current main-thread work rather than inside the post call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: Point2) {
        syncText.text = "${getString(R.string.syncing)} ${e.first}/${e.second}"
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: ElapsedSample) {
        syncText.text = getString(R.string.data_downloads_completed, e.seconds)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: StatsHeader) {
        syncText.text = getString(R.string.retry_later)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: GoalProgress) {
        // The Done button is enabled, and its label set to OK, only when a GoalProgress event
        // arrives.
        txtDone.run {
            isEnabled = true
            setText(android.R.string.ok)
        }
    }

    companion object {
        const val DEFAULT_PARAM = 0
    }
}
