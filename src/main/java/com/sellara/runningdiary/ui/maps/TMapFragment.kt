/*
 * Shows a running route on a Tencent map, either a finished route drawn once or a live route that
 * grows as location samples arrive. onViewCreated builds the map view, moves the camera to the
 * stored recent location and adds start and end markers. loadRoute then turns the sample segments
 * into polylines, kilometre markers and a fitted camera, and registers the fragment for EventBus
 * events. After that, LocationSample events extend the last polyline and the running distance,
 * while pause, fit and POI events adjust that state. loadRoute and the sample handler share the
 * distance, mile and point state, so loadRoute has to run first.
 */
package com.sellara.runningdiary.ui.maps

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import app.util.CommonUtils
import com.sellara.runningdiary.R
import app.util.getPixelSize
import app.model.data.FitRouteEvent
import app.model.data.TogglePoisEvent
import app.model.data.LocationSample
import app.model.data.PauseEvent
import app.util.gcjOffset
import app.ui.maps.LocationSource
import app.ui.maps.TMapTouchListener
import app.util.logInfo
import com.sellara.runningdiary.model.Cache
import com.sellara.runningdiary.model.MapMode
import app.util.registerSubscriber
import com.sellara.runningdiary.ui.information.DetailActivity
import com.sellara.runningdiary.ui.running.FRunningService
import app.settings.listeners.AppPrefs
import app.util.unregisterSubscriber
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMapOptions
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.TreeMap
import kotlin.math.roundToInt

class TMapFragment : Fragment() {

    /**
     * Only read together with isStatic. A static big map sizes its camera padding from the
     * DetailActivity layout.
     */
    private var isBigMap: Boolean = false

    private lateinit var recentLatLng: LatLng
    private lateinit var endMarker: Marker
    private lateinit var startMarker: Marker
    /**
     * Set once loadRoute finishes. It makes later loadRoute calls return at once, and the live
     * sample handler ignores samples until it is true.
     */
    var routeLoaded = false

    /**
     * Lets the live handler move the start marker to the first drawn point only once.
     */
    private var startPositionSet = false
    private var poisHidden = false

    lateinit var mapView: MapView

    /**
     * The previous latitude/longitude pair used for distance. It is null at the start of each
     * segment and after a pause, so no distance is added across such gaps.
     */
    private var lastPoint: DoubleArray? = null

    /**
     * Metres accumulated from the route start. mileIndex counts the kilometre markers placed so
     * far, so the next marker is due at (mileIndex + 1) * 1000 m.
     */
    private var totalDistance = 0f
    private var mileIndex = 0

    /**
     * Defaults to true when no arguments are given. A static map loads its route from the hosting
     * LocationSource, and a live map loads it from FRunningService.
     */
    private var isStatic = true

    @JvmField
    var mapMode = MapMode.Rect

    /**
     * Holds all points in map coordinates, which the camera bounds are computed from. milePoints
     * maps each kilometre number to where it was reached, kept in key order.
     */
    private val polylines = ArrayList<Polyline>(5)
    private val allPoints = ArrayList<LatLng>(1000)
    private val milePoints = TreeMap<Int, LatLng>()

    /**
     * The kilometre marker background is built on first use and reused as the base for every
     * numbered marker bitmap.
     */
    private val mileBitmap by lazy {
        val bitmap = (resources.getDrawable(R.drawable.mile_point))
        bitmap.toBitmap()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: FitRouteEvent) {
        // The event switches back to fitting the whole route and animates to it.
        mapMode = MapMode.Rect
        // Pulls the camera back to the bounds of all points gathered so far.
        val update = buildCameraUpdate()
        mapView.map.animateCamera(update)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (arguments != null) {
            // Both flags are read only when arguments exist; otherwise the field defaults stay.
            isStatic = requireArguments().getBoolean("isStatic", true)
            isBigMap = requireArguments().getBoolean("isBigMap", false)
        }
        val options = TencentMapOptions()
        options.setCustomCacheRootPath(requireContext().cacheDir.absolutePath + "/tmap/cache")
        mapView = if (isStatic) TextureMapView(requireContext(), options) else TextureMapView(
            requireContext(), options
        )
        mapView.map.setBuilding3dEffectEnable(false)
        mapView.map.uiSettings.setRotateGesturesEnabled(false)
        mapView.map.uiSettings.setTiltGesturesEnabled(false)
        if (!isBigMap) {
            mapView.map.uiSettings.setLogoPositionWithMargin(
                1, 0, getPixelSize(76).roundToInt(), 0, getPixelSize(20).roundToInt()
            )
        }
        // Applies the instance POI flag, which TogglePoisEvent may already have flipped.
        mapView.map.setPoisEnabled(!poisHidden)
        (view as FrameLayout).addView(mapView)


        mapView.setOnTouchListener(TMapTouchListener(this))

        // The stored recent location is passed through gcjOffset before use, as every coordinate
        // placed on the map is. It also serves as the camera target and fallback bounds while no
        // points exist.
        val (recentLat, recentLng) = AppPrefs.recentLocation
        val (_lat, _lng) = gcjOffset(recentLat, recentLng)
        recentLatLng = LatLng(_lat, _lng)
        mapView.map.moveCamera(CameraUpdateFactory.newLatLng(recentLatLng))


        @SuppressLint("UseCompatLoadingForDrawables")
        val start =
            (resources.getDrawable(R.drawable.start_point)).toBitmap()
        // Both markers start at the recent location with zIndex 1, so they draw above the
        // kilometre markers at zIndex 0.
        startMarker = mapView.map.addMarker(
            MarkerOptions(recentLatLng).icon(BitmapDescriptorFactory.fromBitmap(start)).zIndex(1f)
        )
        endMarker = mapView.map.addMarker(
            MarkerOptions(recentLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(
                    (resources.getDrawable(R.drawable.end_point)).toBitmap())
                )
                .zIndex(1f)
        )

        // A live map returns to the camera position saved in onDestroy, overriding the move to the
        // recent location.
        if (!isStatic) {
            Cache.cameraPosition?.apply {
                mapView.map.moveCamera(CameraUpdateFactory.newCameraPosition(this))
            }
        }


        startPositionSet = false

        // Only a static map draws its route here. A live map waits for a caller to invoke
        // loadRoute, which is also where event registration happens.
        if (isStatic) {
            loadRoute()
        }

        CommonUtils.dumpMemoryInfo()
    }

    fun loadRoute() {
        if (routeLoaded) {
            return
        }

        // A static map's context must implement LocationSource. A live map requires the running
        // service instance to exist, or the !! throws.
        val segments =
            if (isStatic) (context as LocationSource).segments
            else FRunningService.instance!!.segments

        val polyOptions = ArrayList<List<LatLng>>(segments.size)
        if (segments.isNotEmpty()) {
            for (segment in segments) {
                val segmentLatLng = ArrayList<LatLng>(segment.size)
                for (sample in segment) {
                    val (lat, lng) = sample
                    val (__lat, __lng) = gcjOffset(lat, lng)
                    val latLng = LatLng(__lat, __lng)

                    // distanceBetween writes metres into results[0] and is measured on the raw
                    // sample coordinates. Example: with mileIndex 0 and totalDistance reaching
                    // 1003, milePoints[1] gets this point, mileIndex becomes 1 and the next
                    // threshold is 2000.
                    lastPoint?.let {
                        Location.distanceBetween(
                            it[0], it[1], lat, lng,
                            results
                        )
                        totalDistance += results[0]
                        // 每累计 1 公里记录一个里程点
                        if (totalDistance >= mileIndex * 1000 + 1000) {
                            milePoints[++mileIndex] = latLng
                        }
                    }

                    lastPoint = sample
                    segmentLatLng.add(latLng)
                    allPoints.add(latLng)
                }
                // Resetting here keeps the gap between two segments out of the distance.
                lastPoint = null
                polyOptions.add(segmentLatLng)
            }
        }
        // Computed after allPoints is filled so the camera fits the whole route. An empty route
        // falls back to the recent location.
        val update = buildCameraUpdate()
        mapView.map.moveCamera(update)

        if (allPoints.isNotEmpty()) {
            startMarker.setPosition(allPoints.first())
            endMarker.setPosition(allPoints.last())
        }
        // Each segment becomes its own polyline, so breaks between segments stay visible as gaps.
        if (polyOptions.isNotEmpty()) {
            for (options in polyOptions) {
                val pOpt = PolylineOptions().addAll(options).lineCap(true)
                    .color(requireContext().getColor(R.color.ipod_green_bg))
                    .width(CommonUtils.dipToPx(6f, requireContext()))
                    .borderColor(requireContext().getColor(R.color.ipod_green))
                    .borderWidth(CommonUtils.dipToPx(1f, requireContext()))
                val polyline = mapView.map.addPolyline(pOpt)
                polylines.add(polyline)
            }
        }

        if (milePoints.isNotEmpty()) {
            for (p in milePoints) {
                mapView.map.addMarker(
                    MarkerOptions(p.value)
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(drawMileMarker(p))
                        )
                        .zIndex(0F)
                )
            }
        }
        // Registration comes after drawing, so live samples only ever extend an already loaded
        // route.
        registerSubscriber(this)
        routeLoaded = true
    }

    private fun buildCameraUpdate(): CameraUpdate {
        // Example for the big detail map: with scrollView height 2000, detailLayout.top 1200 and
        // vertical padding 60, the bottom padding is 2000 - 1200 + 60 = 860. The route then fits
        // in the area left above the details.
        val update = if (isStatic && isBigMap) {
            val fullHeight = (requireActivity() as DetailActivity).scrollView.height
            val headerSize = CommonUtils.statusBarHeight(requireContext())
            val mapViewPortHeight = (requireActivity() as DetailActivity).detailLayout.top
            val paddingHorizontal = getPixelSize(72).roundToInt()
            val paddingVertical = getPixelSize(24).roundToInt()
            // 上边避开状态栏，下边避开详情布局遮挡的部分
            CameraUpdateFactory.newLatLngBoundsRect(
                allPoints.getLatLngBounds3(),
                paddingHorizontal,
                paddingHorizontal,
                headerSize + paddingVertical / 2,
                fullHeight - mapViewPortHeight + paddingVertical,
            )
        } else {
            // Every other map uses a fixed 144 dp vertical and 72 dp horizontal padding on all
            // sides.
            val paddingVertical = CommonUtils.dipIntToPx(144, requireContext()).toInt()
            val paddingHorizontal = CommonUtils.dipIntToPx(72, requireContext()).toInt()
            CameraUpdateFactory.newLatLngBoundsRect(
                allPoints.getLatLngBounds3(),
                paddingHorizontal,
                paddingHorizontal,
                paddingVertical,
                paddingVertical,
            )
        }
        return update
    }

    private fun List<LatLng>.getLatLngBounds3(): LatLngBounds {
        // With no points, the bounds shrink to the single recent location.
        if (this.isEmpty()) {
            return LatLngBounds.from(
                recentLatLng.latitude,
                recentLatLng.longitude,
                recentLatLng.latitude,
                recentLatLng.longitude
            )
        }
        var latMin: Double = this.get(0).latitude
        var lngMin: Double = this.get(0).longitude
        var latMax: Double = this.get(0).latitude
        var lngMax: Double = this.get(0).longitude
        // One pass over the points after the first gives the extreme latitudes and longitudes.
        // They are passed to LatLngBounds.from with the maximums first.
        for (i in 1 until this.size) {
            val next = this[i]
            if (next.latitude < latMin) latMin = next.latitude
            if (next.longitude < lngMin) lngMin = next.longitude
            if (next.latitude > latMax) latMax = next.latitude
            if (next.longitude > lngMax) lngMax = next.longitude
        }
        return LatLngBounds.from(latMax, lngMax, latMin, lngMin)
    }

    /**
     * A shared output buffer for Location.distanceBetween, reused so no array is allocated for
     * each sample.
     */
    private val results = floatArrayOf(0f)

    private fun drawMileMarker(p: Map.Entry<Int, LatLng>): Bitmap {
        val st = System.currentTimeMillis()
        // Copies the background into a fresh ARGB bitmap so each kilometre number gets its own
        // image.
        val bitmap = Bitmap.createBitmap(
            mileBitmap.width,
            mileBitmap.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(mileBitmap, 0f, 0f, null)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.textSize = CommonUtils.dipToPx(7f, requireContext())
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER

        // Centres the text vertically around the text size. Example: height 60, textSize 20 and
        // descent 5 give 60 - 20 - 2.5 = 37.5.
        val baseLine =
            (mileBitmap.height - (mileBitmap.height - paint.textSize) / 2 - paint.fontMetrics.descent / 2)
        val x = mileBitmap.width / 2F

        canvas.drawText("${p.key}", x, baseLine, paint)
        logInfo("生成 bit map 用时 ${System.currentTimeMillis() - st} MS")
        return bitmap
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_t_map, container, false)
        return view
    }


    /**
     * The map view needs the host's lifecycle callbacks forwarded to it, as in each override
     * below.
     */
    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }


    override fun onDestroy() {
        // Saves the camera before the map is destroyed, so the next live map can restore it in
        // onViewCreated.
        Cache.cameraPosition = mapView.map.cameraPosition
        mapView.onDestroy()
        // Empties each polyline's points and clears the point collections so no route data
        // outlives the fragment.
        polylines.forEach {
            it.points.clear()
            it.setPoints(emptyList())
        }
        polylines.clear()
        allPoints.clear()
        milePoints.clear()
        logInfo(" onDestroy  t map")
        unregisterSubscriber(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }


    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    companion object {
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(sample: LocationSample) {
        // Static maps never change after loadRoute, and live ones ignore samples until their route
        // is loaded.
        if (isStatic) {
            return
        }
        if (!routeLoaded) {
            return
        }
        val (_lat, _lng) = gcjOffset(sample.location.latitude, sample.location.longitude)
        // Every sample moves the end marker and adds to allPoints, so the fitted bounds include it
        // even when no line is drawn.
        endMarker.setPosition(LatLng(_lat, _lng))
        allPoints.add(endMarker.position)
        // Only samples taken while running and not paused extend the line and the distance.
        // Other samples just move the end marker.
        if (sample.isRunning && !sample.isPaused) {
            // 第一个定位点改为起始点，只需设置一次
            if (!startPositionSet) {
                // Uses the first point of the first polyline, which comes from loadRoute or from
                // the first appended sample.
                val polyline = polylines.firstOrNull()
                polyline?.points?.firstOrNull()?.apply {
                    startMarker.setPosition(this)
                    startPositionSet = true
                }
            }
            // A new segment, or the lack of any polyline, starts a new polyline instead of
            // extending the last one.
            if (sample.newSegment || polylines.isEmpty()) {
                val pOpt =
                    PolylineOptions().lineCap(true)
                        .color(requireContext().getColor(R.color.ipod_green_bg))
                        .width(CommonUtils.dipToPx(6f, requireContext()))
                        .borderColor(requireContext().getColor(R.color.green_keep))
                        .borderWidth(CommonUtils.dipToPx(1f, requireContext()))
                polylines.add(mapView.map.addPolyline(pOpt))
            }
            // The new point goes onto the newest polyline, which exists because of the check just
            // above.
            polylines.last().appendPoint(endMarker.position)
            // Here the distance uses the offset coordinates, and lastPoint is stored in the same
            // form below. A kilometre marker is added directly to the map as soon as a threshold
            // is crossed.
            lastPoint?.let {
                Location.distanceBetween(
                    it[0], it[1], _lat, _lng,
                    results
                )
                totalDistance += results[0]
                if (totalDistance >= mileIndex * 1000 + 1000) {
                    milePoints[++mileIndex] = endMarker.position
                    mapView.map.addMarker(
                        MarkerOptions(endMarker.position)
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(drawMileMarker(milePoints.lastEntry()))
                            )
                            .zIndex(0F)
                    )
                }
            }
            lastPoint = doubleArrayOf(_lat, _lng)
        }

        // In Rect mode the camera follows the growing bounds. It animates only while the fragment
        // is visible and resumed, and jumps straight there otherwise.
        if (mapMode == MapMode.Rect) {
            val cameraUpdate =
                buildCameraUpdate()
            if (isVisible && isResumed) {
                mapView.map.animateCamera(cameraUpdate)
            } else {
                mapView.map.moveCamera(cameraUpdate)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: PauseEvent) {
        // Clearing the previous point keeps the distance covered during a pause out of the total.
        lastPoint = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: TogglePoisEvent) {
        // Each event flips POI visibility. The flag belongs to this instance only and is
        // applied again at creation.
        poisHidden = !poisHidden
        // Applies the new state to the live map at once.
        mapView.map.setPoisEnabled(!poisHidden)
    }

}
