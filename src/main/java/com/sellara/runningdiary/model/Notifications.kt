/*
 * Global mutable boolean flags shared app-wide through a singleton; both start false.
 */
package com.sellara.runningdiary.model

object Notifications {
    var runningTooShort = false
    var failToProcessImage = false
}
