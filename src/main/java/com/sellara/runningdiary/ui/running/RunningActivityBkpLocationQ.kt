/*
 * Drives the running screen, from the prepare panel through the live run to handing off a finished
 * record. onCreate picks a background: the system wallpaper (mode 1), an image file in filesDir
 * (mode 2) or a plain colour (mode 0). Image modes can be blurred, and their drawables are reused
 * from Cache. It then wires the views, starts FRunningService once location permission is held,
 * registers for EventBus events and attaches the map fragment after a delay. Service state arrives
 * through main-thread event handlers that update the dashboard, speed, track, GPS indicator and
 * pause icon. Holding the pause button for one second fills the stop ring and stops the service.
 */
package com.sellara.runningdiary.ui.running

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import ext.ui.view.anim.visibility.hideAnimated
import ext.ui.view.anim.visibility.showAnimated
import shared.running.app.BitmapTools
import shared.running.app.Tools
import shared.running.app.event.GpsStateEvent
import shared.running.app.event.LocationEvent
import shared.running.app.event.PauseEvent
import shared.running.app.event.PrepareEvent
import shared.running.app.event.ResumeEvent
import shared.running.app.event.RunningFinishEvent
import shared.running.app.event.StartMapEvent
import shared.running.app.ui.Tip
import shared.running.app.ui.map.TrackProvider
import shared.running.app.ui.settings.RunningPrefs
import g.s.f_2
import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RunningActivityBkpLocationQ : AppCompatActivity(), View.OnTouchListener, TrackProvider {
    /**
     * Reads FRunningService.instance on every access and throws if it is null, so this is only
     * usable while the service instance exists.
     */
    val runningService: FRunningService
        get() = FRunningService.instance!!

    /**
     * 0 means plain colour, 1 means wallpaper and 2 means the saved image file. onCreate may lower
     * it to 0 before choosing the layout.
     */
    var backgroundMode = 0
    var backgroundDrawable: Drawable? = null
    lateinit var rootContainer: ConstraintLayout
    lateinit var locationManager: LocationManager

    lateinit var gps: GpsView
    lateinit var topText: TextView

    lateinit var prepareContainer: ConstraintLayout
    lateinit var imgGo: ImageView
    lateinit var txtCount: TextView
    lateinit var viewGoal: NextGoalView
    lateinit var txtGoal: TextView

    lateinit var runningContainer: ConstraintLayout
    lateinit var imgPause: ImageView
    lateinit var imgMap: ImageView
    lateinit var imgLock: ImageView
    lateinit var dashboard: DashboardView
    lateinit var trackView: FixedTrackView
    lateinit var mapViewsContainer: FrameLayout

    lateinit var realtimeSpeedView: RealtimeSpeedView

    lateinit var ring: StopRingView

    var firstShow = true
    /**
     * Flipped by toggleTrackView. The call in onCreate turns it from false to true, so true means
     * the dashboard is showing and the track is hidden.
     */
    var trackHidden = false
    /**
     * Created with the activity, but only placed into mapContainer by the delayed transaction at
     * the end of onCreate.
     */
    val mapFragment: Fragment = TMapFragment.newInstance(false)
    val refreshTimer = Timer()
    /**
     * Set only after the map fragment transaction is committed. imgMap ignores taps until then.
     */
    var ready = false
    /**
     * True while hideMapViews is animating. It blocks re-entry there and freezes track updates in
     * the LocationEvent handler.
     */
    var mapTransitionStarted = false
    val fadeDuration = 200L
    val prepareFadeDuration = 200L
    val prepareScaleX = 0.93f
    val mapAnimDuration = 300L
    /**
     * A factor of 2.0 makes the slowdown toward the end steeper than the default
     * DecelerateInterpolator.
     */
    val decelerateInterpolator = DecelerateInterpolator(2.0f)

    /**
     * TimerTask runs on the Timer's own thread, so the invalidate is posted to the dashboard's UI
     * thread. Nothing is done when there is no service or it is finishing.
     */
    val refreshTask: TimerTask = object : TimerTask() {
        override fun run() {
            if (FRunningService.isNotRunning()) {
                return
            }
            if (runningService.finishing) {
                return
            }
            dashboard.post {
                dashboard.invalidate()
            }
        }
    }

    // Runs when the pause button has been held long enough for the ring to fill up
    val ringHideRunnable = Runnable {
        // Controls are disabled before stopping, so no tap can reach the service while it shuts
        // down.
        disableControls()
        runningService.stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backgroundMode = RunningPrefs.backgroundMode()

        // Without storage permission, either image mode drops to a plain colour and a dialog
        // explains why. The zero-delay post defers the dialog until onCreate has finished, and it
        // is skipped if the activity is already closing.
        if (checkSelfPermission(storagePermission) != PackageManager.PERMISSION_GRANTED
                && backgroundMode != 0) {
            backgroundMode = 0
            window.decorView.postDelayed({
                val dialog = AlertDialog.Builder(this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.running_background_with_gallery_due_to_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                if (!isFinishing && !isDestroyed) {
                    dialog.show()
                }
            }, 0)
        }
        // This check reads the preference again instead of backgroundMode. With permission and
        // mode 2, it falls back to 0 and shows the same dialog when f_2.h returns true for the
        // saved image path.
        if (checkSelfPermission(storagePermission) == PackageManager.PERMISSION_GRANTED
                && RunningPrefs.backgroundMode() == 2
                && f_2.h(RunningPrefs.backgroundImagePath())) {
            backgroundMode = 0
            window.decorView.postDelayed({
                val dialog = AlertDialog.Builder(this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.running_background_with_gallery_due_to_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                if (!isFinishing && !isDestroyed) {
                    dialog.show()
                }
            }, 0)
        }

        // Both image modes share one layout, and mode 0 uses the plain one.
        setContentView(when (backgroundMode) {
            1, 2 -> R.layout.activity_running_image
            else -> R.layout.activity_running
        })

        // Records whether a drawable from Cache was applied. In that case the decode and blur
        // below are skipped.
        var cached = false

        // Cache keeps one blurred and one unblurred drawable, so the blur preference alone decides
        // which slot is checked.
        if (backgroundMode == 1 || backgroundMode == 2) {
            if (RunningPrefs.blurBackground()) {
                if (Cache.runningBgImageBlur != null) {
                    window.decorView.background = Cache.runningBgImageBlur
                    cached = true
                }
            } else {
                if (Cache.runningBgImage != null) {
                    window.decorView.background = Cache.runningBgImage
                    cached = true
                }
            }
        }

        if (!cached) {
            Tools.log("没有使用 缓存")
            when (backgroundMode) {
                1 -> {
                    val wallpaperManager = WallpaperManager.getInstance(this)
                    if (RunningPrefs.blurBackground()) {
                        // The wallpaper is scaled to a third of each side before blurring, e.g.
                        // 1080x2400 becomes 360x800. The blur with radius 25 then runs on nine
                        // times fewer pixels, and that scaled bitmap is what gets shown.
                        val drawable = wallpaperManager.drawable as BitmapDrawable
                        var bmp = Bitmap.createScaledBitmap(drawable.bitmap,
                                drawable.bitmap.width / 3, drawable.bitmap.height / 3, true)
                        BitmapTools.blur(this, bmp, 25)
                        val d = BitmapDrawable(bmp)
                        window.decorView.background = d
                        // Only an empty cache slot is filled, so an entry stored earlier is never
                        // replaced here.
                        if (Cache.runningBgImageBlur == null) {
                            Cache.runningBgImageBlur = d
                        }
                    } else {
                        window.decorView.background = wallpaperManager.drawable
                        if (Cache.runningBgImage == null) {
                            Cache.runningBgImage = wallpaperManager.drawable
                        }
                    }
                }
                2 -> {
                    // If decodeFile returns null because the file is missing or unreadable, no
                    // background is set and the window keeps its theme default.
                    val file = File(filesDir, "running_bg_image")
                    val bmp = BitmapFactory.decodeFile(file.path)
                    if (bmp != null) {
                        if (RunningPrefs.blurBackground()) {
                            // The same one-third downscale and radius-25 blur as the wallpaper
                            // path, applied to the decoded file.
                            val c = Bitmap.createScaledBitmap(bmp, bmp.width / 3, bmp.height / 3, true)
                            BitmapTools.blur(this, c, 25)
                            val d = BitmapDrawable(c)
                            window.decorView.background = d
                            if (Cache.runningBgImageBlur == null) {
                                Cache.runningBgImageBlur = d
                            }
                        } else {
                            val d = BitmapDrawable(bmp)
                            window.decorView.background = d
                            if (Cache.runningBgImage == null) {
                                Cache.runningBgImage = d
                            }
                        }
                    }
                }
                else -> {
                    // Mode 0, or any unknown value, gets the solid running colour.
                    window.decorView.background = ColorDrawable(getColor(R.color.running_bg))
                }
            }
        }

        setFullscreenUi()

        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(metrics)

        locationManager = getSystemService(LocationManager::class.java)

        rootContainer = findViewById(R.id.rootContainer)
        gps = findViewById(R.id.gpsView)
        topText = findViewById(R.id.txtTop)

        // Tapping the GPS indicator shows the tip for whatever state it currently holds.
        gps.setOnClickListener {
            gps.showStateTip(this)
        }

        prepareContainer = findViewById(R.id.prepare_container)
        viewGoal = findViewById(R.id.viewGoal)
        txtGoal = findViewById(R.id.txtGoal)
        txtCount = findViewById(R.id.txtCount)
        val txtDesc = findViewById<TextView>(R.id.txtDesc)

        imgGo = findViewById(R.id.imgGo)
        imgGo.setOnClickListener {
            startPreparing()
        }

        mapViewsContainer = findViewById(R.id.mapViewsContainer)

        realtimeSpeedView = findViewById(R.id.realtimeSpeed)

        runningContainer = findViewById(R.id.runningContainer)

        trackView = findViewById(R.id.track)
        trackView.setOnClickListener {
            toggleTrackView()
        }

        dashboard = findViewById(R.id.dashboardView)
        dashboard.setOnClickListener {
            toggleTrackView()
        }

        // Sets the starting state. With trackHidden false, the dashboard animates in, the track is
        // hidden immediately and the flag becomes true.
        toggleTrackView()

        imgPause = findViewById(R.id.imgPause)
        // onTouch returns false, so the click listener still fires. A short tap toggles pause,
        // while a one-second hold stops the run through the ring.
        imgPause.setOnTouchListener(this)
        imgPause.setOnClickListener {
            runningService.togglePause()
        }

        imgMap = findViewById(R.id.imgMap)
        // Restores full scale and opacity, because hideMapViews leaves the container at 0.9 scale
        // and alpha 0.
        imgMap.setOnClickListener {
            if (ready) {
                mapViewsContainer.alpha = 1f
                mapViewsContainer.scaleX = 1f
                mapViewsContainer.scaleY = 1f
                mapViewsContainer.visibility = View.VISIBLE
            }
        }

        imgLock = findViewById(R.id.imgLock)
        imgLock.setOnClickListener {
            disableControls()
        }

        ring = findViewById(R.id.ring)

        val container = findViewById<FrameLayout>(R.id.mapContainer)

        // The service is started before events are registered. PrepareEvent is then posted from
        // BitmapTools.executor instead of the main thread.
        startRunningService()

        txtGoal.text = RunningPrefs.goal().toString()

        BitmapTools.executor.execute {
            Tools.postEvent(PrepareEvent())
        }

        Tools.registerEvents(this)

        // After 390 ms the map fragment is attached. commitAllowingStateLoss avoids an exception
        // if state was saved in the meantime, and ready flips only after the commit.
        rootContainer.postDelayed({
            supportFragmentManager.beginTransaction()
                .replace(R.id.mapContainer, mapFragment)
                .commitAllowingStateLoss()
            ready = true
        }, 390)
    }

    fun setFullscreenUi() {
        // SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = 1280
        window.statusBarColor = 0
    }

    fun startPreparing() {
        // Starting is refused while the GPS provider is off. The tip is anchored to the GPS view
        // and dismisses itself.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val dialog = Tip(this, gps, R.string.require_gps_enabled, 1)
            dialog.show()
            dialog.autoDismiss()
            return
        }
        // The go button is disabled so repeated taps cannot restart the animation. Over 200 ms the
        // panel narrows to 0.93, stretches to 1.03 and fades, then is swapped for the running
        // container.
        imgGo.isEnabled = false
        prepareContainer.animate()
            .scaleX(prepareScaleX)
            .scaleY(1.03f)
            .alpha(0f)
            .setDuration(prepareFadeDuration)
            .withEndAction {
                prepareContainer.visibility = View.GONE
                runningContainer.visibility = View.VISIBLE
            }
    }

    fun startRunningService() {
        // Returns early if the service is already running, so a recreated activity does not start
        // it twice.
        if (FRunningService.isRunning()) {
            return
        }
        synchronized(this) {
            // The permission checked depends on API level: background location on Q and later,
            // fine location before. Android O and later need startForegroundService.
            if (checkSelfPermission(backLocationPermission) == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this, FRunningService::class.java)
                if (Tools.isOOrLater()) {
                    Tools.log("startForegroundService(intent)")
                    startForegroundService(intent)
                } else {
                    Tools.log("startService(intent)")
                    startService(intent)
                }

                // The service still starts when GPS is off; the indicator switches to state 2 and,
                // once the view is laid out, shows its tip.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gps.setState(2)
                    gps.post {
                        gps.showStateTip(this)
                    }
                }
            } else {
                // Without permission the indicator shows state 3 and a request is made.
                // onRequestPermissionsResult retries startRunningService when it is granted.
                gps.setState(3)
                gps.post {
                    requestPermissions(arrayOf(backLocationPermission), locationRequestCode)
                }
            }
        }
    }

    /**
     * Nothing in this class enables these views again, so locking lasts for the rest of this
     * activity instance.
     */
    fun disableControls() {
        dashboard.isEnabled = false
        gps.isEnabled = false
        rootContainer.isEnabled = false
        imgLock.isEnabled = false
        imgMap.isEnabled = false
        imgPause.isEnabled = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: RunningFinishEvent) {
        if (e.tooShort) {
            Notifications.setRunningTooShort(true)
            finish()
            return
        }
        val id = e.recordId
        if (id == -1L) {
            finish()
            return
        }
        startActivity(DetailActivity.createIntent(this, id))
        finish()
    }

    @Subscribe
    fun onEvent(e: StartMapEvent) {
        hideMapViews()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: ResumeEvent) {
        imgPause.setImageResource(R.drawable.ic_baseline_pause_24)
        dashboard.stopPauseAnimation()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: PauseEvent) {
        imgPause.setImageResource(R.drawable.ic_round_play_arrow)
        // The pause animation started here is stopped again by the ResumeEvent handler through
        // stopPauseAnimation.
        dashboard.pauseAnimator.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: GpsStateEvent) {
        // The old state is kept so the tip appears only when the state changes into 2 or 3.
        // Repeated events carrying the same state stay silent.
        val oState = gps.getState()
        gps.setState(runningService.gpsState)
        if (runningService.gpsState != oState
                && (runningService.gpsState == 2 || runningService.gpsState == 3)) {
            gps.showStateTip(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: LocationEvent) {
        // The dashboard updates on every fix. Speed updates wait until the service has started,
        // and the track is left alone during the map hide animation.
        dashboard.update(e)
        if (runningService.started) {
            realtimeSpeedView.updateSpeed(e.location.speed)
        }
        if (!mapTransitionStarted) {
            trackView.setMercatorTrack(runningService.mercatorTrack)
        }
    }

    /**
     * Shows the track when the dashboard is visible, and the dashboard when the track is visible.
     * Only the track is hidden without animation, by being made invisible at once.
     */
    fun toggleTrackView() {
        if (trackHidden) {
            dashboard.hideAnimated()
            trackView.showAnimated()
        } else {
            dashboard.showAnimated()
            trackView.visibility = View.INVISIBLE
        }
        trackHidden = !trackHidden
    }

    /**
     * Without a service, back works normally. If the run has not started, back stops the service
     * and leaves. Once it has started, back never leaves; it only closes a visible map.
     */
    override fun onBackPressed() {
        if (FRunningService.isNotRunning()) {
            super.onBackPressed()
            return
        }
        if (!runningService.started) {
            runningService.stop()
            super.onBackPressed()
            return
        }
        if (mapViewsContainer.visibility == View.VISIBLE) {
            hideMapViews()
        }
    }

    /**
     * The guard stops overlapping animations. For 300 ms the container shrinks to 0.9 and fades
     * out, then becomes invisible and the flag clears. The imgMap tap undoes this.
     */
    fun hideMapViews() {
        if (mapTransitionStarted) return
        mapTransitionStarted = true
        Tools.postEvent(PrepareEvent())

        AnimatorSet().apply {
            duration = mapAnimDuration
            interpolator = decelerateInterpolator
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mapViewsContainer.visibility = View.INVISIBLE
                    mapTransitionStarted = false
                }
            })
            playTogether(
                    ObjectAnimator.ofFloat(mapViewsContainer, "scaleX", 1f, 0.9f),
                    ObjectAnimator.ofFloat(mapViewsContainer, "scaleY", 1f, 0.9f),
                    ObjectAnimator.ofFloat(mapViewsContainer, "alpha", 1f, 0f))
            start()
        }
    }

    override fun onDestroy() {
        // Unregistering before super stops EventBus from delivering to a destroyed activity, and
        // cancelling the timer stops any scheduled refreshTask.
        Tools.unregisterEvents(this)
        refreshTimer.cancel()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            // When granted, the service is started only if not already running. When denied, a
            // dialog offers the app's system details page, with a message chosen by API level.
            locationRequestCode -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (FRunningService.isNotRunning()) {
                        startRunningService()
                    }
                } else {
                    AlertDialog.Builder(this)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(if (Tools.isQOrLater()) R.string.exp_on_bg_location_rejected
                        else R.string.exp_on_location_rejected)
                        .setPositiveButton(R.string.settings) { _, _ ->
                            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.fromParts("package", packageName, null)
                            })
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                }
            }
            activityRequestCode -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The ?. call means nothing happens when no service instance exists at that
                    // moment.
                    FRunningService.instance?.startActivityRecognition()
                } else {
                    AlertDialog.Builder(this)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(R.string.exp_on_a_r_rejected)
                        .setPositiveButton(R.string.settings) { _, _ ->
                            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.fromParts("package", packageName, null)
                            })
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                }
            }
        }
    }

    /**
     * Keeps the current hold animation so cancelPress can stop it partway through.
     */
    var pressAnimator: AnimatorSet? = null

    // Holding the pause button fills the stop ring; releasing early cancels it.
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each press resets the ring. Progress goes from 0 to 100 over 1000 ms with
                // deceleration while alpha reaches 1 in 350 ms. The stop runnable is also due at
                // 1000 ms, so the service stops just as the ring fills unless the finger lifts
                // first.
                ring.rotation = -130f
                ring.alpha = 0f
                ring.visibility = View.VISIBLE
                AnimatorSet().apply {
                    val values = ObjectAnimator.ofFloat(ring, "progress", 0f, 100f).setDuration(1000)
                    values.interpolator = DecelerateInterpolator()
                    playTogether(values,
                            ObjectAnimator.ofFloat(ring, "alpha", 0f, 1f).setDuration(350))
                    start()
                    pressAnimator = this
                }
                rootContainer.postDelayed(ringHideRunnable, 1000)
            }
            MotionEvent.ACTION_UP -> {
                cancelPress()
            }
            MotionEvent.ACTION_CANCEL -> {
                cancelPress()
            }
        }
        return false
    }

    fun cancelPress() {
        // Once the service is finishing, the ring stays as it is. Otherwise the animator is
        // cancelled, the ring fades over 250 ms but stays VISIBLE at alpha 0, and the pending stop
        // is removed.
        if (runningService.finishing) {
            return
        }
        pressAnimator?.cancel()
        ring.animate()
                .alpha(0f)
        .setDuration(250)
        .start()
        rootContainer.removeCallbacks(ringHideRunnable)
    }

    override fun getTracks(): ArrayList<ArrayList<DoubleArray>> {
        throw Exception("用 FRunningServe")
    }

    companion object {
        /**
         * Evaluated once when the companion object is first loaded. It decides which permission
         * startRunningService checks and requests.
         */
        val backLocationPermission: String = if (Tools.isQOrLater()) {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else {
            Manifest.permission.ACCESS_FINE_LOCATION
        }
        const val storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE
        /**
         * Matched by requestCode in onRequestPermissionsResult to decide which grant result is
         * being handled.
         */
        const val locationRequestCode = 100
        const val activityRequestCode = 101
    }
}
