/*
 * Builds the settings screen from the root preferences XML, looks up each preference by key, keeps
 * the often-used ones in lateinit fields and attaches the listener objects that handle their
 * clicks and changes. Login state decides which account rows are visible, first from UserSession
 * when the screen is created and later from register, login and logout events on the event bus.
 * Upload events rewrite the sync row's summary. Choosing a background image takes two activity
 * results: 123 copies the picked file into the cache and opens the crop screen, whose result
 * returns as 122.
 */
package com.sellara.runningdiary.ui.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import androidx.transition.TransitionManager
import app.model.data.RecordUploadingEvent
import app.model.data.LoginSuccessEvent
import app.model.data.LogoutEvent
import app.model.data.RecordsUploadedEvent
import app.model.data.RegisterSuccessEvent
import app.settings.listeners.AccountPreferenceClickListener
import app.settings.listeners.AppPrefs
import app.settings.listeners.BackgroundLocationPreferenceListener
import app.settings.listeners.CopyQqGroupListener
import app.settings.listeners.GoalChangeListener
import app.settings.listeners.GoalSummaryProvider
import app.settings.listeners.LocationPermissionPreferenceListener
import app.settings.listeners.LocationSetupPreferenceListener
import app.settings.listeners.LogoutPreferenceClickListener
import app.settings.listeners.MembershipPreferenceListener
import app.settings.listeners.NumericInputBinder
import app.settings.listeners.OpenArticleListener
import app.settings.listeners.PickImageListener
import app.settings.listeners.RequestStoragePermissionListener
import app.settings.listeners.ResetPasswordPreferenceListener
import app.settings.listeners.RunningBgChangeListener
import app.settings.listeners.ShowItemsClickListener
import app.settings.listeners.StoragePermissionListener
import app.settings.listeners.SyncPreferenceChangeListener
import app.settings.listeners.SyncPreferenceClickListener
import app.sync.UserSession
import app.util.CommonUtils
import app.util.isQOrLater
import app.util.logInfo
import app.util.openAppSettings
import app.util.registerSubscriber
import app.util.unregisterSubscriber
import com.sellara.runningdiary.R
import com.google.android.material.snackbar.Snackbar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.util.getFilePath
import app.util.openActivity
import com.sellara.runningdiary.ui.account.UserInfoActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Every lateinit preference field is assigned only in onCreatePreferences, so updateLoginState,
 * onResume and the event handlers depend on that method having run first.
 */
class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Visible only while logged out; updateLoginState always sets it opposite to logoutPref and
     * infoPref.
     */
    lateinit var loginPref: Preference
    lateinit var infoPref: Preference
    lateinit var logoutPref: Preference
    lateinit var runningBgPref: ListPreference
    lateinit var resetPasswordPref: Preference
    lateinit var runningBgImagePref: Preference
    /**
     * Its summary also serves as the upload progress display, overwritten by the two upload event
     * handlers below.
     */
    lateinit var syncNowPref: Preference
    /**
     * Visible only when AppPrefs.runningBgMode is not 0.
     */
    lateinit var runningBgBlurPref: Preference

    //权限设置
    lateinit var activityRecognitionPref: CheckBoxPreference
    /**
     * Used only on Android Q or later; onResume hides it on older versions.
     */
    lateinit var backgroundLocationPref: CheckBoxPreference
    lateinit var batteryOptimizationPref: CheckBoxPreference
    lateinit var locationPref: CheckBoxPreference
    lateinit var readStoragePermissionPref: CheckBoxPreference

    /**
     * Pairs a Calendar day constant with its short localized name, for example (Calendar.MONDAY,
     * "Mon") in an English locale. onCreatePreferences fills it with Saturday, Sunday and Monday
     * and searches it to label the stored first day of the week.
     */
    @JvmField
    val dayOfWeekLabels: ArrayList<Pair<Int, String>> = ArrayList(7) // 缓存星期的标签

    /**
     * Unregisters from the event bus, matching the registration at the start of
     * onCreatePreferences, so no events reach this fragment after it is destroyed.
     */
    override fun onDestroy() {
        unregisterSubscriber(this)
        super.onDestroy()
    }

    fun openPermissionSettings() {
        openAppSettings(activity)
    }

    /* 检查用户是否拥有活动识别权限*/
    fun hasActivityRecognitionPermission(): Boolean {
        // Any result other than PERMISSION_GRANTED, such as a denial, makes this return false.
        return ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACTIVITY_RECOGNITION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * With true, the logout, info, sync and resetPassword rows are shown and the login row is
     * hidden; false does the reverse. The sync and resetPassword rows are looked up by key on
     * every call, and the !! throws if either key is absent from the XML.
     */
    fun updateLoginState(login: Boolean) {
        if (login) {
            loginPref.isVisible = false
            logoutPref.isVisible = true
            infoPref.isVisible = true
            findPreference<Preference>("sync")!!.isVisible = true
            findPreference<Preference>("resetPassword")!!.isVisible = true
        } else {
            loginPref.isVisible = true
            logoutPref.isVisible = false
            infoPref.isVisible = false
            findPreference<Preference>("sync")!!.isVisible = false
            findPreference<Preference>("resetPassword")!!.isVisible = false
        }
    }


    /* 向用户说明申请权限的理由*/
    fun showPermissionRationaleDialog() {
        // The OK button passes control to RequestStoragePermissionListener with this fragment.
        // There is no negative button, so closing the dialog any other way runs no listener.
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.request_permission)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.read_rationale)
                .setPositiveButton(android.R.string.ok, RequestStoragePermissionListener(this))
                .show()
    }


    /**
     * A result other than RESULT_OK, such as a cancelled picker or crop screen, returns before the
     * request code is examined, and the superclass is not called in that case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // 122 is the crop screen started in the 123 branch. This branch only changes the
            // summary text and does not read the returned intent.
            122 -> {
                runningBgImagePref.summary = getString(R.string.image_set)
            }

            // 123 carries the picked image URI. A null intent, or a URI for which getFilePath
            // returns null, ends here without opening the crop screen.
            123 -> {
                intent?.let {
                    //拿到uri数据
                    val sourceUri = it.data
                    //根据uri获取真实路径
                    val filePath = getFilePath(requireContext(), sourceUri)
                    if (filePath != null) {
                        //创建File对象
                        val sourceFile = File(filePath)
                        //创建新的临时文件保存裁剪的照片
                        val targetFile = File(requireContext().cacheDir, "running_bg_temp")
                        // The cache file has the same name on every pick, which is why copyTo
                        // below overwrites it. deleteOnExit removes it only when the process exits
                        // normally.
                        targetFile.deleteOnExit()
                        //从源文件拷贝到临时文件
                        sourceFile.copyTo(targetFile, true)
                        //用文件创建Uri对象，随后传给裁剪界面
                        val targetUri = Uri.fromFile(targetFile)
                        logInfo("读取图像文件到 缓存 目录：$targetUri")
                        //创建图片编辑界面
                        val cropIntent = Intent(requireContext(), CropImageActivity::class.java)
                        // The crop screen receives the cache file's URI under the "uri" extra.
                        // Request code 122 routes its result back to the branch above.
                        cropIntent.putExtra("uri", targetUri)
                        startActivityForResult(
                                cropIntent,
                                122
                        )
                    }
                }
            }
        }
        // Reached for every OK result, after the matching branch has run.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Registration happens here and unregistration in onDestroy, so the subscription lasts
        // from preference creation to fragment destruction.
        registerSubscriber(this)
        setPreferencesFromResource(R.xml.root_preferences, rootKey)
        // The labels are built only while the list is empty, so a later call on the same instance
        // reuses them. Setting DAY_OF_WEEK stays within the calendar's current week, and the "EEE"
        // pattern prints only the weekday, so each label depends only on the locale, for example
        // "Sat" for Saturday in English.
        if (dayOfWeekLabels.isEmpty()) {
            dayOfWeekLabels.clear()
            val fmt = SimpleDateFormat("EEE", Locale.getDefault())
            val calendar = Calendar.getInstance()
            calendar[Calendar.DAY_OF_WEEK] = Calendar.SATURDAY
            dayOfWeekLabels.add(Pair(Calendar.SATURDAY, fmt.format(calendar.time)))
            calendar[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
            dayOfWeekLabels.add(Pair(Calendar.SUNDAY, fmt.format(calendar.time)))
            calendar[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
            dayOfWeekLabels.add(Pair(Calendar.MONDAY, fmt.format(calendar.time)))
        }
        /* 周跑目标的设置*/
        val goalPreferences = findPreference<SeekBarPreference>("goal")
        // Both are assigned without being constructed, so they carry no reference to this
        // fragment.
        goalPreferences?.summaryProvider = GoalSummaryProvider
        goalPreferences?.onPreferenceChangeListener = GoalChangeListener

        /* 体重*/
        val weightPreference: EditTextPreference? = findPreference("weight")
        // The weight key must exist, or the !! throws. The binder is applied to the text field
        // each time the edit dialog binds it.
        weightPreference!!.setOnBindEditTextListener(NumericInputBinder)

        /* 一周的起始日*/
        val firstOpenPreference = findPreference<Preference>("first")!!
        val openDay: Int = AppPrefs.firstDayOfWeek
        // firstOrNull returns null for any day not in the list. For example, a stored
        // Calendar.TUESDAY (3) leaves the summary null, so no label is shown.
        val openDayLabel = dayOfWeekLabels.firstOrNull { it.first == openDay }
        firstOpenPreference.summary = openDayLabel?.second
        firstOpenPreference.onPreferenceClickListener = ShowItemsClickListener(
                this, firstOpenPreference
        )
        logoutPref = findPreference("logout")!!
        loginPref = findPreference("login")!!
        infoPref = findPreference("info")!!
        //背景模式
        runningBgPref = findPreference("running_bg")!!
        runningBgBlurPref = findPreference("running_bg_blur")!!
        runningBgImagePref = findPreference("runningBgImage")!!
        val preferences = AppPrefs.preferences
        val uri = preferences.getString("runningBgImage", "")!!
        // A missing key gives the "" default, and an empty or whitespace-only stored value also
        // counts as no image.
        runningBgImagePref.summary =
                if (!uri.isBlank()) getString(R.string.image_set) else getString(R.string.no_image_set)
        // Modes work as follows: 0 hides both the blur and image rows, 2 shows both, and any other
        // value shows only blur. For example, mode 1 makes the blur row visible and hides the
        // image row.
        runningBgBlurPref.isVisible = AppPrefs.runningBgMode != 0
        runningBgImagePref.isVisible = AppPrefs.runningBgMode == 2
        runningBgPref.onPreferenceChangeListener = RunningBgChangeListener(this)
        runningBgImagePref.onPreferenceClickListener = PickImageListener(this)
        runningBgBlurPref.onPreferenceChangeListener = SyncPreferenceChangeListener(this)
        logoutPref.onPreferenceClickListener = LogoutPreferenceClickListener(this)
        // Sets the initial visibility from whether UserSession holds a token. Later changes arrive
        // through the event handlers below.
        updateLoginState(UserSession.hasToken())
        syncNowPref = findPreference("syncNow")!!
        syncNowPref.onPreferenceClickListener = MembershipPreferenceListener(this)
        resetPasswordPref = findPreference("resetPassword")!!
        resetPasswordPref.onPreferenceClickListener = ResetPasswordPreferenceListener(this)
        // Each permission key must exist here because onResume reads and writes these fields on
        // every resume.
        batteryOptimizationPref = findPreference("hasPermissionIBO")!!
        locationPref = findPreference("hasPermissionLocation")!!
        backgroundLocationPref = findPreference("hasPermissionBgLocation")!!
        readStoragePermissionPref = findPreference("hasPermissionReadStorage")!!
        activityRecognitionPref = findPreference("hasPermissionActivityRecognition")!!
        locationPref.onPreferenceClickListener = (LocationPermissionPreferenceListener(this))
        activityRecognitionPref.onPreferenceClickListener = SyncPreferenceClickListener(this)
        loginPref.onPreferenceClickListener = (AccountPreferenceClickListener(this))
        // Opens the user info screen and returns true, marking the click as handled.
        infoPref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            openActivity(requireContext(), UserInfoActivity::class.java)
            true
        }
        backgroundLocationPref.onPreferenceClickListener = BackgroundLocationPreferenceListener(this)
        readStoragePermissionPref.onPreferenceClickListener = (StoragePermissionListener(this))
        batteryOptimizationPref.onPreferenceClickListener = LocationSetupPreferenceListener(this)
        // The help row is optional and is looked up with a safe call, unlike most rows, which use
        // !!.
        val helpPreference = findPreference<Preference>("help")
        helpPreference?.onPreferenceClickListener = OpenArticleListener(this)
        val versionPreference = findPreference<Preference>("version")
        val packageManager = requireContext().packageManager
        // Flags 0 requests only basic package information. The summary shows versionName as it is
        // stored in the package.
        val packageInfo = packageManager.getPackageInfo(requireContext().packageName, 0)
        versionPreference!!.summary = packageInfo.versionName
        val joinPreference = findPreference<Preference>("communication")
        joinPreference!!.onPreferenceClickListener = CopyQqGroupListener(this)
    }

    /**
     * MAIN_ORDERED queues delivery onto the main thread even when the event is posted from it.
     * Preference views are therefore changed on the UI thread, after the current work finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: RegisterSuccessEvent) {
        // Starts a transition so the visibility changes made by updateLoginState animate. If there
        // is no view yet, the rows change without animation.
        view?.let { TransitionManager.beginDelayedTransition(it as ViewGroup) }
        updateLoginState(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: LoginSuccessEvent) {
        view?.let { TransitionManager.beginDelayedTransition(it as ViewGroup) }
        updateLoginState(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: LogoutEvent) {
        view?.let { TransitionManager.beginDelayedTransition(it as ViewGroup) }
        updateLoginState(false)
    }


    /**
     * Each upload event replaces the previous summary, so only the latest progress stays visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: RecordUploadingEvent) {
        // Shows progress as the two indices, for example "syncing 3/20" when index is 3 and
        // total is 20.
        syncNowPref.summary = getString(R.string.syncing) + " " + e.index + "/" + e.total
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: RecordsUploadedEvent) {
        // When failed is 0, only the single-count text is shown. Otherwise two values are shown: for
        // example, with total = 10 and failed = 3 they are 7 and 3.
        if (e.failed == 0) {
            syncNowPref.summary = getString(R.string.d_s_c, e.total)
        } else {
            syncNowPref.summary = getString(R.string.sftaan, e.total - e.failed, e.failed)
        }
    }

    /**
     * Only request code 12 is handled. An empty grantResults, which Android delivers when the
     * request is interrupted, is treated the same as a denial.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            12 -> if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The fixed message says that without permission to read external storage, a
                // wallpaper or image cannot be set.
                Snackbar.make(requireView(), "没有读取外部存储的权限，无法设置壁纸或者图片", Snackbar.LENGTH_LONG).show()
            }
        }
    }


    /**
     * Runs on every resume, so permissions granted in system settings are shown when the user
     * returns. A checked box is made unselectable, so only missing permissions can be tapped.
     */
    override fun onResume() {
        super.onResume()
        locationPref.isChecked = ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        locationPref.isSelectable = !locationPref.isChecked
        //电池优化
        batteryOptimizationPref.isChecked =
                CommonUtils.isIgnoringBatteryOptimizations(context)
        batteryOptimizationPref.isSelectable = !batteryOptimizationPref.isChecked
        readStoragePermissionPref.isChecked = ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        readStoragePermissionPref.isSelectable = !readStoragePermissionPref.isChecked
        activityRecognitionPref.isChecked = hasActivityRecognitionPermission()
        activityRecognitionPref.isSelectable = !activityRecognitionPref.isChecked
        // Background location and activity recognition are runtime permissions only from Q onward.
        // Below Q, both rows are hidden rather than checked.
        if (isQOrLater()) {
            backgroundLocationPref.isChecked = ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            backgroundLocationPref.isSelectable = !backgroundLocationPref.isChecked
            activityRecognitionPref.isChecked = hasActivityRecognitionPermission()
            activityRecognitionPref.isSelectable = !activityRecognitionPref.isChecked
        } else {
            backgroundLocationPref.isVisible = false
            activityRecognitionPref.isVisible = false
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
