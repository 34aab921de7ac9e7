/*
 * Records one run as a foreground service: it reads GPS fixes, GNSS status and the step counter,
 * and keeps running totals of distance, calories, time and steps while recording is on and not
 * paused. onStartCommand posts the notification, publishes the companion instance and registers
 * the listeners; start() turns recording on, pause() and resume() fold and restart the clocks, and
 * GPS status changes can pause or resume on their own. stopTracking() unregisters everything and
 * either stops the service at once or hands it to ServiceStopTask on the shared executor.
 * saveRecord() turns the collected segments, speeds, altitudes and step infos into a Record row, a
 * thumbnail, a protobuf track file and a cache entry, clearing those lists as it goes. Progress
 * reaches other code only through postEvent and the notification.
 */
package com.sellara.runningdiary.ui.running

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.sellara.runningdiary.App
import com.sellara.runningdiary.R
import com.sellara.runningdiary.db.AppDatabase
import com.sellara.runningdiary.entity.Record
import com.sellara.runningdiary.model.Cache
import com.sellara.runningdiary.model.Cst
import com.sellara.runningdiary.model.Debug
import com.sellara.runningdiary.model.PTrack
import com.sellara.runningdiary.model.PTrack2d
import com.sellara.runningdiary.model.RecordCache

import app.util.CommonUtils
import app.util.ReportEventTask
import app.local.dao.AppDao
import app.model.data.ResumeEvent
import app.model.data.LatestRecord
import app.model.data.LocationSample
import app.model.data.PauseEvent
import app.model.data.GpsStateEvent
import app.model.data.StoppingEvent
import app.model.data.RunningFinishEvent
import app.model.data.NoLocationPermissionEvent
import app.track.TrackGeometry
import app.detail.action.BinDownloader
import app.running.control.ServiceStopTask
import app.running.control.StepInfo
import app.running.control.StepStatistics
import app.running.control.StopReason
import app.settings.listeners.AppPrefs
import app.util.formatMeters
import app.util.isLoggedIn
import app.util.isOreoOrLater
import app.util.isQOrLater
import app.util.logInfo
import app.util.postEvent
import app.util.secondsFromMillis

import app.track.reducePoints
import app.track.x
import app.track.y

import java.io.File
import java.io.FileOutputStream
import java.util.Collections

import kotlin.math.roundToInt

/**
 * 用来记录跑步数据的服务
 *
 *
 * 生命周期：
 * - 创建Service，检查传感器，注册监听，发起通知
 * - 开始计时，采点，更新状态，发送msg
 * - 暂停计时，不采点
 * - 重新计时，开始计时
 */
class FRunningService : Service(), GpsStatus.Listener, SensorEventListener, LocationListener {
    /**
     * Assigned in onStartCommand; stopTracking uses it without a check, so it must run after
     * onStartCommand, while onDestroy checks isInitialized first.
     */
    private lateinit var locationManager: LocationManager

    /**
     * Set by registerSensor; sensorManager stays null until that method gets past its permission
     * check, and a non-null manager makes later registerSensor calls return at once.
     */
    private var sensor: Sensor? = null
    private var sensorManager: SensorManager? = null
    private var gpsStatus: GpsStatus? = null

    /** Satellites used in the last fix. */
    private var satellitesInFix = 0

    /**
     * GNSS status, handed on to onGpsStatusChanged: current Android no longer serves the
     * GpsStatus listener.
     */
    private val gnssCallback = object : GnssStatus.Callback() {
        // Each callback forwards the matching GpsStatus event constant, so onGpsStatusChanged is
        // the one place that updates gpsState.
        override fun onStarted() = onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED)

        override fun onStopped() = onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED)

        override fun onFirstFix(ttffMillis: Int) = onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX)

        override fun onSatelliteStatusChanged(status: GnssStatus) {
            // Counts only satellites whose usedInFix is true, e.g. 12 reported with 5 used gives
            // 5; it is stored before onGpsStatusChanged reads it.
            satellitesInFix = (0 until status.satelliteCount).count { status.usedInFix(it) }
            onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS)
        }
    }

    /**
     * 去掉多少个初始采点
     */
    private var skipCount = 0

    /**
     * Set only by start(); pause and stopTracking change other flags, so it stays true for the
     * rest of the service's life.
     */
    var isRunning = false

    /**
     * Set in onDestroy; every public action checks it and returns false, and the listeners ignore
     * input after it.
     */
    var isDestroyed = false

    /**
     * 正在停止并保存记录
     */
    var isStopping = false


    /**
     * 暂停时不采点
     */
    var isPaused = false

    /**
     * 上次采点
     */
    private var lastLocation: Location? = null

    /**
     * 累计距离，米
     */
    var distance = 0f

    /**
     * 累计热量
     */
    var calories = 0f

    /**
     * Used only by saveRecord, for downsampling the speed and altitude lists and grouping step
     * infos.
     */
    private val stepStatistics = StepStatistics

    /**
     * Fetched when the service object is constructed, so AppDatabase.instance has to be usable by
     * then.
     */
    private val recordDao: AppDao = AppDatabase.instance.recordDao()

    /**
     * 0 连接中，1 已连接，2 定位已关闭，其他为没权限
     */
    var gpsState = -1

    /**
     * 暂停原因
     */
    var stopReason = StopReason.User


    /**
     * 运动时采集的点：纬度、经度、时间
     */
    val segments = ArrayList<ArrayList<DoubleArray>>(3)

    /**
     * 下一个采点开始新的线段
     */
    var needNewSegment = true

    /**
     * 所有的速度记录
     */
    val speeds = ArrayList<Float>(500)
    /**
     * Parallel to speeds: one entry per sample accepted while running and not paused.
     */
    val altitudes = ArrayList<Float>(500)


    /**
     * 开始定位的时间，决定延迟
     */
    var startTime: Long = -1
    /**
     * Stays -1 until GPS is connected while running; after that every status event while connected
     * rewrites it as milliseconds since startTime, because the guard only skips the value -2.
     */
    var gpsFixDelay: Long = -1


    /**
     * 本段第一个传感器步数，作为基数
     */
    private var stepBase = -1

    /**
     * 上一次的相对时间和传感器步数
     */
    private var lastStep = Pair(-1, -1)
    /**
     * At most one entry per relative second: onSensorChanged adds to an existing entry for the
     * same second instead of appending.
     */
    private val stepInfos: ArrayList<StepInfo> = ArrayList(500)


    /**
     * 暂停或到终点后，保存本次sensor记录运动数
     */
    var stepsBefore = -1


    /**
     * 本段跑步开始、计时开始和暂停开始的时间
     */
    var runStart: Long = -1
    /**
     * Set in start() and resume(), while runStart waits for the next accepted fix, so totalTime
     * excludes pauses and runTime also excludes the wait for the first point of each segment.
     */
    var timeStart: Long = -1
    var pauseStart: Long = -1


    /**
     * 上次运动总时长，加到本次上，决定时长
     */
    var runAccumulated: Long = 0
    /**
     * Folded totals in milliseconds, written only by pause(); saveRecord reads them after the
     * final pause.
     */
    var timeAccumulated: Long = 0

    /**
     * 用于显示
     */
    var paceSeconds = 0
    /**
     * Both stay 0 until a sample arrives with nonzero runTime and distance.
     */
    var speedKmh = 0F

    /**
     * Example: runAccumulated 60,000 ms and runStart 10,000 ms ago gives 70,000 ms; while paused
     * runStart is -1 so only the folded total is returned.
     */
    val runTime: Long
        /**
         * 到本秒截止总的跑步时间，不包括暂停的时间，毫秒
         */
        get() = if (runStart == -1L) runAccumulated else (runAccumulated
                + (System.currentTimeMillis() - runStart))

    /**
     * Before any sensor event both stepBase and lastStep.second are -1, so the current part is 0;
     * pause() resets them the same way, so right after a pause this returns just stepsBefore.
     */
    val stepCount: Int
        /**
         * 这次的加上之前的
         */
        get() {
            var s = 0
            // Example: base 5,000, last reading 5,300, stepsBefore 200 gives 500; with stepsBefore
            // still -1 it gives 300.
            if (stepsBefore == -1) {
                s = lastStep.second - stepBase
            } else {
                s = lastStep.second - stepBase + stepsBefore
            }
            return s
        }

    /**
     * Same scheme as runTime but driven by timeStart, which start() and resume() set immediately.
     */
    val totalTime get() = if (timeStart == -1L) {
            timeAccumulated
        } else {
            timeAccumulated + (System.currentTimeMillis() - timeStart)
        }

    /**
     * Built on first use by either notification path; request code 0 and FLAG_IMMUTABLE, opening
     * RunningActivity.
     */
    private val pendingIntent = lazy {
        val notificationIntent = Intent(this, RunningActivity::class.java)
        PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
    }


    /**
     * The go button's end: recording starts, and the clock with it.
     */
    fun start(): Boolean {
        // A second start, or a start after stop or destroy, is refused; nothing here clears
        // isRunning, so start succeeds once per service.
        if (isDestroyed || isStopping || isRunning) return false
        isRunning = true
        val now = System.currentTimeMillis()
        // startTime is the origin for gpsFixDelay and for the relative seconds in onSensorChanged.
        startTime = now
        timeStart = now
        needNewSegment = true
        updateNotification(getString(R.string.running), notificationText())
        return true
    }

    /**
     * Refused unless recording and not already paused; stopTracking relies on this to fold totals,
     * and if the run is already paused the totals were folded earlier.
     */
    fun pause(source: StopReason): Boolean {
        if (isDestroyed) return false
        if (isPaused) return false
        if (!isRunning) return false

        // resume() adds the span from here to pausedTotal, which keeps step times free of pauses.
        pauseStart = System.currentTimeMillis()


        isPaused = true
        needNewSegment = true

        // 累加到之前的总数
        runAccumulated = runTime
        // These three reads use runStart, timeStart and stepBase, so they must happen before those
        // are reset below or the current stretch would be lost.
        timeAccumulated = totalTime
        stepsBefore = stepCount

        // 下次把第一个点像刚创建的时候一样处理
        lastLocation = null

        // -1 marks the clocks as stopped, so runTime and totalTime return the folded totals alone.
        runStart = -1
        timeStart = -1

        // With both reset, the first sensor event after resume becomes the new base and records no
        // StepInfo, so the sensor's count across the pause is not added.
        stepBase = -1
        lastStep = Pair(-1, -1)


        // Kept after resume; onGpsStatusChanged only auto-resumes when this is GPSDisconnected.
        stopReason = source
        // A final stop posts no PauseEvent.
        if (source != StopReason.Stop) {
            postEvent(PauseEvent())
        }

        // Notification
        updateNotification(getString(R.string.paused), notificationText())


        // result
        return true
    }

    /**
     * Refused unless paused; runStart is left at -1 and needNewSegment stays true from pause, so
     * the next accepted fix opens a new segment and restarts runTime.
     */
    fun resume(): Boolean {
        if (isDestroyed) return false
        if (!isPaused) return false
        // With GPS off or no permission (-1 or any other value) the run stays paused.
        if (gpsState != GPSConnected && gpsState != GPSConnecting) return false // 必须要连上才能恢复

        // 计算暂停时长
        if (pauseStart != -1L)
            // A missing pauseStart adds nothing; either way it is reset so a repeated resume
            // cannot count the same pause twice.
            pausedTotal += System.currentTimeMillis() - pauseStart
        pauseStart = -1L

        timeStart = System.currentTimeMillis()
        isPaused = false

        postEvent(ResumeEvent())
        // Notification
        updateNotification(getString(R.string.running), notificationText())

        // result
        return true
    }


    /**
     * 停止本次记录，停止监听，停止服务，在后台线程保存结果
     */
    fun stopTracking(): Boolean {
        // isStopping is set first, so repeated calls fail and onGpsStatusChanged stops auto
        // pausing and resuming.
        if (isDestroyed) return false
        if (isStopping) return false
        isStopping = true

        postEvent(StoppingEvent())

        // 不再监听GPS和传感器
        locationManager.unregisterGnssStatusCallback(gnssCallback)
        // Removes this service as LocationListener; the sensor is unregistered only if
        // registerSensor got a manager.
        locationManager.removeUpdates(this)
        sensorManager?.unregisterListener(this)

        // 没开始，关闭service就行
        if (!isRunning) {
            // Never started: the finish event carries false and id -1, meaning no record.
            stopSelf()
            postEvent(RunningFinishEvent(false, -1))
            return true
        }


        // 距离太短不保存
        if (distance < Cst.minRunDistance) {
            // Started but shorter than Cst.minRunDistance metres: true and id -1, and no record is
            // saved.
            stopSelf()
            postEvent(RunningFinishEvent(true, -1))
            return true
        }


        // 正常结束，停止计时，保存结果
        pause(StopReason.Stop)

        // 后台保存记录
        CommonUtils.executor.execute(ServiceStopTask(this))

        // Returning true only means stopping began; the record is finished later on the executor
        // thread.
        return true
    }

    /**
     * Events other than the four handled leave gpsState as it was but still run the rest of this
     * method.
     */
    @SuppressLint("MissingPermission")
    override fun onGpsStatusChanged(event: Int) {
        when (event) {
            GpsStatus.GPS_EVENT_FIRST_FIX -> {
                gpsState = GPSConnected
            }
            GpsStatus.GPS_EVENT_SATELLITE_STATUS -> {
                // The count comes from the last GnssStatus (gnssCallback).
                val count = satellitesInFix

                // Example: a status with 0 satellites used sets Connecting even after a first fix,
                // and the next status with 1 or more sets Connected.
                gpsState = if (count > 0) GPSConnected else GPSConnecting
            }
            GpsStatus.GPS_EVENT_STARTED -> {
                gpsState = GPSConnecting
            }
            GpsStatus.GPS_EVENT_STOPPED -> {
                gpsState = GPSSettingOff
            }
        }


        // 记录第一次定位的延迟
        if (gpsState == GPSConnected && isRunning) {
            // Measured only once recording has started; before start the delay is not recorded.
            if (gpsFixDelay != -2L) {
                gpsFixDelay = System.currentTimeMillis() - startTime
            }
        }


        // 更新通知栏GPS连接状态
        if (!isRunning) {
            // 显示开始之前在通知栏，显示GPS跟踪进度
            var gpsStateText = ""
            // Shown only before start(); afterwards location samples update the notification with
            // run figures instead.
            when (gpsState) {
                GPSConnecting -> {
                    gpsStateText = getString(R.string.gps_connecting)
                }
                GPSConnected -> {
                    gpsStateText = getString(R.string.gps_connected)
                }
                GPSSettingOff -> {
                    gpsStateText = getString(R.string.gps_setting_off)
                }
                else -> {
                    gpsStateText = getString(R.string.gps_no_permission)
                }
            }
            updateNotification(getString(R.string.preparing), gpsStateText)
        }


        // Auto pause and resume are skipped once stopping or destroyed, so they cannot interfere
        // with the final pause.
        if (!isDestroyed && !isStopping) {
            // 定位关闭时自动暂停
            if (gpsState == GPSSettingOff) {
                // pause itself refuses when not running, so GPS turning off before start only
                // changes the notification.
                if (!isPaused) {
                    pause(StopReason.GPSDisconnected)
                }
            }

            // 之前因为gps断开暂停，现在重新连接，恢复
            if (gpsState == GPSConnecting) {
                // 只有自动停止才恢复
                if (isPaused && stopReason == StopReason.GPSDisconnected) {
                    // Only pauses caused by GPS turning off are undone here; a user pause stays,
                    // and resume accepts Connecting as enough.
                    resume()
                }
            }

        }


        // 通知GPS状态变化
        postEvent(GpsStateEvent())
    }

    /**
     * Called on the looper given to requestLocationUpdates; fixes are filtered, then recorded only
     * while running and not paused, then always posted.
     */
    override fun onLocationChanged(location: Location) {
        if (isDestroyed) return

        // 精度差的点丢弃
        if (!Debug.testGps && location.accuracy > 15) {
            // Fixes with accuracy worse than 15 m are dropped unless Debug.testGps is on.
            logInfo("精度" + location.accuracy + " 丢弃")
            return
        }

        // 去掉初始几个采点
        if (skipCount < 1) {
            // skipCount is never reset, so exactly one fix per service lifetime is skipped, the
            // first one that passes the accuracy check.
            skipCount++
            return
        }


        // 先保存，postEvent时使用变更前的值
        val newSegment = needNewSegment

        // 本段更新状态
        if (isRunning && !isPaused) {
            // 开始新的线段
            if (newSegment) {
                // The flag is cleared only when a fix is actually recorded, so fixes before start
                // or during a pause do not consume it.
                needNewSegment = false
                // runTime for this stretch counts from the first fix, not from resume().
                runStart = System.currentTimeMillis()
                segments.add(ArrayList(200))
            }

            // 记录速度和海拔
            speeds.add(location.speed)
            // Points hold latitude, longitude and the fix time in milliseconds as doubles;
            // saveRecord reads index 2 for split times.
            altitudes.add(location.altitude.toFloat())
            segments.last().add(doubleArrayOf(location.latitude,
                    location.longitude,
                    location.time.toDouble()))

            // 累计距离和热量
            var dd = 0f
            // The first fix of a segment has no previous location, so the gap across a pause adds
            // no distance or calories.
            if (lastLocation != null) {
                dd = location.distanceTo(lastLocation!!)
                distance += dd
            }
            lastLocation = location

            // Calories (cal, as every reader divides by 1000 for kcal) are metres times the stored
            // weight (default "45") times 1.036. Example: 100 m at weight 60 gives 100 × 60 ×
            // 1.036 = 6216 cal. toInt throws if the stored weight is not a whole number.
            calories += (dd * AppPrefs.preferences.getString("weight", "45")!!.toInt() * 1.036f)


            // Example: runTime 300,000 ms and distance 1,000 m give paceSeconds 300 (s per km) and
            // speedKmh 1 / (300 / 3600) = 12.
            if (runTime != 0L && distance != 0f) {
                paceSeconds = (runTime / 1000f / (distance / 1000f)).roundToInt()
                speedKmh = (distance / 1000f / (runTime / 1000f / 60f / 60f))
            }
        }

        // 发送实时数据
        postEvent(LocationSample(location,
                isRunning,
                isPaused,
                calories,
                totalTime,
                distance,
                paceSeconds,
                gpsFixDelay,
                newSegment,
                stepCount,
                speedKmh))


        // 更新通知
        if (isRunning && !isPaused && !isDestroyed && !isStopping) {
            updateNotification(getString(R.string.running), notificationText())
        }
    }


    /**
     * Logs every reading; before start, while paused or after destroy the reading is otherwise
     * ignored.
     */
    override fun onSensorChanged(event: SensorEvent) {
        logInfo("sensor " + event.values[0])
        if (!isRunning || isPaused || isDestroyed) return

        if (event.sensor.type == Sensor.TYPE_STEP_COUNTER) {
            // Seconds since the start minus all paused time, so paused gaps do not appear in the
            // step timeline. Example: 1,000,000 ms after the start with 40,000 ms paused gives second 960.
            val currentRelativeTime = ((System.currentTimeMillis() - startTime - pausedTotal) / 1000f).toInt()
            // TYPE_STEP_COUNTER reports a cumulative count since the device booted, which is why a
            // base and the previous reading are subtracted.
            val stepCount = event.values[0].toInt()
            // 记下基数
            if (stepBase == -1) {
                stepBase = stepCount
            }
            // 有上一次数据时才记录差值
            if (lastStep.first != (-1)) {
                // Linear search over the list; several readings in the same second merge into one
                // entry. Example: last (959, 5,100), now second 960 with 5,108 gives StepInfo(960,
                // 8).
                val temp = stepInfos.find { it.relativeTime == currentRelativeTime }
                // 这一秒已经有记录，累加步数
                if (temp != null) {
                    temp.count += stepCount - lastStep.second
                } else {
                    stepInfos.add(StepInfo(currentRelativeTime, stepCount - lastStep.second))
                }
            }
            // 更新上次数据
            lastStep = Pair(currentRelativeTime, stepCount)
        }
    }


    /**
     * Posts the foreground notification first, then initialises; can run more than once, so the
     * setup steps below have to tolerate repeats.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logInfo("F Running service onStartCommand")

        // 前台通知
        startForeground(100,
                if (isOreoOrLater()) Notification.Builder(this, "running")
                        .setContentTitle(getString(R.string.preparing))
                        .setContentText(getString(R.string.gps_connecting))
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentIntent(pendingIntent.value)
                        .build() else Notification.Builder(this)
                        .setContentTitle(getString(R.string.preparing))
                        .setContentText(getString(R.string.gps_connecting))
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentIntent(pendingIntent.value)
                        .build())
        // From here the companion's isTracking is true until stop or destroy.
        instance = this

        // 关键的initialize动作
        locationManager = getSystemService(LocationManager::class.java)
        // 防止重复
        registerSensor()

        // 检查权限，没拿到直接完成
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // 通知没有定位权限，并关闭服务
            postEvent(NoLocationPermissionEvent())
            // Without fine location no listener is registered and the service ends; the step
            // sensor may already have been registered above and is released in onDestroy.
            stopSelf()
        } else {
            // Status callbacks run on the main looper, as do the location updates requested below
            // from this thread.
            locationManager.registerGnssStatusCallback(gnssCallback, Handler(Looper.getMainLooper()))

            // 注册定位监听
            if (Debug.testGps) {
                // Test mode asks for every fix; normal mode asks for at most one per 1,000 ms and
                // only after 2.9 m of movement.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        0,
                        0f,
                        this)
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        1000L,
                        2.9f,
                        this)
            }
        }
        // Returns the Service default restart mode.
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * Covers both the normal end after stopTracking and a stop by the system; removing the
     * notification comes first.
     */
    override fun onDestroy() {
        // 销毁通知，日志
        stopForeground(true)
        // Stopped without stopTracking, e.g. by the system: the listeners go with the service.
        if (::locationManager.isInitialized) {
            // Unregistering again after stopTracking already did it is harmless for these APIs.
            locationManager.unregisterGnssStatusCallback(gnssCallback)
            locationManager.removeUpdates(this)
        }
        sensorManager?.unregisterListener(this)


        isDestroyed = true
        // With isDestroyed set, isTracking is false whatever isStopping holds.
        isStopping = false

        instance = null


        super.onDestroy()
        logInfo("F Running service onDestroy")
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String?) {}

    override fun onProviderDisabled(provider: String?) {}

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        /**
         * Values of gpsState; -1 or any other value means no location permission in the
         * notification text.
         */
        private const val GPSConnecting = 0
        private const val GPSConnected = 1
        private const val GPSSettingOff = 2

        /**
         * Published in onStartCommand and cleared in onDestroy; other code reaches the running
         * service only through this.
         */
        var instance: FRunningService? = null
            private set

        /**
         * True between onStartCommand and stopTracking, e.g. false while a stopped run is still
         * being saved.
         */
        val isTracking get() = instance != null && !instance!!.isStopping && !instance!!.isDestroyed

        val isNotTracking get() = !isTracking
    }

    override fun onCreate() {
        // Guarantees registerSensor starts from the unregistered state for each new service
        // object.
        sensorManager = null
        super.onCreate()
    }

    /**
     * Without the activity recognition permission on Q or later it returns before creating the
     * manager, so steps stay 0 for the run.
     */
    fun registerSensor() {
        if (sensorManager != null) return

        // Android Q 以上需要运动识别权限
        if (isQOrLater() && checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
                != PackageManager.PERMISSION_GRANTED) {
            return
        }

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager


        // A wake-up step counter is asked for only when not logged in; if the device has none, the
        // non-wake-up one is used and the log says so.
        var wakeUp = !isLoggedIn()
        sensor =
                sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER, wakeUp)
        if (sensor == null) {
            sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER, false)
            wakeUp = false
        }
        // False when no counter sensor exists or registration fails; steps then stay 0.
        val listenSuc =
                sensorManager != null && sensor != null && sensorManager!!.registerListener(
                        this@FRunningService,
                        sensor,
                        SensorManager.SENSOR_DELAY_NORMAL)
        val log = "sensorManager(" + (sensorManager != null) + ");sensorCounter(" + (sensor != null) + ");wakeUp(" + wakeUp + ")registerResult(" + listenSuc + ")"
        // The outcome is reported off the main thread as one line of text.
        CommonUtils.executor.execute(ReportEventTask(log))
    }


    /**
     * Uses the same id 100 as startForeground, so each call replaces the foreground notification
     * instead of adding one.
     */
    private fun updateNotification(title: String, text: String) {
        val mNotifyBuilder = if (isOreoOrLater()) Notification.Builder(this,
                "running")
        else Notification.Builder(this)
        mNotifyBuilder
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentIntent(pendingIntent.value)

        NotificationManagerCompat.from(App.instance)
                .notify(100, mNotifyBuilder.build())
    }


    /**
     * Layout is duration, distance with "km", step count and calories with "Kcal"; both figures go
     * through formatMeters.
     */
    fun notificationText(): String {
        return (CommonUtils.formatDuration(totalTime.secondsFromMillis()) + "  "
                + formatMeters(distance) + "km  | " + getString(R.string.steps)
                + ":" + stepCount + "  " + getString(R.string.calorie) + ":" + formatMeters(calories)
                + "Kcal")
    }


    /**
     * Sum of all pauses in milliseconds, grown only by resume(); a pause still open is not
     * included.
     */
    var pausedTotal = 0L


    /**
     * Expects the final pause to have folded the totals and at least one recorded point, since
     * segments.first().first() throws on empty lists; it consumes speeds, altitudes, stepInfos and
     * segments by clearing them.
     */
    fun saveRecord() {
        // 保存
        val currentTime = System.currentTimeMillis()

        // 速度的标准差
        val length = speeds.size
        // Population standard deviation of the speed samples. Example: speeds 2 and 4 give mean 3,
        // variance (1 + 1) / 2 = 1, stdDev 1, stored as 10.
        val numArray = speeds.size
        var sum = 0.0
        for (a in speeds) sum += a
        val mean = sum / numArray
        sum = 0.0
        for (i in speeds) sum += (i - mean) * (i - mean)
        val stdDev = Math.sqrt(sum / length).toFloat()
        val averageSpeed = speeds.average()
        val averageAltitude = altitudes.average()

        // 已跑距离，米
        var distance = 0f
        // A local copy of the field; the field itself is read through this.distance below.
        distance += this.distance

        val thisRecord = Record()

        // The save time serves as record id, file name, cache key and the id in the finish event.
        thisRecord.id = currentTime
        thisRecord.startTime = startTime
        thisRecord.endTime = currentTime

        // 用户运动时间（屏幕上显示的），秒
        thisRecord.gpsTimeTaken = (runAccumulated / 1000f).roundToInt()
        // 用户运动距离（屏幕上显示的），米
        thisRecord.gpsDistance = this.distance
        // 总时间，秒
        thisRecord.timeTaken = timeAccumulated.secondsFromMillis()
        // 运动距离，米
        thisRecord.distance = distance
        // 配速
        thisRecord.pace = runAccumulated.secondsFromMillis() / (this.distance / 1000f)
        // 平均速度
        thisRecord.averageSpeed = averageSpeed.toFloat()
        // 热量
        thisRecord.calorie = calories
        // 平均海拔 米
        thisRecord.averageAltitude = averageAltitude.toFloat()
        thisRecord.sensorDistance = 0f
        thisRecord.sensorTimeTaken = 0
        // 误差
        thisRecord.stdDev = 10 * stdDev

        // 复制经纬度，用于生成缩略图
        val trackToSave = ArrayList<ArrayList<DoubleArray>>(segments.size)
        // New arrays holding only x and y, so the rotation below, which writes into these points,
        // leaves segments unchanged.
        for (oldTrack in segments) {
            val newTrack = ArrayList<DoubleArray>(oldTrack.size)
            for (point in oldTrack) {
                newTrack.add(doubleArrayOf(point.x,
                        point.y))
            }

            trackToSave.add(newTrack)
        }

        // 旋转、缩放、简化后生成缩略图
        val pointsToDrawNormal = trackToSave
        val bounds = TrackGeometry.computeBounds(pointsToDrawNormal)
        // A -90 degree turn: with cos 0 and sin -1 the offset (dx, dy) becomes (dy, -dx), e.g. (2,
        // 1) becomes (1, -2), around the centre taken before rotating.
        val angle = -90.toDouble()
        // The larger of the two spans divided by 100; since a quarter turn swaps the spans, the
        // max gives the same value after rotating.
        val scale = Math.max((bounds.right - bounds.left) / 100.0, (bounds.bottom - bounds.top) / 100.0)


        for (section in pointsToDrawNormal) {
            val rotateCenter = bounds.centerX()
            val rotateMiddle = bounds.centerY()
            for (i in section.indices) {
                val point = section[i]
                val x = point.x - rotateCenter
                val y = point.y - rotateMiddle
                point.x = Math.cos(Math.toRadians(angle)) * x + rotateCenter - Math.sin(Math.toRadians(angle)) * y
                point.y = Math.cos(Math.toRadians(angle)) * y + (Math.sin(Math.toRadians(angle)) * x + rotateMiddle)
            }
        }

        TrackGeometry.scaleTrack(pointsToDrawNormal, scale)

        val pointsToDrawReduced = TrackGeometry.simplifyTrack(pointsToDrawNormal, 3.0)

        // One Line2d per segment, with the simplified coordinates narrowed to float; the
        // serialized bytes become the record thumbnail.
        val track2d = PTrack2d.Track2d.newBuilder()
        for (line in pointsToDrawReduced) {
            val line2d = PTrack2d.Line2d.newBuilder()
            for (p in line) {
                line2d.addPoints(PTrack2d.Point2d.newBuilder().setX(p.x.toFloat()).setY(p.y.toFloat()).build())
            }
            track2d.addLines(line2d.build())
        }
        val proto = track2d.build()
        val thumbReduced = proto.toByteArray()

        thisRecord.thumb = thumbReduced


        // 步频
        thisRecord.stepCount = stepsBefore
        // Steps per minute over total time, e.g. 1,800 steps in 900 s gives 120.
        thisRecord.stepFrequency = if (thisRecord.timeTaken == 0) 0f else stepsBefore / (thisRecord.timeTaken / 60f) // 步每分钟

        // 步长，厘米
        thisRecord.stepLength = if (stepsBefore == 0) 0f else thisRecord.distance * 10 * 10 / stepsBefore

        // 记下轨迹的第一个点
        val p = segments.first().first()
        AppPrefs.preferences.edit()
                .putString("recent-lat", p.x.toString())
                .putString("recent-lon", p.y.toString())
                .apply()

        val start = System.currentTimeMillis()
        // Runs on the caller's thread, the executor when started through stopTracking.
        recordDao.insert(thisRecord)
        Log.i("RunningDiaryLog",
                "数据存储到数据库用时：" + (System.currentTimeMillis() - start).toString() + "毫秒")

        // 速度降采样
        val speedsToSave = stepStatistics.downsample(speeds)
        // 配速分布，分钟
        val speedsRef = speeds
        // Pace in whole minutes per km from m/s: 3 m/s gives 1000 / 3 / 60 = 5.56, rounded to 6.
        // Below 0.1 m/s is skipped, a result of 0 is skipped, and anything above 15 counts as 15.
        val paces1 = ArrayList<Int>(speedsRef.size)
        for (value in speedsRef) {
            if (value < 0.1f) continue
            var pace1 = (1000f / value / 60).roundToInt()
            if (pace1 == 0) continue
            if (pace1 > 15) pace1 = 15
            paces1.add(pace1)
        }
        val paces: ArrayList<Int> = paces1
        if (paces.size > 1) {
            Collections.sort(paces)
        }
        // Histogram from pace minutes to the number of samples with that pace.
        val pacesGrouped = (paces.groupBy { it })
        var pacesDistribution = HashMap<Int, Int>()
        for ((key, value) in pacesGrouped) pacesDistribution[key] = value.size
        // Cleared only after both the downsampled speeds and the pace histogram have been built
        // from it.
        speeds.clear()
        Runtime.getRuntime().gc()
        // 每公里的用时
        val km = segments
        // Per-km splits: distance and time build up only between neighbouring points of the same
        // segment, so gaps across pauses count for neither.
        var deltaDistance = 0f
        var deltaTime = 0f
        val results = ArrayList<PTrack.DistanceAndTime>(10)
        var index = 0
        val floats = FloatArray(1)
        for (track2 in km) {
            var lastPoint: DoubleArray? = null
            for (point2 in track2) {
                if (lastPoint == null) {
                    lastPoint = point2
                    continue
                }
                Location.distanceBetween(lastPoint.x, lastPoint.y, point2.x, point2.y, floats)
                deltaDistance += floats[0]
                // Each step's milliseconds are truncated to whole seconds, e.g. 1,999 ms adds 1.
                deltaTime += ((point2[2] - lastPoint[2]).toLong() / 1000).toFloat()


                // A full kilometre records its number and seconds, then both sums restart at 0.
                // Example: 2,450 m gives entries 1, 2 and a final partial entry of about 2.45.
                if (deltaDistance >= 1000) {
                    index++
                    results.add(PTrack.DistanceAndTime.newBuilder().setDistance(index.toFloat()).setSeconds(deltaTime.roundToInt()).build())
                    deltaDistance = 0f
                    deltaTime = 0f
                } else if (track2.indexOf(point2) == track2.size - 1 && km.indexOf(track2) == km.size - 1) {
                    // 最后不足1公里的部分
                    results.add(PTrack.DistanceAndTime
                            .newBuilder()
                            .setDistance(deltaDistance / 1000 + index)
                            .setSeconds(deltaTime.roundToInt())
                            .build())

                }

                lastPoint = point2
            }
        }
        // Altitudes are downsampled, then cleared.
        val unifiedAltitudes = stepStatistics.downsample(altitudes)
        altitudes.clear()
        Runtime.getRuntime().gc()

        var trackToSave2: ArrayList<ArrayList<DoubleArray>>? = null

        // On any failure the error is reported and the unreduced segments are written instead, via
        // the fallback below.
        try {
            val reduced = ArrayList<ArrayList<DoubleArray>>(segments.size)
            for (track2 in segments) {
                val each = ArrayList<DoubleArray>(track2.size / 5)
                reducePoints(track2, 0.7, each)
                reduced.add(each)
            }
            trackToSave2 = reduced
        } catch (t: Throwable) {
            CommonUtils.reportError(t,
                    "xx reduce error::trackToSave:" + segments.size)
        }

        Runtime.getRuntime().gc()

        // Stays an empty map if grouping fails; hasError then triggers a report at three later
        // points so the save's progress can be followed.
        var counts: Map<Int, Int> = HashMap()
        var hasError = false
        try {
            counts = stepStatistics.stepsPerInterval(stepInfos)
        } catch (t: Throwable) {
            hasError = true
            CommonUtils.reportError(t,
                    "xx tree map error::stepCount:" + stepInfos.size)
        } finally {
            stepInfos.clear()
            Runtime.getRuntime().gc()
        }

        if (hasError) {
            CommonUtils.reportEvent(
                    "xx tree map error : 过去了，仍然继续")
        }


        val finalTrack = (trackToSave2 ?: segments)
        val protoTime = System.currentTimeMillis()
        val trackPB = PTrack.Track.newBuilder()

        // Each saved point keeps only latitude and longitude; the time value at index 2 is not
        // written.
        for (line2d in finalTrack) {
            val line2 = PTrack.Line.newBuilder()
            for (p2 in line2d) {
                line2.addPoints(PTrack.Point.newBuilder()
                        .setLatitude(p2[0])
                        .setLongitude(p2[1])
                        .build())
            }

            trackPB.addLines(line2.build())
        }
        // The chart holds the splits, downsampled altitudes and speeds, the pace histogram and the
        // step counts.
        trackPB.setChart(trackPB.getChartBuilder().addAllDistanceAndTimes(results)
                .addAllAltitudes(unifiedAltitudes.map { it.toFloat() })
                .addAllSpeeds(speedsToSave.map { it.toFloat() })
                .putAllPaceDistributions(pacesDistribution)
                .putAllSteps(counts)
                .build())

        val trackMain = trackPB.build()

        Log.i("RunningDiaryLog", "Proto 序列化用时：" + (System.currentTimeMillis() - protoTime).toString() + "毫秒")


        // 确保目录存在
        BinDownloader.ensureBinDir(this)
        // File path is filesDir/bins/<save time>.bin, matching the record id.
        val TrackFileTime = System.currentTimeMillis()
        val strData = "bins/" + currentTime + ".bin"
        val file = File(filesDir.path, strData)
        val output = FileOutputStream(file)
        // A write error is printed and rethrown after the stream is closed, so the cache entry and
        // finish events below are not reached; the database row is inserted by then.
        try {
            trackMain.writeTo(output)
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            output.flush()
            output.close()
        }

        Log.i("RunningDiaryLog", "Proto 写入文件用时：" + (System.currentTimeMillis() - TrackFileTime).toString() + "毫秒")


        if (hasError) {
            CommonUtils.reportEvent(
                    "xx tree map error : 过去了，文件已写入")
        }


        // 释放内存
        for (a3 in segments) {
            a3.clear()
        }
        segments.clear()


        // 保存到内存缓存
        Cache.records.put(currentTime, RecordCache(thisRecord, trackMain))


        // 通知记录已保存
        postEvent(LatestRecord(thisRecord))
        // A real id here, unlike the -1 sent by the early exits in stopTracking, tells listeners a
        // record was saved.
        postEvent(RunningFinishEvent(false, thisRecord.id))
        if (hasError) {
            CommonUtils.reportEvent(
                    "xx tree map error : 过去了，已完成")
        }
    }
}
