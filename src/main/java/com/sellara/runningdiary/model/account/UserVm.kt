/*
 * Mutable user record whose displayId and displayName are recomputed on every read from id and
 * name, so they follow later edits.
 */
package com.sellara.runningdiary.model.account

import app.util.CommonUtils

class UserVm {
    var id = 0

    /**
     * Stamped with the current epoch milliseconds at construction, while updateTime stays 0 until
     * assigned.
     */
    var createTime: Long = System.currentTimeMillis()

    var updateTime: Long = 0L

    var name: String? = null

    var nameId: String = ""

    var country: String? = null

    var slogan: String? = null

    var gender = 0

    val displayId: String
        get() {
            // Delegates to CommonUtils with a width of 5 and the current id.
            return CommonUtils.formatZeroPadded(5, id)
        }

    // Falls back to the padded id when no name is set
    val displayName: String
        get() {
            val value = name
            return if (value.isNullOrBlank()) displayId else value
        }

    var avatar: String? = null

    var expirationTime: Long? = null

    var hasPassword = false

    var from: String? = null

    var memberType = 0

    var googleId: String? = null
}
