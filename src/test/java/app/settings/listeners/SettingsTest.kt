/*
 * Drives the settings screen under Robolectric and checks that each preference row does what it
 * names: account rows open screens or clear the session, list and text rows write to AppPrefs,
 * permission rows request permissions, and a cropped picture reaches the running screen. Each test
 * opens the screen through open(), then triggers rows with click() or their change listeners.
 * Dialogs are answered with positive(), which reads whichever dialog Robolectric saw last. Because
 * rows and dialogs hand work to the shared executor and the main looper, tests wait through
 * TestData before asserting.
 */
package app.settings.listeners

import android.Manifest
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceDataStore
import app.sync.UserSession
import com.sellara.runningdiary.MainActivity
import com.sellara.runningdiary.R
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.TestServer
import com.sellara.runningdiary.ui.account.AccountActivity
import com.sellara.runningdiary.ui.account.UserInfoActivity
import com.sellara.runningdiary.ui.member.MemberActivity
import com.sellara.runningdiary.model.Cache
import com.sellara.runningdiary.ui.running.FRunningService
import com.sellara.runningdiary.ui.settings.CropImageActivity
import com.sellara.runningdiary.ui.settings.SettingsActivity
import com.sellara.runningdiary.ui.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

/**
 * Each test begins with no user, empty prefs and empty tables, which the guest test relies on to
 * see the login row.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    /**
     * setup() takes the activity through its whole start-up lifecycle, so the fragment is attached
     * and its rows are bound by the time it is looked up in the R.id.settings container; the cast
     * fails the test if another fragment sits there.
     */
    private fun open(): Pair<SettingsActivity, SettingsFragment> {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings) as SettingsFragment
        return activity to fragment
    }

    /**
     * Calls the row's own click listener rather than performing a view click; a missing key or a
     * row without a click listener fails with a null-pointer error.
     */
    private fun click(fragment: SettingsFragment, key: String) =
        fragment.findPreference<Preference>(key)!!.onPreferenceClickListener!!.onPreferenceClick(fragment.findPreference(key)!!)

    /**
     * Walks the view tree depth first and returns the first EditText in child order, or null when
     * there is none; callers use !! so a dialog without a field fails the test.
     */
    private fun firstEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstEditText(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Works only when the most recent dialog is an AlertDialog; the condition never holds, so the
     * wait always spends the full 200 ms letting the executor and main looper process what the
     * button started.
     */
    private fun positive() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestData.waitUntil(200) { false }
    }

    @Test
    fun aGuestSeesTheLoginRowThatOpensTheAccountScreen() {
        val (activity, fragment) = open()
        assertTrue(fragment.loginPref.isVisible)
        assertFalse(fragment.logoutPref.isVisible)
        assertFalse(fragment.findPreference<Preference>("sync")!!.isVisible)
        click(fragment, "login")
        // nextStartedActivity takes the intent off Robolectric's queue of started activities, so
        // each check sees the next intent the screen sent.
        assertEquals(AccountActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInTheProfileRowOpensItAndLogOutClearsTheSession() {
        TestServer.signUp()
        // MainActivity is built first so its action bar title can be checked after logging out on
        // the settings screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (activity, fragment) = open()
        assertTrue(fragment.infoPref.isVisible)
        click(fragment, "info")
        assertEquals(UserInfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        click(fragment, "logout")
        // Logging out asks for confirmation; the positive button performs it.
        positive()
        assertFalse(UserSession.hasToken())
        // The stored "t" entry is gone as well as the in-memory session.
        assertNull(AppPrefs.preferences.getString("t", null))
        assertTrue(fragment.loginPref.isVisible)
        assertEquals(main.getString(R.string.app_name), main.supportActionBar!!.title)
    }

    @Test
    fun theFirstDayOfTheWeekIsStoredAsACalendarDay() {
        val (_, fragment) = open()
        click(fragment, "first")
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals(Calendar.SUNDAY, AppPrefs.preferences.getInt("first", 0))
        assertEquals(fragment.dayOfWeekLabels[1].second, fragment.findPreference<Preference>("first")!!.summary)
    }

    @Test
    fun syncNowWithAnExpiredTrialLeadsToMembership() {
        TestServer.signUp()
        // Both the stored "iDate" and the user's createTime are set back 40 days (86,400,000 ms
        // each), which this test treats as an expired trial.
        AppPrefs.preferences.edit().putLong("iDate", System.currentTimeMillis() - 40 * 86_400_000L).commit()
        UserSession.currentUser!!.createTime = System.currentTimeMillis() - 40 * 86_400_000L
        val (activity, fragment) = open()
        click(fragment, "syncNow")
        // Confirming the sync dialog leads to MemberActivity rather than a sync.
        positive()
        assertEquals(MemberActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backgroundRowsFollowTheModeAndARunCountsCaloriesWithTheWeightRow() {
        val (_, fragment) = open()
        val mode = fragment.findPreference<ListPreference>("running_bg")!!
        assertFalse(fragment.runningBgImagePref.isVisible)
        // Calling the change listener directly with "2" exercises the visibility logic without
        // going through the list dialog; the crop test below stores the same value for a picture
        // background.
        mode.onPreferenceChangeListener!!.onPreferenceChange(mode, "2")
        assertTrue(fragment.runningBgImagePref.isVisible)
        assertTrue(fragment.runningBgBlurPref.isVisible)
        // The weight row takes whole numbers, and a run reads what it stores. In the app the rows
        // and AppPrefs share the default prefs; Robolectric's AppPrefs still holds the first test's.
        fragment.preferenceManager.preferenceDataStore = object : PreferenceDataStore() {
            // Writes go straight to AppPrefs with commit(), so the value is readable synchronously
            // when the test checks it after the dialog closes.
            override fun putString(key: String, value: String?) {
                AppPrefs.preferences.edit().putString(key, value).commit()
            }
        }
        // Opens the weight row's edit dialog directly, as tapping the row would.
        fragment.onDisplayPreferenceDialog(fragment.findPreference<EditTextPreference>("weight")!!)
        TestData.waitUntil(200) { false }
        val field = firstEditText(ShadowDialog.getLatestDialog().window!!.decorView)!!
        // The field accepts only plain numbers, so a weight such as "60" is stored as the text
        // "60".
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.inputType)
        field.setText("60")
        positive()
        assertEquals("60", AppPrefs.preferences.getString("weight", null))
        // The service is only created here; start() begins the run, and destroy() in the finally
        // block stops it even when an assertion fails, so it does not carry into later tests.
        val service = Robolectric.buildService(FRunningService::class.java).create()
        try {
            service.get().start()
            // Three GPS fixes 0.001° of latitude apart, 10 s apart and accurate to 5 m; each step
            // is about 111 m, so the run is about 222 m.
            for (i in 0..2) service.get().onLocationChanged(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 31.2 + i * 0.001
                longitude = 121.4
                accuracy = 5f
                time = System.currentTimeMillis() + i * 10_000L
            })
            assertTrue(service.get().distance > 100f)
            // Calories must equal distance × the stored weight of 60 × 1.036, within 1; for 222
            // that gives about 13,800.
            assertEquals(service.get().distance * 60 * 1.036f, service.get().calories, 1f)
        } finally {
            service.destroy()
        }
    }

    @Test
    fun permissionAndAboutRowsAskOrOpenWhatTheyName() {
        val (activity, fragment) = open()
        click(fragment, "hasPermissionLocation")
        // Robolectric records the last permission request instead of showing a system prompt.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        click(fragment, "hasPermissionActivityRecognition")
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACTIVITY_RECOGNITION))
        click(fragment, "hasPermissionIBO")
        // The battery row starts the system intent asking to ignore battery optimizations for the
        // app.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).nextStartedActivity.action)
        click(fragment, "communication")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        // The communication row copies the R.string.qq_group text to the clipboard as the first
        // clip item.
        assertEquals(activity.getString(R.string.qq_group), clipboard.primaryClip!!.getItemAt(0).text)
        // The version row's summary shows "1.0".
        assertEquals("1.0", fragment.findPreference<Preference>("version")!!.summary)
    }

    @Test
    fun resetPasswordShowsTheRuleOrTheNewPassword() {
        TestServer.signUp()
        val (_, fragment) = open()
        click(fragment, "resetPassword")
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        val field = firstEditText(ask.window!!.decorView)!!
        // "abc" is shorter than the rule allows, so the request yields the rule instead of a new
        // password.
        field.setText("abc")
        positive()
        // Waits, up to the default 5 s, until a different dialog has replaced the one asking for
        // the password.
        TestData.waitUntil { ShadowDialog.getLatestDialog() != ask }
        val outcome = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(outcome.findViewById<android.widget.TextView>(android.R.id.message)!!.text.contains("6~16"))
    }

    @Test
    fun aCroppedBackgroundPictureIsSavedWhereTheRunningScreenReadsIt() {
        val app = RuntimeEnvironment.getApplication()
        // The crop screen reads the picture from storage, so the read permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        AppPrefs.preferences.edit().putString("running_bg", "2").commit()
        val picture = File(app.cacheDir, "running_bg_temp")
        // A 60 × 120 PNG, the same 1:2 shape as the 300 × 600 crop frame laid out below.
        picture.outputStream().use { Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // CropImageActivity takes the picture's location from the "uri" extra.
        val intent = Intent(app, CropImageActivity::class.java).putExtra("uri", Uri.fromFile(picture))
        val crop = TestData.open(CropImageActivity::class.java, intent)
        TestData.cropAndFinish(crop, crop.cropView, crop.doneButton, 300, 600)
        assertTrue(crop.isFinishing)
        // Cropping writes the picture to running_bg_image in filesDir and stores a non-blank
        // "runningBgImage" value, and Cache holds the image in memory.
        assertTrue(File(app.filesDir, "running_bg_image").length() > 0)
        assertTrue(AppPrefs.preferences.getString("runningBgImage", "")!!.isNotBlank())
        assertNotNull(Cache.runningBgImage)
        // The running screen shows it behind the run.
        val running = TestData.open(com.sellara.runningdiary.ui.running.RunningActivity::class.java)
        // The running screen sets the picture as its window background, so the decor view's
        // background is a BitmapDrawable.
        assertTrue(running.window.decorView.background is android.graphics.drawable.BitmapDrawable)
    }
}
