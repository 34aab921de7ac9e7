/*
 * Error report holder; message defaults to empty while the other texts may stay null.
 */
package com.sellara.runningdiary.model

class AndroidError {
    var systemVersion: String? = null
    var systemInfo: String? = null
    var message: String = ""
    var stackTrace: String? = null
}
