/*
 * Shows a Google map of a running route, either as a fixed review in DetailActivity or live in
 * RunningActivity, chosen by the isStatic argument. In live mode, LocationSample events from the
 * event bus move the end marker and extend the newest polyline. They also add up the distance
 * between samples, drop a numbered marker at each whole kilometre, and refit the camera. allPoints
 * collects every sample and is what the camera bounds are computed from. A PauseEvent clears
 * previousPosition so no distance is counted across a gap. map, startMarker, endMarker and
 * recentLatLon are lateinit and must be assigned before events that use them arrive.
 */
package com.sellara.runningdiary.ui.maps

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
import androidx.core.view.get
import androidx.fragment.app.Fragment
import app.util.CommonUtils
import com.sellara.runningdiary.R
import app.model.data.FitRouteEvent
import app.model.data.TogglePoisEvent
import app.model.data.LocationSample
import app.model.data.PauseEvent
import com.sellara.runningdiary.getPixelSize
import com.sellara.runningdiary.logInfo
import com.sellara.runningdiary.model.MapMode
import com.sellara.runningdiary.ui.information.DetailActivity
import com.sellara.runningdiary.ui.running.RunningActivity
import com.sellara.runningdiary.unregisterSubscriber
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.TreeMap
import kotlin.math.roundToInt

class GMapFragment : Fragment() {
    companion object {
        const val zero = 0
    }

    /**
     * Every event handler uses this, so reading it before it is assigned throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var map: GoogleMap
    var startMarkerSet = false
    var mapTouchView: View? = null
    var styleToggled: Boolean = false
    var mapMode: MapMode = MapMode.Rect
    /**
     * When true, the fragment sits in DetailActivity and ignores live samples; when false, it sits
     * in RunningActivity and draws the route as samples arrive.
     */
    var isStatic: Boolean = true

    var isBigMap: Boolean = false


    /** 是否在录制运行轨迹 */
    var recording: Boolean = false
    /**
     * getLatLngBounds2 uses this only when there are no points, so it must be set before a camera
     * update is built on an empty route.
     */
    lateinit var recentLatLon: LatLng
    lateinit var startMarker: Marker
    lateinit var endMarker: Marker
    val mapReadyCallback: OnMapReadyCallback = MapReadyCallback(this)

    /**
     * The background is decoded on first use and then reused for every kilometre marker.
     */
    val mileBitmap: Bitmap by lazy {
        val bitmap =
            resources.getDrawable(R.drawable.mile_point).toBitmap()
        bitmap
    }

    /**
     * Holds latitude at index 0 and longitude at index 1 of the last sample counted while running,
     * or null when there is no anchor yet.
     */
    var previousPosition: DoubleArray? = null
    /**
     * Output buffer of size one for Location.distanceBetween, which writes the metres into index
     * 0; it is reused for every sample.
     */
    val distanceResult: FloatArray = floatArrayOf(0f)
    var totalDistance: Float = 0f
    /**
     * Number of whole kilometres marked so far, and also the key of the newest entry in
     * milePoints.
     */
    var mileCount: Int = 0

    val polylines = ArrayList<Polyline>(5)
    /**
     * Every accepted sample, including those taken while paused, so the camera bounds cover them
     * all.
     */
    val allPoints = ArrayList<LatLng>(1000)

    /**
     * Sorted by kilometre number, so lastEntry() returns the marker just added.
     */
    val milePoints = TreeMap<Int, LatLng>()

    /**
     * Fits the camera to the bounding box of allPoints, padded by 72 dp converted to pixels, and
     * sizes the view from the host activity's layout.
     */
    fun createCameraUpdate(): CameraUpdate {
        return if (isStatic) {
            val fullHeight = (requireActivity() as DetailActivity).getScrollView().height
            val fullWidth = (requireActivity() as DetailActivity).getScrollView().width
            logInfo("fullHeight =$fullHeight")
            logInfo("fullWidth =$fullWidth")
            val topBarHeight: Int = CommonUtils.getTopBarHeight(requireContext())
            val drawTop: Int = (requireActivity() as DetailActivity).getDetailLayout().top

            //上下左右边距
            val paddingNum: Int = 72.getPixelSize().roundToInt()
            val padding: Int = 24.getPixelSize().roundToInt()

            // For the big map, the height passed is the top of the detail layout, so the route is
            // fitted into the strip above it rather than the whole scroll view.
            if (isBigMap) {
                CameraUpdateFactory.newLatLngBounds(
                    getLatLngBounds2(allPoints),
                    fullWidth,
                    drawTop,
                    paddingNum
                )
            } else CameraUpdateFactory.newLatLngBounds(
                getLatLngBounds2(allPoints),
                fullWidth,
                fullHeight,
                paddingNum
            )
        } else {
            val fullHeight = (requireActivity() as RunningActivity).getRunningContainer().height
            val fullWidth = (requireActivity() as RunningActivity).getRunningContainer().width
            logInfo("fullHeight =$fullHeight")
            logInfo("fullWidth =$fullWidth")
            val topBarHeight =
                CommonUtils.dipIntToPx(144, requireContext())
            val padding: Int =
                CommonUtils.dipIntToPx(72, requireContext()).toInt()

            // The live map uses the bounds-and-padding overload, which takes its size from the map
            // view itself.
            CameraUpdateFactory.newLatLngBounds(
                getLatLngBounds2(allPoints),
                padding
            )
        }
    }

    /**
     * Builds the smallest box around the points by tracking min and max latitude and longitude;
     * for example, (1,5) and (3,2) give southwest (1,2) and northeast (3,5). Empty input gives a
     * zero-size box at recentLatLon.
     */
    fun getLatLngBounds2(points: List<LatLng>): LatLngBounds {
        if (points.isEmpty()) return LatLngBounds(recentLatLon, recentLatLon)
        var minX = points[0].latitude
        var minY = points[0].longitude
        var maxX = points[0].latitude
        var maxY = points[0].longitude

        for (index in (1 until points.size)) {
            val latLng = points[index]
            if (latLng.latitude < minX) {
                minX = latLng.latitude
            }
            if (latLng.longitude < minY) {
                minY = latLng.longitude
            }
            if (latLng.latitude > maxX) {
                maxX = latLng.latitude
            }
            if (latLng.longitude > maxY) {
                maxY = latLng.longitude
            }
        }

        val latLngMin = LatLng(minX, minY)
        val latLngMax = LatLng(maxX, maxY)
        return LatLngBounds(latLngMin, latLngMax)
    }

    /**
     * Draws a fresh ARGB_8888 copy of mileBitmap with the kilometre number centred on it in bold
     * white 7 dp text, and times the work in the log.
     */
    fun createMileMarkerBitmap(milePoint: Map.Entry<Int, LatLng>): Bitmap {
        val t = System.currentTimeMillis()
        val output = Bitmap.createBitmap(
            mileBitmap.width,
            mileBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = android.graphics.Canvas(output)
        mileBitmap.let { canvas.drawBitmap(it, 0F, 0F, null) }

        val tPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        tPaint.color = Color.WHITE
        tPaint.textSize = CommonUtils.dipToPx(7F, requireContext())
        tPaint.isFakeBoldText = true
        tPaint.textAlign = Paint.Align.CENTER

        // Centres the text baseline vertically: with a 40 px bitmap and 14 px text, it is 40 − 13
        // − descent/2, i.e. 27 px minus half the descent.
        val yPos =
            mileBitmap.height - (mileBitmap.height - tPaint.textSize) / 2F -
                    tPaint.fontMetrics.descent / 2F
        val xPos = mileBitmap.width / 2F

        canvas.drawText(milePoint.key.toString(),xPos, yPos, tPaint)

        logInfo("生成 bit map 用时 ${(System.currentTimeMillis() - t)} MS")

        return output
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_g_map, container, false)

    }

    /**
     * Unregisters from the event bus before the route data is dropped, so no handler runs against
     * the emptied lists.
     */
    override fun onDestroy() {
        unregisterSubscriber(this)
        polylines.forEach {
            it.points.clear()
            it.points = emptyList()
        }
        polylines.clear()
        allPoints.clear()
        milePoints.clear()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: FitRouteEvent) {
        // A FitRouteEvent switches back to Rect mode and refits the whole route.
        mapMode = MapMode.Rect
        val cu: CameraUpdate = createCameraUpdate()
        map.animateCamera(cu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, the defaults are kept: static and not big.
        if (arguments != null) {
            isStatic = requireArguments().getBoolean("isStatic", true)
            isBigMap = requireArguments().getBoolean("isBigMap", false)
        }

        val mapFragment: SupportMapFragment? =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(mapReadyCallback)
        startMarkerSet = false
        // Takes the first child of the first child of the map fragment's root view and attaches
        // GMapTouchListener to it; requireView() throws if the map fragment has no view yet.
        mapTouchView =
            ((mapFragment!!.requireView() as ViewGroup)[0] as FrameLayout)[0]
        mapTouchView?.setOnTouchListener(
            GMapTouchListener(this)
        )
        logInfo("onViewCreated ${System.nanoTime()}")
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: TogglePoisEvent) {
        // Toggle map style.
        styleToggled = !styleToggled
        if (styleToggled) {
            // The style hides all labels and the land-parcel and neighbourhood features; the empty
            // array below restores the default look.
            this.map.setMapStyle(MapStyleOptions("[\n  {\n    \"elementType\": \"labels\",\n    \"stylers\": [\n      {\n        \"visibility\": \"off\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"administrative.land_parcel\",\n    \"stylers\": [\n      {\n        \"visibility\": \"off\"\n      }\n    ]\n  },\n  {\n    \"featureType\": \"administrative.neighborhood\",\n    \"stylers\": [\n      {\n        \"visibility\": \"off\"\n      }\n    ]\n  }\n]"))
        } else {
            this.map.setMapStyle(MapStyleOptions("[]"))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: PauseEvent) {
        // Only the distance anchor is cleared; the polylines and totalDistance stay as they are.
        previousPosition = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: LocationSample) {
        // The review map draws nothing live, and the live map ignores samples until recording is
        // on.
        if (isStatic) {
            return
        }
        if (!recording) {
            return
        }

        // The end marker and allPoints follow every sample, even while paused, but the route line
        // grows only while running.
        endMarker.position = LatLng(e.location.latitude, e.location.longitude)
        allPoints.add(endMarker.position)
        // The start marker is placed once, at the first point of the first polyline; until a
        // polyline has a point, this is retried on each sample.
        if (!startMarkerSet) {
            val startPoint = polylines.firstOrNull()?.points?.let { it.firstOrNull() }
            if (startPoint != null) {
                startMarker.position = startPoint
                startMarkerSet = true
            }
        }

        // A new polyline starts on a segment flag or when none exists yet, so the first running
        // sample always creates one.
        if (e.isRunning && !e.isPaused) {
            if (e.newSegment || polylines.isEmpty()) {
                // Create new polyline to split our route into segments.
                val polyline = this.map
                    .addPolyline(
                        PolylineOptions().color(
                            requireContext().getColor(R.color.ipod_green)
                        )
                            .width(
                                CommonUtils.dipToPx(6f, requireContext())
                            ))
                polylines.add(polyline)
            }
            // Extend last polyline to the end of the path.
            val points = polylines.last().points

            points.add(endMarker.position)
            // The list is assigned back so the polyline receives the appended point.
            polylines.last().points = points

            // previousPosition is null after a PauseEvent, so no distance is counted
            // across a segment gap. The first sample afterwards only sets the new anchor.
            if (previousPosition != null) {
                Location.distanceBetween(
                    previousPosition!!.first(),
                    previousPosition!!.last(),
                    e.location.latitude,
                    e.location.longitude,
                    distanceResult
                )
                // totalDistance is in metres.
                totalDistance += distanceResult[0]

                // Add a marker for every full kilometre covered.
                if (totalDistance >= mileCount * 1000 + 1000) {
                    // mileCount*1000+1000 is the next threshold: with mileCount 0 and 1020 m, 1020
                    // >= 1000 makes it 1. At most one marker is added per sample, so a jump past
                    // 2000 m adds marker 1 now and marker 2 on the next sample.
                    mileCount += 1
                    milePoints[mileCount] = endMarker.position
                    this.map.addMarker(
                        MarkerOptions()
                            .position(endMarker.position)
                            .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                    createMileMarkerBitmap(milePoints.lastEntry())
                                )
                            )
                            .anchor(0.5f, 0.5f)
                            .zIndex(0f)
                    )
                }
            }
            // Updated on every running sample, so each distance is measured from the sample just
            // before it.
            previousPosition = doubleArrayOf(e.location.latitude, e.location.longitude)
        }
        // In Rect mode, keep the whole route in view.
        if (this.mapMode == MapMode.Rect) {
            val cu: CameraUpdate = createCameraUpdate()
            // Animates only while the fragment is shown and resumed; otherwise it jumps straight
            // to the new view.
            if (isVisible && isResumed) {
                this.map.animateCamera(cu)
            } else {
                this.map.moveCamera(cu)
            }
        }
    }
}
