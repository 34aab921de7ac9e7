/*
 * Reads the app's settings from the default SharedPreferences, turning stored strings and ints
 * into typed values and falling back to fixed defaults when a key is missing. Every getter goes
 * through preferences, so the first read of any property is what creates the SharedPreferences
 * instance through PrefsSupplier. installInfo is the only getter that writes: on its first call it
 * stores the install date, version code and a random hash together.
 */
package app.settings.listeners

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.sellara.runningdiary.App
import com.sellara.runningdiary.model.Goal
import com.sellara.runningdiary.model.InstallInfo
import java.util.UUID

object AppPrefs {

    @JvmStatic
    val leftTopStat: String
        get() {
            return preferences.getString("l1", "timeTaken")!!
        }

    @JvmStatic
    val leftBottomStat: String
        get() {
            return preferences.getString("l2", "avgPace")!!
        }

    @JvmStatic
    val rightTopStat: String
        get() {
            return preferences.getString("r1", "calorie")!!
        }

    @JvmStatic
    val firstDayOfWeek: Int
        get() {
            // Returns 2 when the key has never been set.
            return preferences.getInt("first", 2)
        }

    @JvmStatic
    val goal: Goal
        get() {
            val value = preferences.getInt("goal", 0)
            // An unknown or missing stored int falls back to Goal.default instead of failing.
            return Goal.fromInt(value) ?: Goal.default
        }

    @JvmStatic
    val installInfo: InstallInfo
        get() {
            var date = preferences.getLong("iDate", -1)
            // -1 marks a missing date, and the three values are written in one edit; apply updates
            // the in-memory map at once, so the reads below already see them.
            if (date == -1L) {
                date = System.currentTimeMillis()
                preferences.edit()
                    .putLong("iDate", date)
                    .putLong("iVersion", App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionCode.toLong())
                    .putString("iHash", UUID.randomUUID().toString())
                    .apply()
            }
            val ver = preferences.getLong("iVersion", -1)
            // The random default only applies if the hash is missing while the date exists; it is
            // not saved.
            val hash = preferences.getString("iHash", UUID.randomUUID().toString())
            return InstallInfo(date, ver, hash!!)
        }

    /**
     * Created on first access, so App.instance must be ready by then.
     */
    private val lazyPreferences: Lazy<SharedPreferences> = lazy(PrefsSupplier)

    @JvmStatic
    val preferences: SharedPreferences
        get() {
            // Kotlin's lazy is synchronized by default, so concurrent first reads still build the
            // instance only once.
            return lazyPreferences.value
        }

    @JvmStatic
    val recentLocation: DoubleArray
        get() {
            // Coordinates are stored as strings: a missing key gives 0.0, while a non-numeric
            // value throws NumberFormatException.
            return doubleArrayOf(
                preferences.getString("recent-lat", "0")!!.toDouble(),
                preferences.getString("recent-lon", "0")!!.toDouble()
            )
        }

    @JvmStatic
    val runningBgMode: Int
        get() {
            // Stored as a string and parsed, so "2" becomes 2; a non-numeric value throws.
            return preferences.getString("running_bg", "0")!!.toInt()
        }

    @JvmStatic
    fun isRunningBgBlur(): Boolean {
        return preferences.getBoolean("running_bg_blur", true)
    }

    /**
     * Passed to lazy as its initializer.
     */
    private object PrefsSupplier : Function0<SharedPreferences> {
        override fun invoke(): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(App.instance)
        }
    }
}
