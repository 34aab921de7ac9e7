/*
 * Holds a mutable step count together with its relative time.
 */
package app.running.control

data class StepInfo(var relativeTime: Int, var count:Int)
