/*
 * Uploads run records stored locally without a user id to the server and binds each uploaded one
 * to the signed-in user. syncRecords is the single entry point: it checks the session (fetching
 * the user through UserSyncer when only a token exists), sends any record ids queued for deletion
 * in preferences, and requires a valid membership. It then pages through rows whose userId is
 * null, ten at a time, posting each record and then its binary track file when one exists.
 * Progress goes out through events and a notification that ends as a summary or is cancelled, and
 * the syncing flag stops a second call while one is running.
 */
package app.sync

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query as dbQuery
import app.util.CommonUtils
import app.util.logInfo
import app.util.postEvent
import app.remote.api.ApiClient
import app.local.dao.RecordDaoImpl
import app.model.data.RecordsUploadedEvent
import app.model.data.RecordEvent
import app.model.data.RecordUploadingEvent
import app.settings.listeners.AppPrefs
import com.sellara.runningdiary.App
import com.sellara.runningdiary.R
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.entity.Record
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object RecordSyncer {
    @JvmField
    val recordApi = ApiClient.recordApi
    @JvmField
    val recordDao = AppDatabase.instance.recordDao()
    @JvmField
    val session = UserSession
    /**
     * Re-entry guard: set just before the work starts and cleared in the finally block, so a call
     * made while a sync is in progress returns false at once.
     */
    var syncing = false

    /** True while DownloadRecordsTask pages records down. */
    @JvmField
    var downloading = false

    fun syncRecords(): Boolean {
        if (syncing) {
            return false
        }
        // getAuthHeader dereferences the token with !!, so every request below depends on this
        // check passing first.
        if (!session.hasToken()) {
            syncing = false
            return false
        }
        // UserSyncer.syncUser runs on this same thread, so the user can be checked again right
        // after; if that fetch failed, or returned 204 with nothing cached, sync stops here.
        if (!session.hasUser()) {
            UserSyncer.syncUser()
            if (!session.hasUser()) {
                syncing = false
                return false
            }
        }
        syncing = true
        try {


            // The preference holds ids joined by colons, and blank parts are dropped: "3:7:"
            // yields [3, 7], while "" or ":" give an empty list. A non-numeric part makes toLong
            // throw, and that exception leaves syncRecords after the finally clears syncing.
            val requireDelete = AppPrefs.preferences.getString("deleteRecord", "")!!.let {
                if (it.isNotBlank() && it != ":") it.split(":").filter { i -> i.isNotBlank() }.map { l ->
                    l.toLong()
                } else {
                    emptyList()
                }
            }
            logInfo("requireDelete size:" + requireDelete.size)
            // The queued ids are removed from preferences only when the server accepts the delete,
            // so after a failure the same list is sent again on the next sync. This runs before
            // the membership check, so deletions still go out when uploads are refused.
            if (requireDelete.isNotEmpty()) {
                val response = CommonUtils.executeForCode(recordApi.deleteRecords(requireDelete, UserSession.getAuthHeader()))
                if (response.success) {
                    AppPrefs.preferences
                            .edit()
                            .remove("deleteRecord")
                            .apply()
                    logInfo("delete data " + requireDelete.size)
                }
            }
            if (!UserSession.isMembershipValid()) {
                syncing = false
                return false
            }
            // The cast reaches the DAO implementation's db and prepared statements, which are
            // driven by hand: assert no suspending transaction, acquire, run inside a transaction,
            // then end it and release the statement in finally so it is returned even when the
            // update throws.
            val dao = recordDao as RecordDaoImpl
            // Run the DAO's prepared reset statement inside a transaction
            dao.db.assertNotSuspendingTransaction()
            val resetStatement = dao.resetUserIdStatement.acquire()
            dao.db.beginTransaction()
            try {
                resetStatement.executeUpdateDelete()
                dao.db.setTransactionSuccessful()
            } finally {
                dao.db.endTransaction()
                dao.resetUserIdStatement.release(resetStatement)
            }
            // Runs after the reset statement, so both the count and the batches below see its
            // effect; totalRecords is the denominator for every progress event and notification,
            // and failed counts records rejected at either upload step.
            val totalRecords = dao.countUnassigned()
            var failed = 0
            // One-based position of the current record across all batches, e.g. the first record
            // of the second batch gets 11.
            var uploadIndex = 0
            while (true) {
                // Next batch of records that are not yet bound to a user
                val query = RoomSQLiteQuery.acquire("select * from record where userId is null order by id limit ?", 1)
                // Binds the single LIMIT placeholder, giving batches of at most 10 rows.
                query.bindLong(1, 10)
                dao.db.assertNotSuspendingTransaction()
                // Uses Room's query helper without copying the cursor and without a cancellation
                // signal; the cursor and query are released in the finally below even if a column
                // lookup throws.
                val cursor = dbQuery(dao.db, query, false, null)
                val records = try {
                    // Column positions are looked up by name once per batch; getColumnIndexOrThrow
                    // fails the whole sync if the table lacks any of these columns.
                    val averageAltitudeIndex = getColumnIndexOrThrow(cursor, "averageAltitude")
                    val averageSpeedIndex = getColumnIndexOrThrow(cursor, "averageSpeed")
                    val idIndex = getColumnIndexOrThrow(cursor, "id")
                    val startTimeIndex = getColumnIndexOrThrow(cursor, "startTime")
                    val endTimeIndex = getColumnIndexOrThrow(cursor, "endTime")
                    val gpsTimeTakenIndex = getColumnIndexOrThrow(cursor, "gpsTimeTaken")
                    val gpsDistanceIndex = getColumnIndexOrThrow(cursor, "gpsDistance")
                    val sensorTimeTakenIndex = getColumnIndexOrThrow(cursor, "sensorTimeTaken")
                    val sensorDistanceIndex = getColumnIndexOrThrow(cursor, "sensorDistance")
                    val calorieIndex = getColumnIndexOrThrow(cursor, "calorie")
                    val stepCountIndex = getColumnIndexOrThrow(cursor, "stepCount")
                    val stepFrequencyIndex = getColumnIndexOrThrow(cursor, "stepFrequency")
                    val stepLengthIndex = getColumnIndexOrThrow(cursor, "stepLength")
                    val gpsStartOnStepIndex = getColumnIndexOrThrow(cursor, "gpsStartOnStep")
                    val gpsStartOnTimeTakenIndex = getColumnIndexOrThrow(cursor, "gpsStartOnTimeTaken")
                    val timeTakenIndex = getColumnIndexOrThrow(cursor, "timeTaken")
                    val paceIndex = getColumnIndexOrThrow(cursor, "pace")
                    val stdDevIndex = getColumnIndexOrThrow(cursor, "stdDev")
                    val thumbIndex = getColumnIndexOrThrow(cursor, "thumb")
                    val distanceIndex = getColumnIndexOrThrow(cursor, "distance")
                    val typeIndex = getColumnIndexOrThrow(cursor, "type")
                    val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
                    val list = ArrayList<Record>(cursor.count)
                    while (cursor.moveToNext()) {
                        val record = Record()
                        record.averageAltitude = cursor.getFloat(averageAltitudeIndex)
                        record.averageSpeed = cursor.getFloat(averageSpeedIndex)
                        record.id = cursor.getLong(idIndex)
                        record.startTime = cursor.getLong(startTimeIndex)
                        record.endTime = cursor.getLong(endTimeIndex)
                        record.gpsTimeTaken = cursor.getInt(gpsTimeTakenIndex)
                        record.gpsDistance = cursor.getFloat(gpsDistanceIndex)
                        record.sensorTimeTaken = cursor.getInt(sensorTimeTakenIndex)
                        record.sensorDistance = cursor.getFloat(sensorDistanceIndex)
                        record.calorie = cursor.getFloat(calorieIndex)
                        record.stepCount = cursor.getInt(stepCountIndex)
                        record.stepFrequency = cursor.getFloat(stepFrequencyIndex)
                        record.stepLength = cursor.getFloat(stepLengthIndex)
                        record.gpsStartOnStep = cursor.getInt(gpsStartOnStepIndex)
                        record.gpsStartOnTimeTaken = cursor.getInt(gpsStartOnTimeTakenIndex)
                        record.timeTaken = cursor.getInt(timeTakenIndex)
                        record.pace = cursor.getFloat(paceIndex)
                        record.stdDev = cursor.getFloat(stdDevIndex)
                        record.thumb = cursor.getBlob(thumbIndex)
                        record.distance = cursor.getFloat(distanceIndex)
                        record.type = cursor.getInt(typeIndex)
                        // The query only matches rows with a null userId, so this always yields
                        // null here.
                        record.userId = if (cursor.isNull(userIdIndex)) null else cursor.getInt(userIdIndex)
                        list.add(record)
                    }
                    list
                } finally {
                    cursor.close()
                    query.release()
                }
                // An empty batch is the only way out of the loop.
                if (records.isEmpty()) {
                    break
                }
                for (record in records) {
                    uploadIndex += 1
                    // Reports progress for each record, e.g. RecordUploadingEvent(record, 3, 25)
                    // for the third of 25.
                    postEvent(RecordUploadingEvent(record, uploadIndex, totalRecords))
                    // Notification id 1 is reused, so each update replaces the previous one, and
                    // the summary or cancel after the loop acts on the same notification.
                    NotificationManagerCompat.from(App.instance)
                        .notify(
                            1,
                            NotificationCompat.Builder(App.instance, "sync")
                                .setSmallIcon(R.drawable.ic_round_sync_24)
                                .setContentTitle(
                                    App.instance.getString(
                                        R.string._snn,
                                        uploadIndex,
                                        totalRecords
                                    )
                                )
                                .setContentText(buildString {
                                    // The first pattern is chosen only when the default locale
                                    // equals Locale.CHINA exactly; every other locale, other
                                    // Chinese ones included, gets "MMM dd E".
                                    append(
                                        SimpleDateFormat(
                                            if (Locale.getDefault() == Locale.CHINA) {
                                                "M月dd日 E"
                                            } else {
                                                "MMM dd E"
                                            }, Locale.getDefault()
                                        ).format(
                                            Date(record.startTime)
                                        )
                                    )
                                    append("  ")
                                    // Distance is divided by 1000 before formatting, e.g. 5230
                                    // becomes 5.23 and is shown with the "Km" suffix.
                                    append(
                                        CommonUtils.formatNumber(
                                            record.distance / 1000
                                        )
                                    )
                                    append("Km ")
                                })
                                .setPriority(NotificationCompat.PRIORITY_LOW)
                                .setProgress(totalRecords, uploadIndex, false)
                                .build()
                        )
                    val authHeader = UserSession.getAuthHeader()
                    // The isPost preference, true when unset, is passed along with the record and
                    // auth header.
                    val response = CommonUtils.executeForCode(recordApi.uploadRecord(record, authHeader, AppPrefs.preferences.getBoolean("isPost", true)))

                    // A rejected record is counted, marked so the batch query no longer returns
                    // it, and reported through a RecordEvent carrying the response message.
                    if (!response.success) {
                        failed += 1
                        dao.markUserIdZeroById(record.id)
                        postEvent(RecordEvent(response.message, record))
                    } else {
                        // Track files live at filesDir/bins/<id>.bin, the same path TrackReader
                        // reads; a record with no file is bound to the user after the record
                        // upload alone.
                        val file = File(App.instance.filesDir.toString() + "/bins/" + record.id + ".bin")
                        if (file.exists()) {
                            val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                            val formData = MultipartBody.Part.createFormData(
                                "file",
                                record.id.toString(),
                                requestBody
                            )
                            val binResponse = CommonUtils.executeForCode(recordApi.uploadRecordBin(formData, session.getAuthHeader(), record.id))
                            if (!binResponse.success) {
                                failed += 1
                                dao.markUserIdZeroById(record.id)
                                postEvent(RecordEvent(binResponse.message, record))
                                // Skips the binding step, so a record whose file upload failed is
                                // not assigned to the user even though the record itself was
                                // accepted.
                                continue
                            }
                        }
                        val recordId = record.id
                        // currentUser was confirmed non-null before the loop started.
                        val userId = UserSession.currentUser!!.id
                        // Bind the uploaded record to the current user
                        dao.db.assertNotSuspendingTransaction()
                        val updateStatement = dao.updateUserIdStatement.acquire()
                        // Placeholder order must match the DAO's prepared statement: position 1
                        // takes the user id and position 2 the record id.
                        updateStatement.bindLong(1, userId.toLong())
                        updateStatement.bindLong(2, recordId)
                        dao.db.beginTransaction()
                        try {
                            updateStatement.executeUpdateDelete()
                            dao.db.setTransactionSuccessful()
                        } finally {
                            dao.db.endTransaction()
                            dao.updateUserIdStatement.release(updateStatement)
                        }
                    }
                }
            }
            // With nothing to upload, or a single record that succeeded, the notification is
            // cancelled. Otherwise it becomes a summary: 5 total with 2 failed shows
            // R.string.sftaan with 3 and 2, while 0 failed shows R.string.d_s_c with 5.
            if (totalRecords == 0 || (totalRecords == 1 && failed == 0)) {
                NotificationManagerCompat.from(App.instance)
                    .cancel(1)
            } else {
                val content = if (failed == 0) {
                    App.instance.getString(R.string.d_s_c, totalRecords)
                } else {
                    App.instance.getString(R.string.sftaan, totalRecords - failed, failed)
                }
                NotificationManagerCompat.from(App.instance)
                    .notify(
                        1,
                        NotificationCompat.Builder(App.instance, "sync")
                            .setSmallIcon(R.drawable.ic_round_sync_24)
                            .setContentTitle(App.instance.getString(R.string.sync_done))
                            .setContentText(content)
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .setProgress(totalRecords, totalRecords, false)
                            .build()
                    )
            }
            // Posted whether or not any upload failed; true is returned in both cases, and false
            // comes only from the early exits above.
            postEvent(RecordsUploadedEvent(totalRecords, failed))
            syncing = false
            return true
        } finally {
            // Cleared on every way out, an exception included, so a later sync can start.
            syncing = false
        }
    }

}
