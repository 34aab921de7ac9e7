/*
 * Sets up the fragment's GoogleMap once the map is ready, with rotation and tilt off, buildings on
 * and a zoom cap. It places start and end markers at the most recent stored location. On the first
 * call only, it reads the route segments from the hosting context as a LocationSource or from the
 * running service. It converts every point to a LatLng, sums distances between neighbouring points
 * within each segment and records the point where each further full kilometre is reached. It then
 * moves the camera, draws one polyline per segment, adds kilometre markers and registers a
 * subscriber.
 */
package app.ui.maps

import android.location.Location
import androidx.core.graphics.drawable.toBitmap
import app.ui.location.LocationStore
import app.util.CommonUtils
import app.util.common.lat
import app.util.common.lng
import app.util.logInfo
import app.util.pixelSize
import app.util.registerSubscriber
import com.sellara.runningdiary.R
import com.sellara.runningdiary.ui.information.DetailActivity
import com.sellara.runningdiary.ui.maps.GMapFragment
import com.sellara.runningdiary.ui.running.FRunningService
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

class MapReadyCallback constructor(private val fragment: GMapFragment) : OnMapReadyCallback {

  override fun onMapReady(googleMap: GoogleMap) {
    logInfo("OnMapReadyCallback ${System.nanoTime()}")
    fragment.apply {
      map = googleMap
      map.uiSettings.isRotateGesturesEnabled = false
      map.uiSettings.isTiltGesturesEnabled = false
      map.isBuildingsEnabled = true
      map.setMaxZoomPreference(19.5F)
      val loc = LocationStore.recentLocation
      recentLatLon = LatLng(loc.lat(), loc.lng())
      // Start and end markers are added on every call, before the drawn check, and both begin at
      // the recent location.
      startMarker = googleMap.addMarker(
        MarkerOptions().position(recentLatLon).icon(
          BitmapDescriptorFactory.fromBitmap(
            resources.getDrawable(R.drawable.start_point).toBitmap()
          )
        )
          .anchor(0.5F, 0.5F).zIndex(1f)
      )
      endMarker = map.addMarker(
        MarkerOptions().position(recentLatLon).icon(
          BitmapDescriptorFactory.fromBitmap(
            resources.getDrawable(R.drawable.end_point).toBitmap()
          )
        )
          .anchor(0.5F, 0.5F).zIndex(1f)
      )
      // drawn guards the route work, so a repeated onMapReady does not draw the polylines or
      // kilometre markers twice.
      if (drawn.not()) {
        val coords = when {
          // The cast throws if fromLocationSource is set but the context does not implement
          // LocationSource. In the other branch, !! throws if no service instance exists.
          fromLocationSource -> (context as LocationSource).run { segments }
          else -> FRunningService.instance!!.segments
        }
        coords.map { segment ->
          segment.map { point ->
            LatLng(point.lat(), point.lng()).apply {
              // The first point of each segment has no predecessor, so it adds no distance.
              if (lastPoint != null) {
                Location.distanceBetween(
                  lastPoint!!.lat(),
                  lastPoint!!.lng(),
                  point.lat(),
                  point.lng(),
                  distanceResults
                )
                // distanceResults[0] holds metres. For example, at 950 m a 120 m step gives 1070 ≥
                // 1000, so kmCount becomes 1 and this point marks km 1. A single step that crosses
                // two boundaries still advances the count by only one.
                totalDistance += distanceResults[0]
                // Remember where each further full kilometre was reached
                if (totalDistance >= (kmCount * 1000 + 1000)) {
                  kmCount++
                  kmMarkers[kmCount] = this
                }
              }
              lastPoint = point
              allPoints.add(this)
            }
          }.apply {
            // Resetting lastPoint per segment keeps the gap between segments out of the total.
            lastPoint = null
          }
        }.apply {
          // buildCameraUpdate is applied first; the scroll below then shifts the view vertically
          // for the detail screen.
          map.moveCamera(buildCameraUpdate())
          if (fromLocationSource && fitToRoute) {
            val fullHeight = (requireActivity() as DetailActivity).scrollView.height.apply {
              logInfo("fullHeight =$this")
            }
            val fullWidth = (requireActivity() as DetailActivity).scrollView.width.apply {
              logInfo("fullWidth =$this")
            }
            val offsetCorrection =
              CommonUtils.getTopBarHeight(
                requireContext()
              )
            // mapOffset / 2 is integer division, so a top of 601 contributes 300.
            val mapOffset = (requireActivity() as DetailActivity).detailLayout.top
            val startOffset = 72.pixelSize.toInt()
            val endOffset = 24.pixelSize.toInt()
            (fullHeight / 2f).run {
              map.moveCamera(
                CameraUpdateFactory.scrollBy(
                  0f,
                  this - offsetCorrection - mapOffset / 2 + startOffset - endOffset
                )
              )
            }
          }
          // first() and last() throw on an empty list; with no points, both markers stay at the
          // recent location.
          if (allPoints.isNotEmpty()) {
            startMarker.position = allPoints.first()
            endMarker.position = allPoints.last()
          }
          // The receiver here is the list of converted segments, so each segment becomes its own
          // polyline and the gaps between segments are not joined.
          if (isNotEmpty()) {
            forEach {
              polylines.add(
                map.addPolyline(
                  PolylineOptions().addAll(it).color(
                    requireContext().getColor(
                      R.color.ipod_green
                    )
                  )
                    .width(CommonUtils.dipToPx(6f, requireContext())).jointType(JointType.ROUND)
                )
              )
            }
          }
        }
        if (kmMarkers.isNotEmpty()) {
          // The key is the kilometre number and the value is the point where it was reached;
          // createKmIcon receives the whole entry.
          kmMarkers.entries.forEach {
            map.addMarker(
              MarkerOptions().position(it.value).icon(
                BitmapDescriptorFactory.fromBitmap(
                  createKmIcon(
                    it
                  )
                )
              )
                .anchor(0.5f, 0.5f).zIndex(0f)
            )
          }
        }
        registerSubscriber()
        // Set last, after the subscriber is registered, so a later call skips both the drawing and
        // the registration.
        drawn = true
      }
    }
  }

}
