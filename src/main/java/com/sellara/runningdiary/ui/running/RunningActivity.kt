/*
 * Runs the running screen. onCreate picks a background from preferences, cached bitmaps or the
 * wallpaper, then binds views to listener objects that each receive this activity. It also starts
 * the tracking service and asks for location, activity recognition and background location one
 * request at a time. While a run is going, runtime state is read from FRunningService: through
 * runningService, segments and the timer task, and through EventBus events (location samples,
 * pause, resume, GPS state, finish) handled on the main thread. The pause button also acts as a
 * press-and-hold control whose ring animation starts in onTouch and ends in hideRing. The map
 * lives in a fragment tagged "map", and onDestroy releases the event subscription and the timer.
 */
package com.sellara.runningdiary.ui.running

import android.Manifest
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.scale
import androidx.fragment.app.Fragment

import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.Cache
import com.sellara.runningdiary.model.Notifications
import com.sellara.runningdiary.ui.information.DetailActivity
import com.sellara.runningdiary.ui.maps.TMapFragment
import com.sellara.runningdiary.ui.views.DashboardView
import com.sellara.runningdiary.ui.views.FixedTrackView
import com.sellara.runningdiary.ui.views.GpsView
import com.sellara.runningdiary.ui.views.NextGoalView
import com.sellara.runningdiary.ui.views.RealtimeSpeedView
import com.sellara.runningdiary.ui.views.StopRingView

import app.util.CommonUtils
import app.util.ReportEventTask
import app.model.data.CloseMapEvent
import app.model.data.ResumeEvent
import app.model.data.LocationSample
import app.model.data.PauseEvent
import app.model.data.GpsStateEvent
import app.model.data.RunningFinishEvent
import app.model.data.MapClosingEvent
import app.util.isOreoOrLater
import app.util.isQOrLater
import app.util.logInfo
import app.util.postEvent
import app.util.registerSubscriber
import app.sync.UserSession
import app.track.Tooltip
import app.ui.maps.LocationSource
import app.running.control.ContentRevealClickListener
import app.running.control.ExportDialogListener
import app.running.control.FinishDialogListener
import app.running.control.GpsCheckClickListener
import app.running.control.GpsClickListener
import app.running.control.GpsViewRefreshTask
import app.running.control.LockToggleClickListener
import app.running.control.MapHideListener
import app.running.control.NoImageSnackbarTask
import app.running.control.NoReadPermissionSnackbarTask
import app.running.control.OverlayRemoveTask
import app.running.control.RationaleDialogListener
import app.running.control.RefreshClickListener
import app.running.control.ResumeClickListener
import app.running.control.RunningGoalUpdateTask
import app.running.control.RunningStartClickListener
import app.running.control.RunningTimeUpdateTask
import app.running.control.SettingsDialogListener
import app.running.control.StopRunnable
import app.running.control.TimerPauseTask
import app.settings.listeners.AppPrefs
import app.util.unregisterSubscriber

import java.io.File
import java.util.Timer
import java.util.TimerTask

import kotlin.math.roundToInt

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 跑步界面
 */
class RunningActivity : AppCompatActivity(), View.OnTouchListener, LocationSource {

    /**
     * Hides the hold-to-stop ring when the press ends. It does nothing once the service is
     * stopping, so the ring stays visible while the stop runs.
     */
    fun hideRing() {
        if (runningService.isStopping) return
        // Cancels the progress and fade-in set started in onTouch so it cannot keep raising alpha
        // while the ring fades out.
        ringAnimator?.cancel()
        ringView.animate().alpha(0f).setDuration(250).start()
        // Releasing before the 1000 ms delay posted in onTouch removes the pending
        // hideRingRunnable, so a short press never reaches it.
        rootContainer.removeCallbacks(hideRingRunnable)
    }

    /**
     * 启动跑步
     */
    fun onStartRequested() {
        // Location needs GPS and a battery-optimization exemption. Without the exemption the user
        // only gets a dialog, and nothing else happens.
        if (CommonUtils.isIgnoringBatteryOptimizations(this)) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // The tooltip is anchored to the GPS indicator and hidden again after a delay.
                // Returning here leaves goImage enabled so the user can tap again after turning
                // GPS on.
                Tooltip(this, gpsView, R.string.require_gps_enabled, 1).run {
                    reposition()
                    Tooltip.hideDelayed(this)
                }
                return
            }
            // Disabled before the animation starts so a second tap during the 200 ms fade cannot
            // start the sequence twice.
            goImage.isEnabled = false

            // ViewPropertyAnimator starts on its own, so no start() call is needed. The overlay
            // shrinks to 0.93 horizontally, grows to 1.03 vertically and fades to 0 over
            // scaleDuration, and only then does OverlayRemoveTask run.
            prepareContainer.animate().scaleX(goScaleX).scaleY(1.03f).alpha(0f).setDuration(scaleDuration)
                .withEndAction(OverlayRemoveTask(this))
        } else {
            AlertDialog.Builder(this).setTitle(R.string.request_permission)
                .setIcon(R.mipmap.ic_launcher).setMessage(R.string.ibo_rationale)
                .setPositiveButton(android.R.string.ok, ExportDialogListener(this)).show()
        }
    }

    /**
     * 启动 前台服务
     */
    fun startRunningService() {
        // Checked before taking the lock so calls made after tracking has begun return at once.
        // The synchronized block keeps two callers on this activity from both reaching
        // startService.
        if (FRunningService.isTracking) return
        synchronized(this) {
            // The service is started only with fine location granted. Otherwise the permission
            // request below is the path that later starts it.
            if (checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this, FRunningService::class.java)
                // From Oreo on, a service meant to run in the foreground has to be started with
                // startForegroundService.
                if (isOreoOrLater()) {
                    logInfo("startForegroundService(intent)")
                    startForegroundService(intent)
                } else {
                    logInfo("startService(intent)")
                    startService(intent)
                }
                // The service can start with GPS off. The indicator is set to state 2 here, and
                // that is one of the two states for which onEvent(GpsStateEvent) shows a status
                // message.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpsView.state = 2
                    gpsView.post(GpsViewRefreshTask(this))
                }
            } else {
                // State 3 marks the indicator while the permission answer is pending.
                gpsView.state = 3
                // The result comes back to onRequestPermissionsResult (100), which starts the service.
                requestPermissions(arrayOf(ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 100)
            }
        }
    }

    /**
     * 创建 地图 fragment
     */
    fun createMapFragment(): Fragment {
        // Both flags are false, so the fragment is built as the live, small map.
        val args = Bundle().apply {
            putBoolean("isStatic", false)
            putBoolean("isBigMap", false)
        }
        return TMapFragment().apply {
            arguments = args
        }
    }

    /**
     * 显示 地图
     * @return 是否新添加
     */
    fun showMapFragment(): Boolean {
        // mapFragment is null only after removeMapFragment, so a fragment is created again only
        // after an explicit removal.
        if (mapFragment == null) {
            mapFragment = createMapFragment()
        }
        // The tag lookup stops a second transaction while the fragment is already attached. For
        // example, calling twice returns true and then false.
        if (supportFragmentManager.findFragmentByTag("map") == null) {
            supportFragmentManager.beginTransaction().replace(R.id.mapContainer, mapFragment!!, "map").commit()
            return true
        }
        return false
    }

    /**
     * 移除 地图
     * @return 是否已显示
     */
    fun removeMapFragment(): Boolean {
        // Clearing the field first means the next showMapFragment builds a fresh fragment instead
        // of reusing the removed one.
        mapFragment = null
        val map = supportFragmentManager.findFragmentByTag("map")
        return if (map == null) false
        else {
            supportFragmentManager.beginTransaction().remove(map).commit()
            true
        }
    }

    /** The live map draws the route the service records. */
    override val segments: ArrayList<ArrayList<DoubleArray>>
        get() = runningService.segments

    /**
     * 跑步 服务
     */
    val runningService: FRunningService get() = FRunningService.instance!!

    /**
     * 折叠地图视图
     */
    fun collapseMapViews() {
        // The flag guards against repeated collapses from a back press and a CloseMapEvent
        // arriving together. It is not reset in this method, and while it is set
        // onEvent(LocationSample) skips track redraws.
        if (mapCollapsing) return
        mapCollapsing = true
        // Subscribers hear about the close before the 300 ms animation starts, not when it ends.
        postEvent(MapClosingEvent())
        val animatorSet = AnimatorSet()
        animatorSet.duration = mapAnimDuration
        animatorSet.interpolator = decelerateInterpolator
        // The end of the shrink-to-0.9-and-fade animation is handled by MapHideListener, which
        // receives this activity.
        animatorSet.addListener(MapHideListener(this))
        val animX = ObjectAnimator.ofFloat(mapViewsContainer, "scaleX", 1f, .9f)
        val animY = ObjectAnimator.ofFloat(mapViewsContainer, "scaleY", 1f, .9f)
        val animA = ObjectAnimator.ofFloat(mapViewsContainer, "alpha", 1f, 0f)
        animatorSet.playTogether(animX, animY, animA)
        animatorSet.start()
    }

    /**
     * LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the status bar, and the
     * transparent bar color lets the window background show through it.
     */
    fun makeStatusBarTransparent() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * 切换 仪表板布局
     */
    fun toggleDashboardLayout() {
        // The flag is true while the dashboard is in front and the track is hidden. It is false
        // while the dashboard is dimmed to 0.175 with elevation 0 and the track sits above it at
        // elevation 1.
        if (isDashboardExpanded) {
            dashboard.apply {
                visibility = View.VISIBLE
                alpha = .175f
                elevation = 0f
            }
            trackView?.apply {
                visibility = View.VISIBLE
                alpha = 1f
                elevation = 1f
            }
            // The track is redrawn from the service's segments when it becomes visible, because
            // onEvent(LocationSample) does not update it while it is hidden.
            trackView?.setTrack(runningService.segments)
        } else {
            dashboard.apply {
                visibility = View.VISIBLE
                alpha = 1f
                elevation = 1f
            }
            trackView?.visibility = View.INVISIBLE
        }
        // onCreate calls this once with the flag false. That leaves the dashboard opaque, the
        // track invisible and the flag true.
        isDashboardExpanded = !isDashboardExpanded
    }

    /**
     * Back always leaves when no run is tracked. While running, it first closes an open map and
     * otherwise only shows the long-press hint. When tracking is not running (paused), it stops
     * tracking and then leaves.
     */
    override fun onBackPressed() {
        if (FRunningService.isNotTracking) super.onBackPressed()
        else if (runningService.isRunning) {
            if (mapViewsContainer.visibility == View.VISIBLE) {
                collapseMapViews()
            } else {
                Tooltip(this, pauseImage, R.string.long_press_to_stop, 0).run {
                    reposition()
                    Tooltip.hideDelayed(this)
                }
            }
        } else {
            runningService.stopTracking()
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 高级会员
        if (!UserSession.isMembershipValid()) {
            finish()
            return
        }
        var shouldFallback = false
        // Background modes used here: 0 is a plain color, 1 is the system wallpaper and 2 is a
        // custom image. Modes 1 and 2 need storage read permission, so without it the mode falls
        // back to 0.
        backgroundMode = AppPrefs.runningBgMode
        if (checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            && backgroundMode != 0
        ) {
            backgroundMode = 0
            // Posting with a zero delay runs the snackbar task after onCreate has finished and the
            // content view exists.
            window.decorView.postDelayed(NoReadPermissionSnackbarTask(this), 0)
        }

        // 自定义背景 没有图片
        if (checkSelfPermission(READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            AppPrefs.runningBgMode == 2
        ) {
            // Only the blankness of this preference is checked. The image itself is read later
            // from filesDir/running_bg_image.
            val uri = AppPrefs.preferences.getString("runningBgImage", "")!!
            if (uri.isBlank()) {
                backgroundMode = 0
                window.decorView.postDelayed(NoImageSnackbarTask(this), 0)
            }
        }

        // Modes 1 and 2 get the image layout and everything else gets the plain layout. This must
        // come before any findViewById below.
        setContentView(
            if (backgroundMode == 1 || backgroundMode == 2) {
                R.layout.activity_running_image
            } else {
                R.layout.activity_running
            }
        )

        // A cached bitmap is tried first, blurred or plain to match the preference. shouldFallback
        // becomes true only when one was applied, and then the decoding below is skipped.
        if (backgroundMode == 1 || backgroundMode == 2) {
            when {
                AppPrefs.isRunningBgBlur() -> {
                    if (Cache.runningBgImageBlur != null) {
                        window.decorView.background = BitmapDrawable(Cache.runningBgImageBlur)
                        shouldFallback = true
                    }

                }
                else -> {
                    if (Cache.runningBgImage != null) {
                        window.decorView.background = BitmapDrawable(Cache.runningBgImage)
                        shouldFallback = true
                    }
                }

            }
        }
        if (!shouldFallback) {
            logInfo("没有使用 缓存")
            when (backgroundMode) {

                // 使用背景颜色
                !in 1..2 -> {
                    // Any mode outside 1..2, including the forced 0 above, uses the plain
                    // running_bg color.
                    window.decorView.background = ColorDrawable(getColor(R.color.running_bg))
                }
                // 动态获取用户背景
                1 -> {
                    val wallpaperManager = WallpaperManager.getInstance(this)
                    when {
                        AppPrefs.isRunningBgBlur() -> {
                            // The cast assumes the wallpaper is a BitmapDrawable.
                            val drawable = wallpaperManager.drawable as BitmapDrawable
                            drawable.bitmap.run {
                                // Scales to a third on each side before blurring. For example, a
                                // 1080x2340 wallpaper becomes 360x780, which lowers the blur cost.
                                val bigBitmap = scale(width / 3, height / 3)
                                CommonUtils.blurBitmap(this@RunningActivity, bigBitmap, 25)
                                val bitmapDrawable = BitmapDrawable(bigBitmap)
                                // The first computed bitmap is kept in Cache so the next onCreate
                                // takes the cached branch above.
                                if (Cache.runningBgImageBlur == null) {
                                    Cache.runningBgImageBlur = bigBitmap
                                }
                                window.decorView.background = bitmapDrawable
                            }


                        }
                        else -> {
                            window.decorView.background = wallpaperManager.drawable
                            if (Cache.runningBgImage == null) {
                                Cache.runningBgImage = wallpaperManager.drawable.toBitmap()
                            }
                        }
                    }

                }
                // 自定义图片
                2 -> {
                    val file = File(filesDir, "running_bg_image")
                    // decodeFile returns null for a missing or unreadable file, and then this
                    // branch sets no background.
                    val src = BitmapFactory.decodeFile(file.path)
                    src?.run {
                        if (AppPrefs.isRunningBgBlur()) {
                            // Same one-third downscale and radius-25 blur as the wallpaper path,
                            // stored in the same blur cache slot.
                            val smallBitmap = scale(width / 3, height / 3)
                            CommonUtils.blurBitmap(this@RunningActivity, smallBitmap, 25)
                            val bitmapDrawable = BitmapDrawable(smallBitmap)
                            if (Cache.runningBgImageBlur == null) {
                                Cache.runningBgImageBlur = smallBitmap
                            }
                            window.decorView.background = bitmapDrawable
                        } else {
                            val bitmapDrawable = BitmapDrawable(src)
                            if (Cache.runningBgImage == null) {
                                Cache.runningBgImage = src
                            }
                            window.decorView.background = bitmapDrawable
                        }
                    }
                }
            }

        }
        makeStatusBarTransparent()
        val metrics = DisplayMetrics()
        val display = windowManager.defaultDisplay
        display.getMetrics(metrics)
        // The location manager must be set before startRunningService, which reads it for the GPS
        // provider check.
        locationManager = getSystemService(LocationManager::class.java)
        rootContainer = findViewById(R.id.rootContainer)
        gpsView = findViewById(R.id.gpsView)
        topText = findViewById(R.id.txtTop)
        gpsView.setOnClickListener(GpsClickListener(this))
        prepareContainer = findViewById(R.id.prepare_container)
        goalView = findViewById(R.id.viewGoal)
        goalText = findViewById(R.id.txtGoal)
        countText = findViewById(R.id.txtCount)
        val description = findViewById<TextView>(R.id.txtDesc)
        goImage = findViewById(R.id.imgGo)
        goImage.setOnClickListener(RunningStartClickListener(this))
        mapViewsContainer = findViewById(R.id.mapViewsContainer)
        realtimeSpeedView = findViewById(R.id.realtimeSpeed)
        runningContainer = findViewById(R.id.runningContainer)
        trackView = findViewById(R.id.track)
        trackView?.setOnClickListener(ResumeClickListener(this))
        dashboard = findViewById(R.id.dashboardView)
        dashboard.setOnClickListener(RefreshClickListener(this))
        // Run once so the screen opens with the dashboard in front and the track hidden.
        toggleDashboardLayout()
        pauseImage = findViewById(R.id.imgPause)
        pauseImage.setOnTouchListener(this)
        pauseImage.setOnClickListener(GpsCheckClickListener(this))
        mapImage = findViewById(R.id.imgMap)
        mapImage.setOnClickListener(ContentRevealClickListener(this))
        lockImage = findViewById(R.id.imgLock)
        lockImage.setOnClickListener(LockToggleClickListener(this))
        ringView = findViewById(R.id.ring)
        val mapContainer = findViewById<FrameLayout>(R.id.mapContainer)
        // Starts the service or, without fine location, begins the permission chain handled by
        // onRequestPermissionsResult.
        startRunningService()
        // Steps are counted with activity recognition (Android 10 and later), asked for once
        // location is granted; the answer comes back as 101.
        if (isQOrLater() && checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION), 101)
        }
        // Shows the stored goal at once. RunningGoalUpdateTask then runs on the shared executor,
        // off the main thread.
        goalText.text = AppPrefs.goal.toString()
        CommonUtils.executor.execute(RunningGoalUpdateTask(this))
        // Registered after all views are bound, because every event handler here touches views.
        registerSubscriber(this)
        // TimerPauseTask runs 390 ms after onCreate on the main thread and receives this activity.
        rootContainer.postDelayed(TimerPauseTask(this), 390)
    }

    override fun onDestroy() {
        unregisterSubscriber(this)
        // Cancelling the Timer stops timerTask from posting further updates to a destroyed screen.
        timer.cancel()
        // Clearing the cached camera position means a later screen does not start from this run's
        // map view.
        Cache.cameraPosition = null
        logInfo("onDestroy r a")
        super.onDestroy()
    }

    /**
     * 跑步结束
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: RunningFinishEvent) {
        // -1 means there is no record to open. A failed save shows a dialog that cannot be
        // cancelled.
        if (event.saveFailed) {
            AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title)
                .setMessage(getString(R.string.save_data_error))
                .setPositiveButton(android.R.string.ok, FinishDialogListener(this))
                .setCancelable(false).create().show()
        } else {
            // A run flagged too short is only noted in Notifications, and the screen closes
            // without opening a record.
            if (event.tooShort) {
                Notifications.runningTooShort = true
                finish()
            } else {
                val id = event.recordId
                if (id == -1L) finish()
                else {
                    // The saved record opens in DetailActivity under the "id" extra. This screen
                    // then finishes so back does not return to a finished run.
                    val intent = Intent(this, DetailActivity::class.java)
                    intent.putExtra("id", id)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    override fun onLowMemory() {
        // The flag is set before the memory dump is reported on the executor, so the report does
        // not block the main thread.
        lowMemory = true
        val msg = "Low Memory:" + CommonUtils.dumpMemoryInfo()
        CommonUtils.executor.execute(ReportEventTask(msg))
        super.onLowMemory()
    }

    /** From Q on, location while the screen is off; its answer is 102. */
    private fun requestBackgroundLocation() {
        if (isQOrLater() && checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), 102)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        // The rejection text depends only on the API level. From Q on, the message about
        // background location is used even for request 100.
        @StringRes val reason =
            if (isQOrLater()) R.string.exp_on_bg_location_rejected else R.string.exp_on_location_rejected
        when (requestCode) {
            100 -> {
                // An empty result array means the request was interrupted, and it is handled like
                // a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-checked because the service may already be tracking, and
                    // startRunningService would return anyway.
                    if (FRunningService.isNotTracking) startRunningService()
                    // From Q on, steps (101) are asked for next, then location while the screen
                    // is off (102): one request at a time.
                    if (isQOrLater() && checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION), 101)
                    } else requestBackgroundLocation()
                } else {
                    // RationaleDialogListener handles the Settings button, and Cancel leaves the
                    // service unstarted.
                    AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title)
                        .setMessage(reason)
                        .setPositiveButton(R.string.settings, RationaleDialogListener(this))
                        .setNegativeButton(android.R.string.cancel, null).show()
                }
            }
            102 -> {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.exp_on_bg_location_rejected)
                        .setPositiveButton(R.string.settings, SettingsDialogListener(this))
                        .setNegativeButton(android.R.string.cancel, null).show()
                }
            }
            101 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The sensor is registered only if the service already exists. A safe call is
                    // used, so a missing instance is skipped.
                    FRunningService.instance?.registerSensor()
                    requestBackgroundLocation()
                } else {
                    AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.exp_on_a_r_rejected)
                        .setPositiveButton(R.string.settings, SettingsDialogListener(this))
                        .setNegativeButton(android.R.string.cancel, null).show()
                }
            }
        }
    }

    /**
     * Returns false so the press is not consumed and the click listener set on pauseImage still
     * receives the tap.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each press restarts the ring from zero progress and alpha at a fixed -130 degree
                // rotation.
                ringView.rotation = -130f
                ringView.alpha = 0f
                ringView.visibility = View.VISIBLE
                val set = AnimatorSet()
                val movePath = DecelerateInterpolator()
                // Progress goes from 0 to 100 over 1000 ms with deceleration, while the fade-in
                // finishes in 350 ms.
                val anim = ObjectAnimator.ofFloat(ringView, "progress", 0f, 100f)
                    .setDuration(1000)
                anim.interpolator = movePath
                val fadeIn = ObjectAnimator.ofFloat(ringView, "alpha", 0f, 1f)
                fadeIn.duration = 350
                set.playTogether(anim, fadeIn)
                set.start()
                ringAnimator = set
                // Matches the progress duration, so hideRingRunnable runs only when the ring has
                // filled before release.
                rootContainer.postDelayed(hideRingRunnable, 1000)
            }


            MotionEvent.ACTION_CANCEL -> hideRing()


            MotionEvent.ACTION_UP -> hideRing()
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: PauseEvent) {
        pauseImage.setImageResource(R.drawable.ic_round_play_arrow)
        // The dashboard pulse marks the paused state until the ResumeEvent handler cancels it.
        dashboard.pulseAnimator.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: ResumeEvent) {
        pauseImage.setImageResource(R.drawable.ic_baseline_pause_24)
        dashboard.pulseAnimator.cancel()
        // Alpha is reset because a cancelled pulse can leave the main text partly faded.
        dashboard.mainText.alpha = 1f
    }

    /**
     * 更新 GPS 指示灯状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: GpsStateEvent) {
        // The old state is kept so the status message shows only on a change into state 2 or 3.
        // For example, 1→2 shows it, but 2→2 does not.
        val oldState = gpsView.state
        gpsView.state = runningService.gpsState
        if (runningService.gpsState != oldState && (runningService.gpsState == 2
                    || runningService.gpsState == 3)
        ) {
            gpsView.showStatus(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(sample: LocationSample) {
        // The summary is bound on every sample, but speed points are added only while the run is
        // active.
        dashboard.bindSummary(sample)
        if (runningService.isRunning) {
            realtimeSpeedView.run {
                data.add(sample.location.speed)
                // 只保留视图宽度能显示的速度点
                if (width > 0) {
                    // Keeps as many points as fit across the view. For example, a width of 300
                    // with a pointSpacing of 10 gives 31 points, and the oldest are dropped first.
                    val maxCount = (width / pointSpacing).roundToInt() + 1
                    while (data.size > maxCount) {
                        data.removeAt(0)
                    }
                }
                invalidate()
            }
        }
        // The track is redrawn only while it is visible and the map is not collapsing.
        if (!mapCollapsing && !isDashboardExpanded) {
            trackView?.setTrack(runningService.segments)
        }
    }

    /**
     * No thread mode is set, so this runs on the thread that posted the event.
     */
    @Subscribe
    fun onEvent(event: CloseMapEvent) {
        collapseMapViews()
    }


    /**
     * 跑步 计时任务
     */
    val timerTask = object : TimerTask() {
        override fun run() {
            // Checks isNotTracking first, because runningService throws when no service instance
            // exists.
            if (FRunningService.isNotTracking || runningService.isStopping) return
            dashboard.post(RunningTimeUpdateTask(this@RunningActivity))
        }
    }

    /**
     * Cancelled in onDestroy. A cancelled Timer cannot schedule timerTask again.
     */
    val timer = Timer()
    /**
     * JvmField exposes these as plain fields to the listener and task classes that receive this
     * activity.
     */
    @JvmField
    val animDuration: Long = 200
    val scaleDuration: Long = 200
    @JvmField
    val goScaleX = 0.93f
    /**
     * Created with the activity. onTouch posts it with a 1000 ms delay, and hideRing removes it.
     */
    val hideRingRunnable: Runnable = StopRunnable(this)
    @JvmField
    val mapAnimDuration: Long = 300
    @JvmField
    val decelerateInterpolator = DecelerateInterpolator(2f)
    /**
     * A fragment is built when the activity is constructed, so the first showMapFragment call
     * reuses it.
     */
    var mapFragment: Fragment? = createMapFragment()

    var isActive = true
    lateinit var locationManager: LocationManager
    lateinit var rootContainer: ConstraintLayout
    lateinit var topText: TextView
    lateinit var gpsView: GpsView
    lateinit var prepareContainer: ConstraintLayout
    lateinit var goImage: ImageView
    lateinit var countText: TextView
    lateinit var goalView: NextGoalView
    lateinit var goalText: TextView
    lateinit var runningContainer: ConstraintLayout
    /**
     * Nullable, and every use here is a safe call, so a layout without R.id.track leaves it null
     * without failing.
     */
    var trackView: FixedTrackView? = null
    lateinit var mapViewsContainer: FrameLayout
    lateinit var ringView: StopRingView
    lateinit var pauseImage: ImageView
    lateinit var mapImage: ImageView
    lateinit var lockImage: ImageView
    lateinit var dashboard: DashboardView
    /**
     * True while the dashboard is opaque and the track hidden, as set by toggleDashboardLayout.
     */
    var isDashboardExpanded = false
    lateinit var realtimeSpeedView: RealtimeSpeedView
    @JvmField
    var ringActive = false
    /**
     * Holds the current press animation so hideRing can cancel it.
     */
    var ringAnimator: AnimatorSet? = null
    @JvmField
    var mapCollapsing = false
    var lowMemory = false
    @JvmField
    var backgroundDrawable: Drawable? = null
    /**
     * 0, 1 or 2 after onCreate. It can be lower than the saved preference when permission or an
     * image is missing.
     */
    var backgroundMode = 0

    companion object {
        const val DEFAULT_STATE = 0
    }
}
