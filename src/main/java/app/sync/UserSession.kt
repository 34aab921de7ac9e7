/*
 * Keeps the sign-in state in memory, namely the token and the current UserVm, and mirrors it to
 * default shared preferences: saveToken writes "t", saveUser writes the user as Gson JSON under
 * "u", and logout clears both. Other members derive from that state: guest status is the absence
 * of a token, and the auth header needs a token. The membership and trial checks combine the
 * user's member type, expiry and creation time with the install date from AppPrefs.
 */
package app.sync

import androidx.preference.PreferenceManager
import app.util.CommonUtils
import app.settings.listeners.AppPrefs
import com.sellara.runningdiary.App
import com.sellara.runningdiary.model.Cst
import com.sellara.runningdiary.model.account.UserVm
import kotlin.math.min

object UserSession {
    val prefs = PreferenceManager.getDefaultSharedPreferences(App.instance)

    /** Set once App has restored the saved user and token. */
    var initialized = false

    /**
     * Held in memory. saveToken also writes it to preferences under "t".
     */
    var token: String? = null

    @JvmField
    var currentUser: UserVm? = null

    var syncing: Boolean = false

    fun hasToken(): Boolean {
        return token != null
    }

    fun isGuest() = !hasToken()

    fun saveToken(value: String) {
        token = value
        prefs.edit().putString("t", value).apply()
    }

    fun getAuthHeader(): String {
        // Throws when no token is held; RecordSyncer and UserSyncer check hasToken before calling.
        val t = token!!
        return "Bearer $t"
    }

    /** Forgets the signed-in user and token, here and in the prefs. */
    fun logout() {
        token = null
        currentUser = null
        prefs.edit().remove("t").remove("u").apply()
    }

    fun hasUser(): Boolean {
        return currentUser != null
    }

    fun saveUser(vm: UserVm) {
        currentUser = vm
        prefs.edit().putString("u", CommonUtils.gson.toJson(vm)).apply()
    }

    val userId: Int?
        get() = currentUser?.id

    /** Signed in: a token and the user it belongs to. */
    fun isLoggedIn() = hasToken() && hasUser()

    /**
     * Guests and memberType 0 stay valid while the whole days elapsed are at or below
     * Cst.maxTrailDays. memberType 1 needs an expiry that has not passed, 2 is always valid, and
     * any other type is invalid. Division truncates, so 129,600,000 ms (1.5 days) counts as 1.
     */
    fun isMembershipValid(): Boolean {
        if (isGuest()) {
            val mss = System.currentTimeMillis() - AppPrefs.installInfo.date
            val days = mss / (24 * 60 * 60_000)
            return days <= Cst.maxTrailDays
        }

        if (!hasUser()) {
            // With a token but no cached user, the fetch starts in the background and the check
            // passes in the meantime.
            CommonUtils.executor.execute { UserSyncer.syncUser() }
            return true
        }
        val user = currentUser!!

        return if (user.memberType == 0) {
            val now = System.currentTimeMillis()
            val mss = now - min(currentUser!!.createTime, AppPrefs.installInfo.date)
            val days = mss / (24 * 60 * 60_000)
            days <= Cst.maxTrailDays
        } else if (user.memberType == 1) {
            val expire = user.expirationTime
            return if (expire != null) {
                expire >= System.currentTimeMillis()
            } else {
                false
            }
        } else user.memberType == 2
    }

    /**
     * Counts days the same way as isMembershipValid but returns the days left, which go negative
     * once the trial is over, e.g. -3 at three days past the limit. With a token but no cached
     * user, the !! throws.
     */
    fun getRemainingTrialDays(): Int {

        val days = if (isGuest()) {
            val mss = System.currentTimeMillis() - AppPrefs.installInfo.date
            mss / (24 * 60 * 60_000)
        } else {
            val mss = System.currentTimeMillis() - min(currentUser!!.createTime, AppPrefs.installInfo.date)
            mss / (24 * 60 * 60_000)
        }
        return Cst.maxTrailDays - days.toInt()
    }

    /**
     * Falls back to a fixed default image URL when no user is cached.
     */
    val avatarUrl: String
        get() {
            if (hasUser()) {
                return CommonUtils.resolveAvatarUrl(currentUser!!.avatar)
            }
            return "http://203.0.113.10/avatar/64fc8726-bb3e-4a14-bef0-bb1113fd8219.png"
        }
}
