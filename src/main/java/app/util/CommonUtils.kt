/*
 * Collects app-wide helpers in one singleton object plus top-level functions. They cover text
 * formatting for paces, durations, dates and numbers; dp-to-pixel and bar-height measurement; view
 * animation and bitmap blurring; and running Retrofit calls. executeForCode and executeForResult
 * run a Call on the calling thread and turn every HTTP failure or thrown error into a
 * code-and-message object, so callers get no exception. reportError and reportEvent send through
 * executeForCode, so they block until the server answers. cacheRunningBackground reads
 * AppPrefs.runningBgMode and fills Cache with a plain bitmap and, optionally, a blurred one made
 * by blurBitmap.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.FragmentActivity
import app.remote.api.ApiClient
import app.remote.api.CommonApi
import app.settings.listeners.AppPrefs
import app.sync.UserSession
import com.sellara.runningdiary.App
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.AndroidError
import com.sellara.runningdiary.model.Cache
import com.sellara.runningdiary.model.CodeResult
import com.sellara.runningdiary.model.Cst
import com.sellara.runningdiary.model.EventLog
import com.sellara.runningdiary.model.Result
import com.sellara.runningdiary.ui.account.AccountActivity
import com.google.gson.Gson
import com.tencent.bugly.crashreport.CrashReport
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Holds no per-call state beyond shared formatters, an interpolator and a thread pool.
 */
object CommonUtils {
    @JvmField
    val instance = this

    /**
     * A cached pool makes a new thread whenever no idle one is free and reuses idle threads, with
     * no upper bound on count.
     */
    @JvmField
    val executor: ExecutorService = Executors.newCachedThreadPool()
    val gson = Gson()
    @JvmField
    val decelerateInterpolator = DecelerateInterpolator()

    /**
     * Both formats capture the default locale once, when the object is first loaded, so a later
     * locale change is not reflected.
     */
    @SuppressLint("ConstantLocale")
    val shortWeekFormat = SimpleDateFormat("E", Locale.getDefault())
    @SuppressLint("ConstantLocale")
    val shortMonthFormat = SimpleDateFormat("MMM", Locale.getDefault())
    /**
     * One-entry attribute array for getTopBarHeight, where index 0 reads the theme's
     * actionBarSize.
     */
    val actionBarSizeAttrs = intArrayOf(android.R.attr.actionBarSize)

    /**
     * True for a null activity, or one that is destroyed, finishing or being recreated for a
     * configuration change; isActivityAlive is its negation.
     */
    fun isActivityGone(fragmentActivity: FragmentActivity?): Boolean {
        return fragmentActivity == null || fragmentActivity.isDestroyed || fragmentActivity.isFinishing || fragmentActivity.isChangingConfigurations
    }

    fun formatPace(paceInSecond: Int): String {
        // Whole minutes, then two-digit seconds: 335 gives 5'35" and 3700 gives 61'40", since
        // minutes are not wrapped into hours.
        return "${paceInSecond / 60}'${"%02d".format(paceInSecond % 60)}\""
    }

    fun reportError(ex: Throwable, m: String) {
        // The memory snapshot is placed ahead of the cause-chain text in the server report.
        val memoryInfo = dumpMemoryInfo()
        val commonApi: CommonApi = ApiClient.commonApi
        val androidError = AndroidError()
        androidError.message = m + userTag()
        androidError.stackTrace = memoryInfo + stackTraceString(ex, 0)
        androidError.systemVersion = Build.VERSION.RELEASE
        androidError.systemInfo = Build.FINGERPRINT
        // Sends synchronously and ignores the returned code; failures are already folded into that
        // result.
        executeForCode(commonApi.reportAndroidError(androidError))
        // Posts twice to the crash reporter: once wrapped with the memory text as its message, and
        // once as the bare exception.
        CrashReport.postCatchedException(java.lang.Exception(memoryInfo, ex))
        CrashReport.postCatchedException(ex)
    }

    fun reportEvent(info: String) {
        val commonApi = ApiClient.commonApi
        val eventLog = EventLog()
        // Tags the text with the user id, or a placeholder when no user is signed in, in the same
        // form that userTag builds.
        eventLog.information = "$info[user id:${UserSession.userId ?: "无用户"}]"
        eventLog.appVersion =
            App.instance.packageManager.getPackageInfo(App.instance.packageName, 0).versionName
        eventLog.systemInfo = Build.FINGERPRINT + ":" + Build.VERSION.RELEASE
        eventLog.userId = UserSession.userId
        executeForCode(commonApi.reportEvent(eventLog))
    }

    /**
     * 显示菜单项对应图标
     * @param menu  MenuBuilder
     */
    fun showOptionalMenuIcons(menu: Menu) {
        try {
            // Reflection reaches the non-public setter. Any failure, such as a menu of another
            // class (invoke then throws) or a missing method, is only printed, and the icons stay
            // as they were.
            val methodSetOptionalIconsVisible = Class.forName("androidx.appcompat.view.menu.MenuBuilder")
                .getDeclaredMethod("setOptionalIconsVisible", Boolean::class.javaPrimitiveType)
            methodSetOptionalIconsVisible?.isAccessible = true
            methodSetOptionalIconsVisible?.invoke(menu, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun formatDateTime(time: Long): String {
        // The Chinese pattern is used only for exactly Locale.CHINA; other Chinese locales take
        // the second pattern, with month and weekday names still from the default locale.
        val pattern = if (Locale.getDefault() == Locale.CHINA) {
            "M月dd日 a hh:mm EE"
        } else {
            "MMM dd a hh:mm EE"
        }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
    }

    fun formatWeekday(time: Date): String {
        val language = Locale.getDefault().language
        // Any language code containing "zh", in any case, gets a single-character day from the
        // table below; every other language uses shortWeekFormat, for example "Mon" in English.
        if (language.contains("zh", true)) {
            val calendar = Calendar.getInstance()
            calendar.time = time
            return when (calendar[Calendar.DAY_OF_WEEK]) {
                Calendar.SUNDAY -> "日"
                Calendar.MONDAY -> "一"
                Calendar.TUESDAY -> "二"
                Calendar.WEDNESDAY -> "三"
                Calendar.THURSDAY -> "四"
                Calendar.FRIDAY -> "五"
                Calendar.SATURDAY -> "六"
                else -> ""
            }
        }
        return shortWeekFormat.format(time)
    }

    fun formatZeroPadded(digit: Int, value: Int): String {
        // Builds the pattern at run time: digit 3 and value 7 give "%03d" and "007"; a value wider
        // than digit prints in full.
        return String.format("%0" + digit + "d", value)
    }

    fun withAlpha(color: Int, alpha: Float): Int {
        // Clamps alpha×255 into 0..255 and replaces the top byte, so 0xFF336699 with 0.5 gives 127
        // and 0x7F336699.
        val offset = min(255, max(0, (255f * alpha).toInt()))
        return offset shl 24 or (color and 0x00ffffff)
    }

    fun resolveAvatarUrl(avatar: String?): String {
        // Null or blank gets a fixed default image; a value starting with "http" in any case is
        // kept as given; anything else is taken as a file name under the base URL's avatar path.
        return when {
            avatar.isNullOrBlank() ->
                "http://203.0.113.10/avatar/64fc8726-bb3e-4a14-bef0-bb1113fd8219.png"
            avatar.startsWith("http", true) ->
                avatar
            else ->
                Cst.baseUrl + "/avatar/" + avatar
        }
    }

    fun blurBitmap(context: Context, source: Bitmap, radius: Int): Bitmap {
        val renderScript = RenderScript.create(context)
        Log.i("blur", "scale size:${source.width}*${source.height}")
        // Blurs in place: the result is copied back into source by copyTo below, so the bitmap
        // passed in is changed and is also the one returned.
        val allocation = Allocation.createFromBitmap(renderScript, source)
        val output = Allocation.createTyped(renderScript, allocation.type)
        // U8_4 is four 8-bit channels per pixel, the layout the input allocation is made from.
        val blurInstance = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
        blurInstance.setInput(allocation)
        blurInstance.setRadius(radius.toFloat())
        blurInstance.forEach(output)
        output.copyTo(source)
        // The RenderScript context is created and destroyed on every call, so each blur pays the
        // setup cost again.
        renderScript.destroy()
        return source
    }

    fun cacheRunningBackground(context: Context) {
        // Mode 0 returns at once; mode 1 reads the system wallpaper, mode 2 decodes the saved
        // file; any other mode caches nothing but still logs the timing.
        if (AppPrefs.runningBgMode == 0) return
        // The storage-read check guards both modes, so without the grant neither cache is filled.
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) return
        val startTime = System.currentTimeMillis()
        if (AppPrefs.runningBgMode == 1) {
            val manager = WallpaperManager.getInstance(context)
            if (manager != null && manager.drawable != null) {
                val drawable = manager.drawable.toBitmap()
                Cache.runningBgImage = drawable
                if (AppPrefs.isRunningBgBlur()) {
                    val blur: Bitmap = (manager.drawable as BitmapDrawable).bitmap
                    // The blur runs on a one-third-scale copy: 1080×1920 becomes 360×640, a ninth
                    // of the pixels, while the full-size image stays in runningBgImage.
                    val scaleBlur = Bitmap.createScaledBitmap(blur, blur.width / 3, blur.height / 3, true)
                    blurBitmap(context, scaleBlur, 25)
                    Cache.runningBgImageBlur = scaleBlur
                }
            }
        }
        if (AppPrefs.runningBgMode == 2) {
            val file = File(context.filesDir, "running_bg_image")
            // decodeFile yields null when the file is absent or cannot be decoded, and then
            // neither cache field is set.
            var bitmap = BitmapFactory.decodeFile(file.path)
            if (bitmap != null) {
                Cache.runningBgImage = bitmap
                if (AppPrefs.isRunningBgBlur()) {
                    // Reassigns bitmap so the scaled copy, not the full image already cached, is
                    // blurred in place and stored.
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width / 3, bitmap.height / 3, true)
                    blurBitmap(context, bitmap, 25)
                    Cache.runningBgImageBlur = bitmap
                }
            }
        }
        logInfo("创建 背景缓存 用时 ：" + (System.currentTimeMillis() - startTime) + " 毫秒")
    }

    fun formatDecimal(value: Float): String {
        // Fewer decimals as the value grows, with exclusive bounds: 123.4 gives "123", 12.34 gives
        // "12.3", and exactly 100 still gets one decimal. The default locale supplies the decimal
        // separator.
        return String.format(
            if (value > 100f) {
                "%.0f"
            } else if (value > 10f) {
                "%.1f"
            } else {
                "%.2f"
            }, value
        )
    }

    fun formatNumber(value: Float): String {
        val nf = NumberFormat.getInstance()
        // Unlike formatDecimal, the bounds here are inclusive, so 100 gives "100". NumberFormat
        // also adds grouping, so 12345.6 gives "12,346" in English.
        nf.maximumFractionDigits = if (value >= 100) 0 else if (value >= 10f) 1 else 2
        return nf.format(value)
    }

    fun formatDate(time: Long): String {
        // FULL is the longest localised date style, including the weekday name.
        return DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(time)
    }

    fun dipToPx(dip: Float, context: Context): Float {
        // Multiplies dp by the display density: 56 dp at density 3.0 gives 168 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip,
            context.resources.displayMetrics
        )
    }

    fun scaleDownReveal(
        viewToHide: View,
        viewToShow: View,
        hideWithGone: Boolean,
        endAction: (() -> Unit)?
    ) {
        // Shrinks viewToHide to 90% and fades it to zero over 300 ms. ScaleDownRevealTask runs
        // only after the animation ends and is handed both views, the hide flag and the callback.
        viewToHide.animate()
            .scaleX(0.9f)
            .scaleY(0.9f)
            .alpha(0f)
            .setInterpolator(decelerateInterpolator)
            .setDuration(300)
            .withEndAction(
                ScaleDownRevealTask(
                    viewToHide,
                    hideWithGone,
                    viewToShow,
                    endAction
                )
            )
            .start()
    }

    fun viewDipToPx(dip: Float, view: View): Float {
        return dipToPx(dip, view.context)
    }

    fun dipIntToPx(dip: Int, context: Context): Float {
        return dipToPx(dip.toFloat(), context)
    }

    fun formatDuration(durationSeconds: Int): String {
        val minutes = durationSeconds / 60
        val seconds = durationSeconds % 60
        // Minutes are not wrapped into hours: 3725 gives "62:05".
        return "%02d".format(minutes) + ":" + "%02d".format(seconds)
    }

    fun executeForCode(call: Call<CodeResult>): CodeResult {
        return try {
            // execute blocks the calling thread until the response or an error arrives.
            val execute = call.execute()
            // A success with no body, such as a 204, falls into the else branch; being outside
            // 4xx, it becomes 500 with "Server error.".
            if (execute.isSuccessful && execute.body() != null) {
                execute.body()!!
            } else {
                val ec = execute.code()
                // A 4xx code is returned with a fixed message; other unsuccessful codes, 5xx
                // included, become 500 with the response body text.
                if (ec / 100 == 4) {
                    CodeResult(ec, "Client error.")
                } else {
                    CodeResult(500, responseErrorMessage(execute.errorBody()))
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // Every thrown error, connection failures included, becomes code 500 with its message
            // or a generic fallback.
            CodeResult(500, errorMessage(throwable))
        }
    }

    /**
     * Same response handling as executeForCode, but thrown errors get distinct codes: 423 for a
     * refused connection, 425 for a timeout and 501 for anything else.
     */
    fun <E> executeForResult(call: Call<Result<E>>): Result<E> {
        return try {
            val execute = call.execute()
            if (execute.isSuccessful && execute.body() != null) {
                execute.body()!!
            } else {
                val ec = execute.code()
                if (ec / 100 == 4) {
                    Result(ec, "Client error.")
                } else {
                    Result(500, responseErrorMessage(execute.errorBody()))
                }
            }
        } catch (e: ConnectException) {
            e.printStackTrace()
            Result(423, App.instance.getString(R.string.net_work_error))
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            Result(425, App.instance.getString(R.string.server_unreachable))
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Result(501, errorMessage(throwable))
        }
    }

    fun ordinal(i: Int): String {
        // Only 1 to 9 get a suffix: 4 gives "4th", while 11 and 21 print as plain numbers; 0 and
        // negatives satisfy i < 10, so 0 gives "0th".
        return when (i) {
            1 -> "1st"
            2 -> "2nd"
            3 -> "3rd"
            else -> if (i < 10) "${i}th" else "$i"
        }
    }

    fun errorMessage(throwable: Throwable): String {
        // Used by both execute helpers for thrown errors; a null or blank message becomes the
        // generic network text.
        return if (throwable.message.isNullOrBlank()) "Network error." else throwable.message!!
    }

    fun responseErrorMessage(response: ResponseBody?): String {
        // 响应体只能读取一次
        val body = response?.string()
        return if (body == null || body.isBlank()) {
            "Server error."
        } else {
            body
        }
    }

    /**
     * 获取状态栏与Toolbar的总高度
     * @param context
     * @return 高度
     */
    fun getTopBarHeight(context: Context): Int {
        val statusBarHeight = statusBarHeight(context)
        val a = context.obtainStyledAttributes(actionBarSizeAttrs)
        // Falls back to 56 dp when the theme has no actionBarSize. Recycle must come after the
        // read, because the TypedArray cannot be used once returned.
        val topHeight = a.getDimensionPixelSize(0, dipIntToPx(56, context).roundToInt())
        a.recycle()
        return statusBarHeight + topHeight
    }

    fun dumpMemoryInfo(): String {
        // Values are whole megabytes, truncated by integer division. The second line prints
        // totalMemory, the heap the runtime currently holds, and the fourth the part of it in use.
        val rt = Runtime.getRuntime()
        val sb = StringBuilder()
        sb.append('\n')
        sb.append("最大可用内存:${rt.maxMemory() / 1024 / 1024}M")
        sb.append('\n')
        sb.append("当前可用内存:${rt.totalMemory() / 1024 / 1024}M")
        sb.append('\n')
        sb.append("当前空闲内存:${rt.freeMemory() / 1024 / 1024}M")
        sb.append('\n')
        sb.append("当前已使用内存:${(rt.totalMemory() - rt.freeMemory()) / 1024 / 1024}M")
        sb.append('\n')
        val memoryInfo = sb.toString()
        // The same text is logged and returned, so reportError's snapshot also appears in the log.
        logInfo(memoryInfo)
        return memoryInfo
    }

    /**
     * 获取栈信息
     * 最多7层
     * @param e
     * @param layer
     * @return 信息
     */
    fun stackTraceString(e: Throwable?, layer: Int): String {
        // Layers 0 to 7 are printed, at most eight traces, and a deeper cause becomes the trim
        // marker. The depth test comes before the null test, and a null cause ends the chain with
        // empty text after "caused by:".
        return if (layer > 7) {
            "7 trim"
        } else if (e == null) {
            ""
        } else {
            val writer = StringWriter()
            val printWriter = PrintWriter(writer)
            e.printStackTrace(printWriter)
            printWriter.flush()
            "$writer\n caused by:${stackTraceString(e.cause, layer + 1)}"
        }
    }

    fun statusBarHeight(context: Context): Int {
        val resourceId: Int = context.resources
            .getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else
            dipIntToPx(22, context).roundToInt()
    }

    fun userTag(): String {
        return "[user id:${UserSession.userId?.toString() ?: "无用户"}]"
    }

    /**
     * 是否开启了无优化设置
     * @param context
     * @return 开关值
     */
    fun isIgnoringBatteryOptimizations(context: Context?): Boolean {
        // A null context gives false, while a missing PowerManager gives true.
        if (context == null) return false
        val powerManager = ContextCompat.getSystemService(
            context,
            PowerManager::class.java
        )
        return powerManager?.isIgnoringBatteryOptimizations(context.packageName) ?: true
    }

    /** A screen under a status bar of its toolbar's colour. */
    fun setupActivity(activity: Activity) {
        // Changes only the status bar colour; other window settings are left alone.
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark)
    }

    fun isActivityAlive(fragmentActivity: FragmentActivity?): Boolean {
        return !isActivityGone(fragmentActivity)
    }

    fun requestIgnoreBatteryOptimizations(context: Context) {
        try {
            // Shows the system exemption request only when the app is not already exempt. A
            // missing service (the !! throws) or no activity to handle the intent is caught and
            // printed.
            val powerManager = context.getSystemService(PowerManager::class.java)!!
            if (!powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:" + context.packageName)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Recomputed on every read from the application's flags; any exception reads as false.
     */
    val isDebuggable: Boolean
        get() {
            return try {
                val app = App.instance
                val applicationInfo = app.applicationInfo
                applicationInfo.flags and FLAG_DEBUGGABLE != 0
            } catch (e: Exception) {
                false
            }
        }
}

fun logInfo(msg: String) {
    Log.i(Cst.Tag, msg)
}

fun registerSubscriber(subscriber: Any) {
    // EventBus throws when one subscriber is registered twice, so this check lets callers call it
    // repeatedly; unregisterSubscriber likewise skips subscribers that are not registered.
    if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
}

fun unregisterSubscriber(subscriber: Any) {
    if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
}

fun postEvent(event: Any) {
    EventBus.getDefault().post(event)
}

fun openActivity(context: Context, cls: Class<*>) {
    context.startActivity(Intent(context, cls))
}

/**
 * A null context is ignored; otherwise opens this app's details page in system settings.
 */
fun openAppSettings(context: Context?) {
    if (context == null) return
    context.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
    )
}

/**
 * API 26 and above; isQOrLater checks API 29.
 */
fun isOreoOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

fun isQOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

/** True in a debuggable (development) build. */
fun isLoggedIn() = CommonUtils.isDebuggable

/** True in a release build. */
fun isLoggedOut() = !isLoggedIn()

/** Moves the calendar to 00:00:00.000 of the first day of its week, as its firstDayOfWeek says. */
fun Calendar.setToWeekStart() {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
    // back is the number of days since the week's first day, kept in 0..6 by adding 7 before %.
    // Wednesday (4) with Monday (2) first gives 2; Sunday (1) gives 6.
    val back = (get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7
    add(Calendar.DAY_OF_MONTH, -back)
}

/** Metres as kilometres (or calories as kilocalories), in the same short form. */
fun formatMeters(value: Float): String = CommonUtils.formatDecimal(value / 1000f)

/**
 * Uses the application context's display metrics, not a particular activity's.
 */
fun getPixelSize(dp: Int): Float = CommonUtils.dipIntToPx(dp, App.instance)

/**
 * Integer division truncates toward zero: 1999 ms gives 1.
 */
fun Long.secondsFromMillis(): Int = (this / 1000).toInt()

/**
 * Rounds up toward positive infinity: 2.1 gives 3 and -2.1 gives -2.
 */
fun Float.ceilToInt(): Int = ceil(this).toInt()

/** Tells a guest to log in first; with openLogin, the login screen opens too. */
fun showLoginRequired(activity: Activity, openLogin: Boolean) {
    Toast.makeText(activity, R.string.require_login, Toast.LENGTH_SHORT).show()
    // The toast shows either way; only the screen launch depends on the flag.
    if (openLogin) openActivity(activity, AccountActivity::class.java)
}

/**
 * A readable file path for a picked image: the path of a file Uri, the file behind a content Uri,
 * or else a copy of its content in the cache; null when it can't be read.
 */
fun getFilePath(context: Context, uri: Uri?): String? {
    if (uri == null) return null
    // A file Uri's path is returned without checking that the file exists.
    if (uri.scheme == "file") return uri.path
    try {
        // The DATA column may be null or name a file that cannot be read; either case, or any
        // query error, falls through to copying the content.
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) {
                val path = it.getString(0)
                if (path != null && File(path).canRead()) return path
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return try {
        // The fixed name means each call overwrites the previous copy, so a path returned earlier
        // then holds the new image.
        val copy = File(context.cacheDir, "picked_image")
        // A null stream from openInputStream makes the whole function return null.
        context.contentResolver.openInputStream(uri)?.use { input ->
            copy.outputStream().use { input.copyTo(it) }
        } ?: return null
        copy.path
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * WGS-84 (GPS) to GCJ-02, the offset datum of maps in China; a point outside China is returned
 * as it is.
 */
fun gcjOffset(lat: Double, lng: Double): Pair<Double, Double> {
    // The test is a latitude/longitude rectangle, so every point inside it is shifted, and points
    // outside it are returned unchanged.
    if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) return Pair(lat, lng)
    val a = 6378245.0
    val ee = 0.00669342162296594323
    // x and y measure the point from longitude 105 and latitude 35; the polynomial and sine terms
    // below give raw offsets, which the last steps scale into degrees.
    val x = lng - 105.0
    val y = lat - 35.0
    var dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x)) +
        (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0 +
        (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0 +
        (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
    var dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x)) +
        (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0 +
        (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0 +
        (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
    val radLat = lat / 180.0 * PI
    var magic = sin(radLat)
    magic = 1 - ee * magic * magic
    val sqrtMagic = sqrt(magic)
    // Divides by the local radii of curvature: the meridian radius for latitude, and the
    // prime-vertical radius times cos(latitude) for longitude.
    dLat = dLat * 180.0 / (a * (1 - ee) / (magic * sqrtMagic) * PI)
    dLng = dLng * 180.0 / (a / sqrtMagic * cos(radLat) * PI)
    return Pair(lat + dLat, lng + dLng)
}
