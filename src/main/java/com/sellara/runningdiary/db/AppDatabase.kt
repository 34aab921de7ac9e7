/*
 * Room database over the single record table, exposed as one process-wide instance whose
 * recordDao() hands out a lazily built RecordDaoImpl shared by every caller.
 */
package com.sellara.runningdiary.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.local.dao.AppDao
import app.local.dao.RecordDaoImpl
import com.sellara.runningdiary.App
import com.sellara.runningdiary.entity.Record

@Database(entities = [Record::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Created on the first recordDao() call and reused afterwards; lazy's default lock keeps
     * concurrent first calls from building two.
     */
    private val dao by lazy { RecordDaoImpl(this) }

    fun recordDao(): AppDao = dao

    companion object {
        @JvmField
        val instance: AppDatabase = Room.databaseBuilder(
            App.instance, AppDatabase::class.java, "running-dairy"
        ).build()
    }
}
