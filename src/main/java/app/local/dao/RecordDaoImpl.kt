/*
 * Reads and writes the record table through Room: the insert and the private updates each run in
 * their own transaction, and reads go through query, which binds long arguments and closes the
 * cursor afterwards. Statements are built once per instance and acquired and released for each
 * use, so each DAO method is a line of SQL over update, query or count.
 */
package app.local.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.query as dbQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.diary.list.RecordQueries
import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.DayDistanceVm

/**
 * The record table's DAO over Room's statements. Callers that run their own queries use [db] and
 * the prepared statements below.
 */
class RecordDaoImpl(@JvmField val db: RoomDatabase) : AppDao {

    /** INSERT OR REPLACE: downloaded ids may already be in the table. */
    @JvmField
    val insertAdapter = object : EntityInsertionAdapter<Record>(db) {
        // The column order here fixes the bind indexes below: index n binds the nth listed column,
        // 22 in all.
        override fun createQuery() = "INSERT OR REPLACE INTO `record` (`id`,`thumb`,`startTime`," +
            "`endTime`,`timeTaken`,`distance`,`sensorDistance`,`gpsDistance`,`gpsStartOnStep`," +
            "`gpsTimeTaken`,`sensorTimeTaken`,`pace`,`calorie`,`type`,`userId`,`stepLength`," +
            "`stepFrequency`,`stepCount`,`averageAltitude`,`stdDev`,`averageSpeed`," +
            "`gpsStartOnTimeTaken`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: Record) {
            statement.bindLong(1, entity.id)
            val thumb = entity.thumb
            // thumb and userId are nullable, so they bind NULL instead of a value; the other
            // fields are widened to long or double, as SQLite stores them.
            if (thumb == null) statement.bindNull(2) else statement.bindBlob(2, thumb)
            statement.bindLong(3, entity.startTime)
            statement.bindLong(4, entity.endTime)
            statement.bindLong(5, entity.timeTaken.toLong())
            statement.bindDouble(6, entity.distance.toDouble())
            statement.bindDouble(7, entity.sensorDistance.toDouble())
            statement.bindDouble(8, entity.gpsDistance.toDouble())
            statement.bindLong(9, entity.gpsStartOnStep.toLong())
            statement.bindLong(10, entity.gpsTimeTaken.toLong())
            statement.bindLong(11, entity.sensorTimeTaken.toLong())
            statement.bindDouble(12, entity.pace.toDouble())
            statement.bindDouble(13, entity.calorie.toDouble())
            statement.bindLong(14, entity.type.toLong())
            val userId = entity.userId
            if (userId == null) statement.bindNull(15) else statement.bindLong(15, userId.toLong())
            statement.bindDouble(16, entity.stepLength.toDouble())
            statement.bindDouble(17, entity.stepFrequency.toDouble())
            statement.bindLong(18, entity.stepCount.toLong())
            statement.bindDouble(19, entity.averageAltitude.toDouble())
            statement.bindDouble(20, entity.stdDev.toDouble())
            statement.bindDouble(21, entity.averageSpeed.toDouble())
            statement.bindLong(22, entity.gpsStartOnTimeTaken.toLong())
        }
    }

    @JvmField
    val __deletionAdapterOfRecord = object : EntityDeletionOrUpdateAdapter<Record>(db) {
        override fun createQuery() = "DELETE FROM `record` WHERE `id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: Record) {
            statement.bindLong(1, entity.id)
        }
    }

    @JvmField
    val __preparedStmtOfDeleteById = statement("DELETE FROM record WHERE id = ?")

    /** Rows whose upload failed (userId 0) are queued again. */
    @JvmField
    val resetUserIdStatement = statement("UPDATE record SET userId = NULL WHERE userId = 0")

    /** 1: the user id, 2: the record id. */
    @JvmField
    val updateUserIdStatement = statement("UPDATE record SET userId = ? WHERE id = ?")

    private val markUserIdZeroStatement = statement("UPDATE record SET userId = 0 WHERE id = ?")
    private val clearUserIdsStatement = statement("UPDATE record SET userId = NULL")

    /**
     * Each call builds a new SharedSQLiteStatement; Room reuses its compiled statement between
     * acquire and release calls.
     */
    private fun statement(sql: String) = object : SharedSQLiteStatement(db) {
        override fun createQuery() = sql
    }

    /**
     * Binds each vararg as a long from index 1 in order, so args must follow the placeholders; for
     * example update(markUserIdZeroStatement, 5) sets userId 0 for record 5. With no args the
     * statement runs as it is.
     */
    private fun update(statement: SharedSQLiteStatement, vararg args: Long) {
        db.assertNotSuspendingTransaction()
        val stmt = statement.acquire()
        args.forEachIndexed { i, v -> stmt.bindLong(i + 1, v) }
        db.beginTransaction()
        try {
            stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            // The transaction ends before the statement is released, inside finally, so an update
            // that throws still rolls back and the statement is still freed.
            db.endTransaction()
            statement.release(stmt)
        }
    }

    /**
     * Binds long arguments from index 1 and hands the open cursor to read; the cursor and the
     * pooled query are freed afterwards, so read must not keep the cursor.
     */
    private fun <T> query(sql: String, args: LongArray, read: (android.database.Cursor) -> T): T {
        val query = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { i, v -> query.bindLong(i + 1, v) }
        db.assertNotSuspendingTransaction()
        val cursor = dbQuery(db, query, false, null)
        try {
            return read(cursor)
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Reads the first column of the first row; an empty result gives 0.
     */
    private fun count(sql: String, vararg args: Long) =
        query(sql, args) { if (it.moveToFirst()) it.getInt(0) else 0 }

    /**
     * The adapter's INSERT OR REPLACE runs in its own transaction, so a failing insert leaves
     * nothing committed.
     */
    override fun insert(record: Record) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            insertAdapter.insert(record)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * start is inclusive and end exclusive on id: getRecordsInRange(100, 200) returns ids 100 to
     * 199 in ascending order.
     */
    override fun getRecordsInRange(start: Long, end: Long): ArrayList<Record> =
        query("SELECT * FROM record WHERE id >= ? AND id < ? ORDER BY id", longArrayOf(start, end)) {
            // Each row from readRecords is cast to Record; a row of another type throws
            // ClassCastException.
            RecordQueries.readRecords(it).mapTo(ArrayList()) { row -> row as Record }
        }

    override fun countByTypeInRange(start: Long, end: Long, type: Int) =
        count("SELECT count(*) FROM record WHERE id >= ? AND id < ? AND type = ?", start, end, type.toLong())

    /**
     * Only type 0 rows are read, and just their id and distance, giving one DayDistanceVm per row
     * in id order.
     */
    override fun getDayDistances(start: Long, end: Long): ArrayList<DayDistanceVm> =
        query("SELECT id, distance FROM record WHERE id >= ? AND id < ? AND type = 0 ORDER BY id",
            longArrayOf(start, end)) {
            val list = ArrayList<DayDistanceVm>(it.count)
            while (it.moveToNext()) list.add(DayDistanceVm(it.getLong(0), it.getFloat(1)))
            list
        }

    override fun countUnassigned() = count("SELECT count(*) FROM record WHERE userId IS NULL")

    /**
     * Sets userId to 0 for that one record; resetUserIdStatement turns such zeros back into NULL.
     */
    override fun markUserIdZeroById(id: Long) = update(markUserIdZeroStatement, id)

    override fun clearAllUserIds() = update(clearUserIdsStatement)

    override fun countRecords() = count("SELECT count(*) FROM record")
}
