package app.model.data

import android.location.Location

/**
 * One GPS fix and the run's figures at that moment, as FRunningService posts them: distance in
 * metres, pace in seconds per km, gpsFixDelay (delay of the first fix), newSegment (a new line
 * of the route starts) and speed in km/h.
 */
data class LocationSample(
    val location: Location,
    val isRunning: Boolean,
    val isPaused: Boolean,
    val calories: Float,
    val totalTime: Long,
    val distance: Float,
    val paceSeconds: Int,
    val gpsFixDelay: Long,
    val newSegment: Boolean,
    val stepCount: Int,
    val speedKmh: Float,
)
