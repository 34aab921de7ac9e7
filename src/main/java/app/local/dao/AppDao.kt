package app.local.dao

import androidx.room.Dao

/**
 * This Room DAO declares no queries, so it offers no database operations.
 */
@Dao
interface AppDao {
}
