/*
 * Shows the progress of a record sync in a fragment driven by EventBus events. The layout is
 * inflated, its views are bound in onViewCreated, and the fragment then subscribes until
 * onDestroy. Upload and download events rewrite the status text, and per-record events also rebind
 * a record preview. A DownloadDoneEvent enables the Done button.
 */
package com.sellara.runningdiary.ui.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.account.callbacks.DoneClickListener
import app.diary.list.RecordViewHolder
import app.model.data.RecordsDownloadedEvent
import app.model.data.DownloadDoneEvent
import app.model.data.RecordsUploadedEvent
import app.model.data.DownloadPageEvent
import app.model.data.RecordUploadingEvent
import app.model.data.RecordDownloadedEvent
import app.model.data.DownloadErrorEvent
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
            // Keeps DEFAULT_PARAM when there are no arguments or no "param1" key.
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
        // Unregistering here, before the superclass teardown, stops handlers from running once the
        // fragment is destroyed.
        unregisterSubscriber(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: RecordsUploadedEvent) {
        // No failures select the plain total message; otherwise the failures show beside the total.
        if (e.failed == 0) {
            syncText.text = getString(R.string.ecords_in_total, e.total)
        } else {
            syncText.text = getString(R.string.ecords_in_total_err, e.total, e.failed)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        syncText = view.findViewById(R.id.sync_text)
        // The included row is wrapped once and reused, and each per-record event rebinds it in
        // place.
        holder = RecordViewHolder(view.findViewById(R.id.include), false)
        txtDone = view.findViewById(R.id.txtDone)
        txtDone.setOnClickListener(DoneClickListener(this))
        // Registering last matters: an event delivered earlier would read syncText, holder or
        // txtDone before they are assigned and throw UninitializedPropertyAccessException.
        registerSubscriber(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: RecordUploadingEvent) {
        holder.bind(e.record, true)
        // Shows the syncing label followed by index/total, for example "3/10".
        syncText.text = "${getString(R.string.syncing)} ${e.index}/${e.total}"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(e: RecordDownloadedEvent) {
        holder.bind(e.record, true)
        // The counter compares records received so far with downloadCount, e.g. 7 of 40 reads
        // "7/40".
        syncText.text = "${getString(R.string.syncing)} ${e.received}/${e.downloadCount}"
    }

    /**
     * MAIN_ORDERED always queues delivery on the main thread, even when the event is posted there,
     * unlike the MAIN handlers above, which may run inline.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: DownloadPageEvent) {
        // Here the counter compares the page size with downloadCount, so a 50-record page of 200
        // reads "50/200".
        syncText.text = "${getString(R.string.syncing)} ${e.size}/${e.downloadCount}"
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: RecordsDownloadedEvent) {
        // The total is formatted into the completion message.
        syncText.text = getString(R.string.data_downloads_completed, e.total)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: DownloadErrorEvent) {
        // An error replaces any progress text with a retry message and leaves the Done button
        // untouched.
        syncText.text = getString(R.string.retry_later)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: DownloadDoneEvent) {
        // The Done button is enabled, and its label set to OK, only when a DownloadDoneEvent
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
