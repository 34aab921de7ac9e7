/*
 * Log entry with optional user id, app version and system info, and non-null information text.
 */
package com.sellara.runningdiary.model

class EventLog {

    var userId: Int? = null
    var information: String = ""
    var appVersion: String? = null
    var systemInfo: String? = null
}
