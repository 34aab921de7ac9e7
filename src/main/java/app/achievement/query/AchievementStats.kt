/*
 * Builds an InfoVm of running achievements by running a fixed series of single-value SQL queries
 * against the Room database behind the record DAO. Totals for distance, time and run count cover
 * every row. Records for longest distance, longest time and fastest pace look only at type 0 rows,
 * and each is followed by a lookup of the id of the row holding that value. Every query acquires a
 * pooled RoomSQLiteQuery, reads column 0 of the first row, then closes the cursor and releases the
 * query in a finally block.
 */
package app.achievement.query

import androidx.room.RoomSQLiteQuery
import androidx.room.util.query as dbQuery
import app.local.dao.AppDao
import app.local.dao.RecordDaoImpl
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.model.InfoVm

object AchievementStats {

    /**
     * JvmField exposes the DAO to Java as a plain static field; it is fetched once from the shared
     * AppDatabase instance, when the object is first used.
     */
    @JvmField
    val dao: AppDao = AppDatabase.instance.recordDao()

    /**
     * Runs all nine queries synchronously on the calling thread, in order. Each id lookup binds a
     * value stored into vm just before it, so the steps cannot be reordered.
     */
    fun loadAchievement(): InfoVm {
        val vm = InfoVm()
        // The statistics are read straight from the database behind the generated DAO
        val recordDao = dao as RecordDaoImpl

        // 累计
        val sumDistanceQuery = RoomSQLiteQuery.acquire("select sum(distance) as distance from record", 0)
        // Room's guard that throws if this blocking query runs inside a suspending transaction; it
        // is repeated before each query.
        recordDao.db.assertNotSuspendingTransaction()
        val sumDistanceCursor = dbQuery(recordDao.db, sumDistanceQuery, false, null)
        // An aggregate without GROUP BY returns one row, so the 0f fallback applies only if
        // moveToFirst fails.
        val sumDistance = try {
            if (sumDistanceCursor.moveToFirst()) sumDistanceCursor.getFloat(0) else 0f
        } finally {
            sumDistanceCursor.close()
            sumDistanceQuery.release()
        }
        // Example: a stored total of 12500 becomes 12.5.
        vm.achievement.accDistance = sumDistance / 1000f     // 单位： km

        val sumTimeTakenQuery = RoomSQLiteQuery.acquire("select sum(timeTaken) as timeTaken from record", 0)
        recordDao.db.assertNotSuspendingTransaction()
        val sumTimeTakenCursor = dbQuery(recordDao.db, sumTimeTakenQuery, false, null)
        val sumTimeTaken = try {
            if (sumTimeTakenCursor.moveToFirst()) sumTimeTakenCursor.getInt(0) else 0
        } finally {
            sumTimeTakenCursor.close()
            sumTimeTakenQuery.release()
        }
        // Example: a total of 9000 gives 9000 / 60 / 60 = 2.5; the division is done in Float, so
        // the fraction is kept.
        vm.achievement.accTimeTaken = sumTimeTaken / 60f / 60f   // 单位：hour

        val countQuery = RoomSQLiteQuery.acquire("select count(*) as count from record", 0)
        recordDao.db.assertNotSuspendingTransaction()
        val countCursor = dbQuery(recordDao.db, countQuery, false, null)
        val count = try {
            if (countCursor.moveToFirst()) countCursor.getInt(0) else 0
        } finally {
            countCursor.close()
            countQuery.release()
        }
        vm.achievement.accTimes = count

        // 记录
        val maxDistanceQuery = RoomSQLiteQuery.acquire("select max(distance) from record where type=0 order by id desc limit 1", 0)
        recordDao.db.assertNotSuspendingTransaction()
        val maxDistanceCursor = dbQuery(recordDao.db, maxDistanceQuery, false, null)
        val maxDistance = try {
            if (maxDistanceCursor.moveToFirst()) maxDistanceCursor.getFloat(0) else 0f
        } finally {
            maxDistanceCursor.close()
            maxDistanceQuery.release()
        }
        // Unlike the totals above, which include every row, the records consider only rows with
        // type 0.
        vm.achievement.longestDistance = maxDistance

        // Binds the longestDistance just stored. Among rows tied at that value, the highest id
        // wins, and 0L means no row matched.
        val longestDistanceIdQuery = RoomSQLiteQuery.acquire("select id  from record where type=0 and distance=? order by id desc limit 1", 1)
        longestDistanceIdQuery.bindDouble(1, vm.achievement.longestDistance.toDouble())
        recordDao.db.assertNotSuspendingTransaction()
        val longestDistanceIdCursor = dbQuery(recordDao.db, longestDistanceIdQuery, false, null)
        val longestDistanceId = try {
            if (longestDistanceIdCursor.moveToFirst()) longestDistanceIdCursor.getLong(0) else 0L
        } finally {
            longestDistanceIdCursor.close()
            longestDistanceIdQuery.release()
        }
        vm.achievement.longestDistanceId = longestDistanceId

        val maxTimeTakenQuery = RoomSQLiteQuery.acquire("select max(timeTaken) from record where type=0 order by id desc limit 1", 0)
        recordDao.db.assertNotSuspendingTransaction()
        val maxTimeTakenCursor = dbQuery(recordDao.db, maxTimeTakenQuery, false, null)
        val maxTimeTaken = try {
            if (maxTimeTakenCursor.moveToFirst()) maxTimeTakenCursor.getInt(0) else 0
        } finally {
            maxTimeTakenCursor.close()
            maxTimeTakenQuery.release()
        }
        vm.achievement.longestTimeTaken = maxTimeTaken

        val longestTimeTakenIdQuery = RoomSQLiteQuery.acquire("select id from record where type=0 and timeTaken=? order by id desc limit 1", 1)
        // Binds the maximum stored just above; ties again resolve to the highest id.
        longestTimeTakenIdQuery.bindLong(1, vm.achievement.longestTimeTaken.toLong())
        recordDao.db.assertNotSuspendingTransaction()
        val longestTimeTakenIdCursor = dbQuery(recordDao.db, longestTimeTakenIdQuery, false, null)
        val longestTimeTakenId = try {
            if (longestTimeTakenIdCursor.moveToFirst()) longestTimeTakenIdCursor.getLong(0) else 0L
        } finally {
            longestTimeTakenIdCursor.close()
            longestTimeTakenIdQuery.release()
        }
        vm.achievement.longestTimeTakenId = longestTimeTakenId

        val fastestPaceQuery = RoomSQLiteQuery.acquire("select min(pace) from record where type=0 order by id desc limit 1", 0)
        recordDao.db.assertNotSuspendingTransaction()
        val fastestPaceCursor = dbQuery(recordDao.db, fastestPaceQuery, false, null)
        val fastestPace = try {
            if (fastestPaceCursor.moveToFirst()) fastestPaceCursor.getDouble(0) else 0.0
        } finally {
            fastestPaceCursor.close()
            fastestPaceQuery.release()
        }
        // toInt truncates toward zero, so a minimum pace of 312.7 is stored as 312.
        vm.achievement.fastestPace = fastestPace.toInt()

        val fastestPaceIdQuery = RoomSQLiteQuery.acquire("select id from record where type=0 and pace=? order by id desc limit 1", 1)
        // The pace is a REAL, so the row is matched with the unrounded minimum.
        fastestPaceIdQuery.bindDouble(1, fastestPace)
        recordDao.db.assertNotSuspendingTransaction()
        val fastestPaceIdCursor = dbQuery(recordDao.db, fastestPaceIdQuery, false, null)
        val fastestPaceId = try {
            if (fastestPaceIdCursor.moveToFirst()) fastestPaceIdCursor.getLong(0) else 0L
        } finally {
            fastestPaceIdCursor.close()
            fastestPaceIdQuery.release()
        }
        // As with the other id lookups, 0L here means no type 0 row matched.
        vm.achievement.fastestPaceId = fastestPaceId

        return vm
    }
}
