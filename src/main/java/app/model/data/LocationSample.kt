package app.model.data

import android.location.Location

/**
 * elapsedMs is in milliseconds and elapsedRealtimeNanos in nanoseconds, so never compare them
 * directly.
 */
data class LocationSample(
    val rawLocation: Location,
    val isUsable: Boolean,
    val isFromGps: Boolean,
    val speedMetersPerSecond: Float,
    val elapsedMs: Long,
    val headingDegrees: Float,
    val verticalSpeed: Int,
    val elapsedRealtimeNanos: Long,
    val isMock: Boolean,
    val satelliteCount: Int,
    val horizontalAccuracyMeters: Float,
)
