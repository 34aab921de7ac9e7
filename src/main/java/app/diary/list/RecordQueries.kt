/*
 * Loads diary rows from the record table one page at a time and turns them into list items.
 * queryRecords picks the first-page or keyset query from lastRefId and runs it on the Room
 * database behind recordDao. readRecords then copies each cursor row into a Record. Rows whose
 * type marks a stored week summary are replaced by WeekSummary.parse results, so callers get a mix
 * of Record and WeekSummary. buildWeekMask stands apart: it packs which of seven consecutive days
 * hold a record into the low seven bits of an Int.
 */
package app.diary.list

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query as dbQuery
import app.local.dao.AppDao
import app.local.dao.RecordDaoImpl
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.WeekSummary
import java.util.Calendar
import kotlin.math.pow

object RecordQueries {

    /**
     * Fetched once, when the object is first used, so every query here shares the same DAO and
     * database.
     */
    @JvmField
    val recordDao: AppDao = AppDatabase.instance.recordDao()

    /**
     * Returns up to pageSize rows, newest id first. A lastRefId of 0 means the first page; any
     * other value is the smallest id already shown. With pageSize 15 and lastRefId 120, the next
     * page is ids 119 downward, at most 15 of them, and an exhausted table gives an empty list.
     */
    fun queryRecords(lastRefId: Long = 0L, pageSize: Int = 15): List<Any> {
        val dataList: List<Any>
        if (lastRefId == 0L) {
            // The cast throws ClassCastException unless the DAO is the RecordDaoImpl
            // RecordDaoImpl, whose db field the query needs.
            val dao = recordDao as RecordDaoImpl
            val query = RoomSQLiteQuery.acquire("SELECT * FROM record order by id desc limit ?", 1)
            query.bindLong(1, pageSize.toLong())
            // Room check that throws if this blocking read runs inside a suspending transaction.
            dao.db.assertNotSuspendingTransaction()
            val cursor = dbQuery(dao.db, query, false, null)
            // The finally block closes the cursor and returns the query to Room's pool even when
            // reading a row throws.
            dataList = try {
                readRecords(cursor)
            } finally {
                cursor.close()
                query.release()
            }
        } else {
            val dao = recordDao as RecordDaoImpl
            // Keyset paging: only ids strictly below lastRefId, so the row with that id is not
            // shown twice.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM record where id < ? order by id desc limit ?", 2)
            query.bindLong(1, lastRefId)
            query.bindLong(2, pageSize.toLong())
            dao.db.assertNotSuspendingTransaction()
            val cursor = dbQuery(dao.db, query, false, null)
            dataList = try {
                readRecords(cursor)
            } finally {
                cursor.close()
                query.release()
            }
        }
        // type 0 is a plain record, type 1 is a stored week summary
        if (dataList.any { (it as Record).type != 0 }) {
            return dataList.map {
                if ((it as Record).type == 1) {
                    WeekSummary.parse(it)
                } else {
                    it
                }
            }
        }
        return dataList
    }

    /**
     * Reads every remaining row with moveToNext and leaves closing the cursor to the caller. If a
     * column is missing, getColumnIndexOrThrow throws before any row is read.
     */
    fun readRecords(cursor: Cursor): MutableList<Any> {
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
        val records = ArrayList<Any>(cursor.count)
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
            // userId is the only nullable column read here, so SQL NULL stays null instead of
            // becoming 0.
            record.userId = if (cursor.isNull(userIdIndex)) null else cursor.getInt(userIdIndex)
            records.add(record)
        }
        return records
    }

    /**
     * Bit x is set when some record's id, read as epoch milliseconds, falls in [start + x days,
     * start + x+1 days) from calendar's time. For example, a record 50 hours after the start lands
     * in day 2 and sets bit 4, and records in days 0 and 2 give mask 5. The result stays within
     * 0..127.
     */
    fun buildWeekMask(records: List<Record>, calendar: Calendar): Int {
        var from = calendar.timeInMillis
        var to = from + 24 * 60 * 60 * 1000
        var mask = 0
        for (x in 0..6) {
            if (records.any { from <= it.id && to > it.id }) {
                mask = mask or 2.0.pow(x.toDouble()).toInt()
            }
            from = to
            to += 24 * 60 * 60 * 1000
        }
        return mask
    }

}
