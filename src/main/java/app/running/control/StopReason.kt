/*
 * Lists the reasons a tracking session can be stopped.
 */
package app.running.control

enum class StopReason {
    User,
    GPSDisconnected,
    Stop
}
