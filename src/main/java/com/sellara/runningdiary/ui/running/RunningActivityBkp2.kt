/*
 * Runs the running screen. In onCreate it picks a window background from the saved mode: a solid
 * colour, the wallpaper, or a stored image. The image can be downscaled and blurred and is kept in
 * Cache for reuse. It then inflates the matching layout, wires the prepare and running controls,
 * and starts FRunningService once fine location is granted. The service is reached through its
 * static instance and reports back through EventBus events (GPS state, location, pause, resume,
 * map start and finish), which update the GPS indicator, dashboard, speed view and track.
 * Registering in onCreate is paired with unregistering in onDestroy.
 */
package com.sellara.runningdiary.ui.running

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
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

import app.shared.core.Toolkit
import app.shared.core.Utils
import app.shared.core.event.GpsStateEvent
import app.shared.core.event.LocationEvent
import app.shared.core.event.PauseEvent
import app.shared.core.event.PrepareEvent
import app.shared.core.event.ResumeEvent
import app.shared.core.event.RunningFinishEvent
import app.shared.core.event.StartMapEvent
import app.shared.core.ui.GpsRequirePopup
import app.shared.core.ui.map.TrackSource
import app.shared.core.ui.setting.RunningSettings

import common.view.ext.base.util.ViewUtils

import java.io.File
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the touch listener only for the pause button, where it drives the stop ring; getTracks
 * from TrackSource throws on every call.
 */
class RunningActivityBkp2 : AppCompatActivity(), View.OnTouchListener, TrackSource {
    /**
     * Cancelled in onDestroy, which also discards any task scheduled on it.
     */
    private val timer = Timer()

    /**
     * Holds the set started by the latest ACTION_DOWN, so hideRing and hideRingRunnable can cancel
     * the ring mid-animation.
     */
    private var ringAnimator: AnimatorSet? = null
    /**
     * Posted on rootContainer 1000 ms after a press. Unlike hideRing it does not check the
     * service's finishing flag or remove itself from the queue.
     */
    private val hideRingRunnable = Runnable {
        ringAnimator?.cancel()
        stopRing.animate().alpha(0f).setDuration(250L).start()
    }




    /**
     * Set once by animateMapHide and never cleared in this class. It keeps the map animation from
     * running twice and stops track view refreshes in the LocationEvent handler.
     */
    private var mapTransitionStarted = false
    private var unusedFlag = true




    /**
     * Throws an Exception unconditionally instead of returning tracks.
     */
    override fun getTracks(): ArrayList<ArrayList<DoubleArray>> {
        throw Exception("用 FRunningServe")
    }

    private var initialized = false


    private var backgroundDrawable: Drawable? = null
    /**
     * 0 : 纯色
     * 1 : 壁纸
     * 2 : 自定义图片
     */
    private var backgroundMode = 0





    /**
     * Read and flipped only by toggleTrackView.
     */
    private var dashboardShown: Boolean = false




    private lateinit var rootContainer : ConstraintLayout


    private lateinit var locationManager : LocationManager

    private lateinit var topText : TextView
    private lateinit var gpsView: GpsView

    // prepare elements ----------------------------------------------------
    private lateinit var prepareContainer: ConstraintLayout
    private lateinit var goButton: ImageView
    private lateinit var countText: TextView
    private lateinit var goalView: NextGoalView
    private lateinit var goalText: TextView

    // running elements -----------------------------------------------------
    private lateinit var runningContainer: ConstraintLayout
    private lateinit var pauseButton: ImageView
    private lateinit var mapButton: ImageView
    private lateinit var lockButton: ImageView

    private lateinit var dashboard: DashboardView
    private lateinit var trackView: FixedTrackView





    private val pressDuration = 200L
    private val animDuration = 200L
    /**
     * Horizontal scale the prepare container shrinks to while fading out; the vertical scale grows
     * to 1.03 at the same time.
     */
    private val goScaleX = 0.93f

    private lateinit var mapViewsContainer: FrameLayout
    /**
     * Created once with the activity, so every tap on the map button puts this same instance into
     * mapContainer.
     */
    private val mapFragment: Fragment = TMapFragment.newInstance(false)
    private lateinit var realtimeSpeedView: RealtimeSpeedView

    /**
     * If the GPS provider is off, it shows the GPS popup and returns with the go button still
     * enabled, so the user can tap again. Otherwise it scales and fades the prepare container over
     * animDuration (200 ms) and only then swaps to the running container.
     */
    private fun startGoCountdown() {

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val popup = GpsRequirePopup(this, gpsView, R.string.require_gps_enabled, 1)
            popup.setUp()
            popup.show()
            return
        }

        // Disabled before the animation so a second tap cannot start another transition while the
        // first one runs.
        goButton.isEnabled = false

        // ViewPropertyAnimator starts by itself on the next frame, so no start() call is needed.
        prepareContainer
            .animate()
            .scaleX(goScaleX)
            .scaleY(1.03f)
            .alpha(0f)
            .setDuration(animDuration)
            .withEndAction {
                // The visibility swap waits for the end action, so the fade stays visible for its
                // whole duration.
                prepareContainer.visibility = View.GONE
                runningContainer.visibility = View.VISIBLE
            }
    }

    /**
     * Called from onCreate and again from the permission callback. It returns early when the
     * service is already running. Without fine location it sets gpsView to state 3, asks for
     * permission and returns without starting the service; the grant path calls back here.
     */
    private fun startRunningService() {


        if (FRunningService.isRunning()) {
            return
        }

        // Serializes callers that lock on this activity instance.
        synchronized(this) {
            if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                Toolkit.prepareRunning(this)
            } else {
                gpsView.setState(3)
                // Posting runs the permission request from the view's message queue, after the
                // current call finishes.
                gpsView.post { requestLocationPermissions() }
                return
            }

            val intent = Intent(this, FRunningService::class.java)
            // On the Utils.isAndroidO() branch, startForegroundService is used, which requires the
            // service to call startForeground shortly after it starts.
            if (Utils.isAndroidO()) {
                Utils.log("startForegroundService(intent)")
                startForegroundService(intent)
            } else {
                Utils.log("startService(intent)")
                startService(intent)
            }

            // Checked after the service has started, so the service runs even with GPS off; state
            // 2 and the popup only prompt the user.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsView.setState(2)
                gpsView.post {
                    val popup = GpsRequirePopup(this@RunningActivityBkp2, gpsView, R.string.require_gps_enabled, 1)
                    popup.setUp()
                    popup.show()
                }
            }
        }
    }


    /**
     * Both branches use locationRequestCode (100). onRequestPermissionsResult reads only
     * grantResults[0], which matches the first name in the array, so the order of the array
     * matters.
     */
    private fun requestLocationPermissions() {

        if (Utils.isAndroidQ()) {
            requestPermissions(
                arrayOf(
                    "android.permission.ACCESS_BACKGROUND_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
                ),
                locationRequestCode
            )
        } else {
            requestPermissions(arrayOf("android.permission.ACCESS_FINE_LOCATION"), locationRequestCode)
        }
    }

    /**
     * Its only button re-runs the location request; there is no negative button.
     */
    fun showLocationRationale() {
        AlertDialog.Builder(this)
            .setTitle(R.string.request_permission)
            .setIcon(R.mipmap.ic_launcher)
            .setMessage(R.string.location_rationale)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                requestLocationPermissions()
            }
            .show()
    }

    /**
     * Does nothing when Utils.isAndroidQ() is false or the permission is already held. Otherwise
     * it either shows a rationale dialog whose OK button makes the request, or requests directly.
     * Both paths use code 101, which onRequestPermissionsResult handles.
     */
    private fun requestActivityRecognition() {
        if (Utils.isAndroidQ()) {
            if (checkSelfPermission("android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED) {
                return
            }

            if (shouldShowRequestPermissionRationale("android.permission.ACTIVITY_RECOGNITION")) {
                if (Utils.isAndroidQ()) {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.request_permission)
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(R.string.a_r_rationale)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            requestPermissions(
                                arrayOf("android.permission.ACTIVITY_RECOGNITION"),
                                101
                            )
                        }
                        .show()
                }

            } else {
                requestPermissions(
                    arrayOf("android.permission.ACTIVITY_RECOGNITION"),
                    101
                )
            }
        }
    }

    /**
     * Handles only codes 100 and 101; any other code, such as 200 from the storage request in
     * onCreate, gets no action. An empty grantResults, as with a cancelled request, counts as a
     * denial and shows a dialog that can open the app's details page in Settings.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        /**
         * 动态权限通用的代码
         */
        if (requestCode == locationRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Restarts only when the service is stopped, so an already running service is not
                // started twice.
                if (FRunningService.isStopped()) {
                    startRunningService()
                }

            } else {
                AlertDialog.Builder(this)
                        .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.exp_on_location_rejected)
                    .setPositiveButton(R.string.settings) { _, _ ->
                        startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", packageName, null)
                            )
                        )
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
        // 下面是特殊额外权限的处理。
        } else if (requestCode == 101) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The safe call skips notification when no service instance exists.
                FRunningService.instance?.onActivityRecognitionGranted()
            } else {
                AlertDialog.Builder(this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.exp_on_a_r_rejected)
                    .setPositiveButton(R.string.settings) { _, _ ->
                        startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", packageName, null)
                            )
                        )
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }

        }
    }

    /**
     * Returns without action when the service is stopped or finishing; otherwise it hands hideRing
     * to the UI thread, because TimerTask.run executes on the Timer's own thread.
     */
    private val hideRingTask = object : TimerTask() {

        override fun run() {
            if (FRunningService.isStopped() || getRunningService().finishing) {
                return
            }
            dashboard.post { hideRing() }
        }
    }
    
    private lateinit var stopRing: StopRingView

    /**
     * A factor of 2 makes the slow-down at the end steeper than the default
     * DecelerateInterpolator.
     */
    private val decelerateInterpolator = DecelerateInterpolator(2f)

    /**
     * Duration for each animator that animateMapHide plays together.
     */
    private val expandDuration = 300L

    /**
     * Works only on the first call because of mapTransitionStarted. It posts PrepareEvent, makes
     * the map views visible, then shrinks the container to 0.9 and fades it to alpha 0 over 300
     * ms. Nothing resets visibility at the end, so the container stays VISIBLE at alpha 0.
     */
    private fun animateMapHide() {

        if (mapTransitionStarted) {
            return
        }

        mapTransitionStarted = true
        // Posted before the animation is built, so subscribers see it at the start of the
        // transition.
        Utils.post(PrepareEvent())

        AnimatorSet().apply {

            duration = expandDuration
            interpolator = decelerateInterpolator

            addListener(object : Animator.AnimatorListener {

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    // Made visible at start so the fade-out is actually drawn.
                    mapViewsContainer.visibility = View.VISIBLE
                    realtimeSpeedView.visibility = View.VISIBLE

                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

            })

            this.playTogether(
                ObjectAnimator.ofFloat(mapViewsContainer, "scaleX", 1f, 0.9f),
                ObjectAnimator.ofFloat(mapViewsContainer, "scaleY", 1f, 0.9f),
                ObjectAnimator.ofFloat(mapViewsContainer, "alpha", 1f, 0f)
            )
        }.start()
    }

    /**
     * Compares the indicator's previous state with the service's state. It alerts only on a change
     * into state 2 or 3, the states startRunningService sets for GPS off and for missing
     * permission. For example, 1 to 2 alerts, 2 to 2 does not, and 3 to 2 alerts again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(k: GpsStateEvent) {

        var oldState = gpsView.getState()
        gpsView.setState(getRunningService().gpsState)

        if (getRunningService().gpsState != oldState && (getRunningService().gpsState == 2 || getRunningService().gpsState == 3)) {
            gpsView.showAlert(this)
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread even when the event is posted from the main
     * thread, so the pause icon and blink follow posting order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(@Suppress("UNUSED_PARAMETER") n: PauseEvent) {

        pauseButton.setImageResource(R.drawable.ic_round_play_arrow)
        dashboard.blinkAnimator.start()
    }

    /**
     * Reverses the pause handler: pause icon back and blinking stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(@Suppress("UNUSED_PARAMETER") o: ResumeEvent) {

        pauseButton.setImageResource(R.drawable.ic_baseline_pause_24)
        dashboard.stopBlink()

    }

    /**
     * The dashboard takes every fix. The speed view updates only after the service reports
     * started. The track view stops refreshing once the map transition has begun.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: LocationEvent) {

        dashboard.update(event)

        if (getRunningService().started) {
            realtimeSpeedView.update(event.location.speed)
        }

        if (!mapTransitionStarted) {
            trackView.setMercatorTrack(getRunningService().mercatorTrack)
        }
    }


    /**
     * Without a threadMode this uses EventBus's default POSTING mode and runs on the posting
     * thread; animateMapHide touches views, so the event must be posted from the main thread.
     */
    @Subscribe
    fun onEvent(@Suppress("UNUSED_PARAMETER") x: StartMapEvent) {
        animateMapHide()
    }

    /**
     * Gives outside callers access to the running container view.
     */
    fun getRunningContainer(): ConstraintLayout {
        return runningContainer
    }

    /**
     * There are three outcomes. A too-short run sets the notification flag and closes. A recordId
     * of -1 just closes. Any other id, for example 42, opens DetailActivity for record 42 before
     * this activity finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(c: RunningFinishEvent) {
        /**
         * TODO 拆开成几个事件让 调用方 更快地知道后续的事件。
         */
        if (c.tooShort) {
            // 跑的时候太短，
            Notifications.runningTooShort = true
            finish()
        } else {
            if (c.recordId == -1L) {
                finish()
            } else {

                // 保存成功了，用保存好的 id 进入详情页。
                startActivity(DetailActivity.newIntent(this, c.recordId))
                finish()
            }
        }
    }

    /**
     * Back behaves normally only when the service is stopped or the run has not started; in the
     * latter case it stops the service first. During a run, back never leaves the screen: it only
     * starts the map animation when mapViewsContainer is VISIBLE.
     */
    override fun onBackPressed() {

        if (FRunningService.isStopped()) {
            // 服务被关闭，这个页面也应该被关闭。
            super.onBackPressed()
            return
        }


        // 跑步还没开始：
        if (!getRunningService().started) {
            // 将停止 service。
            getRunningService().stop()
            super.onBackPressed()
        } else {
            // 如果地图已经打开了，则收起地图。
            if (mapViewsContainer.visibility == View.VISIBLE) {
                animateMapHide()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Starts from the saved mode and is downgraded to 0 (solid colour) by the checks below.
        backgroundMode = RunningSettings.getBackgroundMode()
        var checkPermission = true


        // 还没有存储权限。
        if (checkSelfPermission(readExternalStoragePermission) != PackageManager.PERMISSION_GRANTED
            &&
            backgroundMode != 0) {
            backgroundMode = 0

            window.decorView.postDelayed({
                requestPermissions(arrayOf(readExternalStoragePermission), 200)
            }, 0)
        }

        // 已经有存储权限，但是背景类型是 自定义图片，背景图片路径为空。
        if ((checkSelfPermission(readExternalStoragePermission) == PackageManager.PERMISSION_GRANTED) && RunningSettings.getBackgroundMode() == 2 && RunningSettings.getBackgroundImagePath().isBlank()) {
            backgroundMode = 0
            window.decorView.postDelayed({
                AlertDialog.Builder(this)
                    .setTitle(R.string.tips_title)
                    .setMessage(R.string.i_file_not_exist_tips)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }, 0)
        }

        // The image layout serves both modes 1 and 2; mode 0 uses the plain layout.
        setContentView(
            if (backgroundMode == 2 || backgroundMode == 1) {
                R.layout.activity_running_image
            } else {
                R.layout.activity_running
            }
        )

        // Reuses a drawable cached by an earlier launch, blurred or plain to match the blur
        // setting. A hit sets checkPermission to false, which skips decoding below.
        if (backgroundMode == 1 || backgroundMode == 2) {
            // 使用 Cache。

            if (RunningSettings.isBlurEnabled()) {
                if (Cache.runningBgImageBlur != null) {
                    window.decorView.background = Cache.runningBgImageBlur
                    checkPermission = false
                }
            } else {

                if (Cache.runningBgImage != null) {
                    window.decorView.background = Cache.runningBgImage
                    checkPermission = false
                }
            }
        }

        // checkPermission is still true here only when no cached drawable was applied.
        if (checkPermission) {

            Utils.log("没有使用 缓存")

            when(backgroundMode) {
                1 -> {
                    val wManager = WallpaperManager.getInstance(this)

                    if (RunningSettings.isBlurEnabled()) {
                        // The wallpaper drawable is cast to BitmapDrawable, then downscaled to a
                        // third in each dimension (1080x2400 becomes 360x800) and blurred with
                        // radius 25. The result of Toolkit.blur is not used; the scaled bitmap is
                        // what gets displayed.
                        val ori = wManager.drawable
                        val blurCache = (ori as BitmapDrawable).bitmap
                        val w = blurCache.width / 3
                        val h = blurCache.height / 3
                        val scaled = Bitmap.createScaledBitmap(blurCache, w, h, true)
                        Toolkit.blur(this, scaled, 25)
                        val underBlurred = BitmapDrawable(scaled)
                        window.decorView.background = underBlurred

                        // Cache is written only when empty, so the first drawable computed
                        // persists for later activity instances.
                        if (Cache.runningBgImageBlur == null) {
                            Cache.runningBgImageBlur = underBlurred
                        }

                    } else {
                        window.decorView.background = wManager.drawable

                        if (Cache.runningBgImage == null) {
                            Cache.runningBgImage = wManager.drawable
                        }
                    }
                }
                2 -> {

                    // Reads a fixed file name in the app's files dir. decodeFile returns null when
                    // the file is missing or cannot be decoded, and then no background is assigned
                    // here.
                    val file = File(filesDir, "running_bg_image")
                    val bitmap = BitmapFactory.decodeFile(file.path)



                    if (bitmap != null) {
                        if (!RunningSettings.isBlurEnabled()) {
                            val originSign = BitmapDrawable(bitmap)
                            window.decorView.background = originSign

                            if (Cache.runningBgImage == null) {
                                Cache.runningBgImage = originSign
                            }
                        } else {

                            // Same one-third downscale and radius-25 blur as the wallpaper branch.
                            val w = bitmap.width / 3
                            val h = bitmap.height / 3
                            val scaled = Bitmap.createScaledBitmap(bitmap, w, h, true)
                            Toolkit.blur(this, scaled, 25)
                            val underBlurred = BitmapDrawable(scaled)
                            window.decorView.background = underBlurred
                            if (Cache.runningBgImageBlur == null) {
                                Cache.runningBgImageBlur = underBlurred
                            }
                        }
                    }
                }
                else -> {
                    // Mode 0, and any other value, gets the flat running_bg colour.
                    window.decorView.apply {
                        background = ColorDrawable(getColor(R.color.running_bg))
                    }
                }
            }

        }

        hideSystemUi()

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        locationManager = getSystemService(LocationManager::class.java)

        rootContainer = findViewById(R.id.rootContainer)

        gpsView = findViewById(R.id.gpsView)
        topText = findViewById(R.id.txtTop)

        // A plain tap on the GPS indicator shows the same alert as a state change.
        gpsView.setOnClickListener {
            // 普通点击
            gpsView.showAlert(this)
        }


        prepareContainer = findViewById(R.id.prepare_container)

        goalView = findViewById(R.id.viewGoal)

        goalText = findViewById(R.id.txtGoal)
        countText = findViewById(R.id.txtCount)
        val descText = findViewById<TextView>(R.id.txtDesc)
        goButton = findViewById(R.id.imgGo)
        goButton.setOnClickListener {

            startGoCountdown()
        }

        // 地图.
        mapViewsContainer = findViewById(R.id.mapViewsContainer)
        realtimeSpeedView = findViewById(R.id.realtimeSpeed)

        // running
        runningContainer = findViewById(R.id.runningContainer)

        // 轨迹图
        trackView = findViewById(R.id.track)
        // The track view and the dashboard toggle each other, so tapping whichever is visible
        // switches to the other.
        trackView.setOnClickListener {
            toggleTrackView()
        }

        dashboard = findViewById(R.id.dashboardView)
        dashboard.setOnClickListener {
            toggleTrackView()
        }

        // The first toggle hides the dashboard and shows the track view.
        toggleTrackView()

        pauseButton = findViewById(R.id.imgPause)
        // onTouch returns false, so the click listener below still fires on release.
        pauseButton.setOnTouchListener(this)
        pauseButton.setOnClickListener {
            // Taps before the run has started are ignored.
            if (FRunningService.instance?.started == true) {
                FRunningService.instance?.togglePause()
            }
        }

        mapButton = findViewById(R.id.imgMap)
        // Each tap replaces whatever mapContainer holds with the same mapFragment instance.
        mapButton.setOnClickListener {
            supportFragmentManager.beginTransaction().let {
                it.replace(R.id.mapContainer, mapFragment)
                it.commit()
            }

        }

        lockButton = findViewById(R.id.imgLock)
        lockButton.setOnClickListener {
            disableAll()
        }

        stopRing = findViewById(R.id.ring)

        val mapContainer = findViewById<FrameLayout>(R.id.mapContainer)




        // Called after the views are bound, because it may set gpsView state and post the popup on
        // it.
        startRunningService()

        goalText.text = RunningSettings.getGoal().toString()

        Toolkit.executor.execute {
            requestActivityRecognition()
        }

        // Registered after every lateinit view is assigned, so event handlers never touch an
        // uninitialized field.
        Utils.register(this)


        // After 390 ms the map and lock buttons are hidden unless the service has started; with no
        // instance the check is skipped.
        rootContainer.postDelayed({
            val service = FRunningService.instance ?: return@postDelayed

            /**
             * 普通非暂停状态，不能进入 地图。
             */
            if (!service.started) {
                mapButton.visibility = View.GONE
                lockButton.visibility = View.GONE
            }

        }, 390L)
    }

    /**
     * Disables the main controls for lock mode; nothing in this class re-enables them.
     */
    private fun disableAll() {
        dashboard.isEnabled = false
        gpsView.isEnabled = false
        rootContainer.isEnabled = false
        lockButton.isEnabled = false
        mapButton.isEnabled = false
        pauseButton.isEnabled = false
    }


    /**
     * The non-null assertion throws when there is no service instance, so callers need the service
     * to exist.
     */
    private fun getRunningService(): FRunningService {
        return FRunningService.instance!!
    }

    /**
     * On press it resets the ring (rotation -130, alpha 0, visible), then runs progress 0 to 100
     * over 1000 ms with a 350 ms fade-in. The hide runnable is scheduled at the same 1000 ms.
     * Release or cancel hides the ring early. Returning false lets the click listener still toggle
     * pause.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        when(event.action) {

            MotionEvent.ACTION_DOWN -> {

                stopRing.rotation = -130f
                stopRing.alpha = 0f
                stopRing.visibility = View.VISIBLE

                val localAnimSet = AnimatorSet()

                val progressAnim = ObjectAnimator.ofFloat(stopRing, "progress", 0f, 100f)
                    .setDuration(1000)
                progressAnim.interpolator = DecelerateInterpolator()

                val alphaAnim = ObjectAnimator.ofFloat(stopRing, "alpha", 0f, 1f)
                    .setDuration(350)
                localAnimSet.playTogether(progressAnim, alphaAnim)
                localAnimSet.start()

                ringAnimator = localAnimSet

                rootContainer.postDelayed(hideRingRunnable, 1000L)

            }
            MotionEvent.ACTION_UP -> {
                hideRing()

            }
            MotionEvent.ACTION_CANCEL -> {
                hideRing()
            }

        }

        return false
    }

    /**
     * Lets content draw behind the status bar and makes the bar transparent; the bar itself stays
     * shown.
     */
    private fun hideSystemUi() {
        window.decorView.apply {

            systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            window.statusBarColor = Color.TRANSPARENT
        }


    }

    /**
     * The flag is flipped after the views are set, so a true value makes the next call show the
     * dashboard. The call in onCreate shows the track view and sets the flag to true.
     */
    private fun toggleTrackView() {

        if (dashboardShown) {
            ViewUtils.show(dashboard)
            ViewUtils.hide(trackView)
        } else {
            ViewUtils.hide(dashboard)
            ViewUtils.show(trackView)
        }

        dashboardShown = !dashboardShown
    }

    /**
     * Does nothing while the service is finishing, so the ring stays on screen then. Otherwise it
     * cancels the animation, fades the ring out over 250 ms and removes the pending
     * hideRingRunnable so no second fade follows.
     */
    private fun hideRing() {

        if (FRunningService.instance?.finishing == true) {
            return
        }

        ringAnimator?.cancel()
        stopRing.animate().alpha(0f).setDuration(250).start()
        rootContainer.removeCallbacks(hideRingRunnable)
    }

    /**
     * Unregisters before super so no event reaches a destroyed activity.
     */
    override fun onDestroy() {
        Utils.unregister(this)
        timer.cancel()
        super.onDestroy()
    }

    companion object {

        init {
            Utils.isAndroidQ()
        }

        /**
         * Storage permission checked in onCreate before a wallpaper or image background is used.
         */
        const val readExternalStoragePermission = "android.permission.READ_EXTERNAL_STORAGE"

        /**
         * Request code for location; activity recognition uses 101 and the storage request uses
         * 200.
         */
        const val locationRequestCode = 100

    }

}
