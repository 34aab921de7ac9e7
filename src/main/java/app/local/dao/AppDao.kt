package app.local.dao

import androidx.room.Dao
import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.DayDistanceVm

/**
 * The record table's operations; RecordDaoImpl carries them out, and AppDatabase.recordDao()
 * hands out that one instance.
 */
@Dao
interface AppDao {
    fun insert(record: Record)

    /** Every row, runs and week summaries, with start <= id < end, in id order. */
    fun getRecordsInRange(start: Long, end: Long): List<Record>

    fun countByTypeInRange(start: Long, end: Long, type: Int): Int

    /** Id and distance of each run (type 0) with start <= id < end. */
    fun getDayDistances(start: Long, end: Long): List<DayDistanceVm>

    /** Rows not yet uploaded to the signed-in account. */
    fun countUnassigned(): Int

    /** Marks a row whose upload failed, so that this sync's batches pass over it. */
    fun markUserIdZeroById(id: Long)

    /** Every row counts as not uploaded again (after a login or a new account). */
    fun clearAllUserIds()

    fun countRecords(): Int
}
