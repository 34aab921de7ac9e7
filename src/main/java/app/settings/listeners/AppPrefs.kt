package app.settings.listeners

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.sellara.runningdiary.App
import com.sellara.runningdiary.model.Goal
import com.sellara.runningdiary.model.InstallInfo
import java.util.UUID

object AppPrefs {

    @JvmStatic
    fun getLeftTopStat(): String {
        return getPreferences().getString("l1", "timeTaken")!!
    }

    @JvmStatic
    fun getLeftBottomStat(): String {
        return getPreferences().getString("l2", "avgPace")!!
    }

    @JvmStatic
    fun getRightTopStat(): String {
        return getPreferences().getString("r1", "calorie")!!
    }

    @JvmStatic
    fun getFirstOpenState(): Int {
        return getPreferences().getInt("first", 2)
    }

    @JvmStatic
    fun getGoal(): Goal {
        val value = getPreferences().getInt("goal", 0)
        // Falls back to the default goal when the stored int maps to no goal.
        return Goal.fromInt(value) ?: Goal.getDefault()
    }

    @JvmStatic
    fun getInstallInfo(): InstallInfo {
        var date = getPreferences().getLong("iDate", -1)
        // -1 marks the first call: install date, version code and a random hash are written once
        // and reused afterwards.
        if (date == -1L) {
            date = System.currentTimeMillis()
            getPreferences().edit()
                .putLong("iDate", date)
                .putLong("iVersion", App.getInstance().packageManager.getPackageInfo(App.getInstance().packageName, 0).versionCode.toLong())
                .putString("iHash", UUID.randomUUID().toString())
                .apply()
        }
        // apply() writes to disk later, but reads through the same SharedPreferences instance
        // already see the edited values.
        val ver = getPreferences().getLong("iVersion", -1)
        // If iHash is missing, a fresh random UUID is returned on each call and never stored.
        val hash = getPreferences().getString("iHash", UUID.randomUUID().toString())
        return InstallInfo(date, ver, hash!!)
    }

    /**
     * Created on first access, so App.getInstance() must be ready by then.
     */
    private val lazyPreferences: Lazy<SharedPreferences> = lazy(PrefsSupplier)

    @JvmStatic
    fun getPreferences(): SharedPreferences {
        return lazyPreferences.value
    }

    @JvmStatic
    fun getRecentLocation(): DoubleArray {
        // Stored as strings; missing keys read as 0.0 and non-numeric text throws
        // NumberFormatException.
        return doubleArrayOf(
            getPreferences().getString("recent-lat", "0")!!.toDouble(),
            getPreferences().getString("recent-lon", "0")!!.toDouble()
        )
    }

    @JvmStatic
    fun getRunningBgMode(): Int {
        return getPreferences().getString("running_bg", "0")!!.toInt()
    }

    @JvmStatic
    fun isRunningBgBlur(): Boolean {
        return getPreferences().getBoolean("running_bg_blur", true)
    }

    private object PrefsSupplier : Function0<SharedPreferences> {
        override fun invoke(): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(App.getInstance())
        }
    }
}
