package app.model.data

import android.location.Location

/**
 * One GPS fix and the run's figures at that moment, as FRunningService posts them: location,
 * isValid (running), isFromGps (paused), speed (calories), elapsedMs (time taken), bearing
 * (distance, m), elapsedSeconds (pace, s/km), elapsedRealtimeNanos (delay of the first fix),
 * isMock (a new line of the route starts), satellites (steps) and accuracyMeters (speed, km/h).
 */
data class LocationSample(
    val location: Location,
    val isValid: Boolean,
    val isFromGps: Boolean,
    val speed: Float,
    val elapsedMs: Long,
    val bearing: Float,
    val elapsedSeconds: Int,
    val elapsedRealtimeNanos: Long,
    val isMock: Boolean,
    val satellites: Int,
    val accuracyMeters: Float,
)
