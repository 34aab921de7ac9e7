/*
 * Immutable holder for an install's date, version and hash values.
 */
package com.sellara.runningdiary.model

class InstallInfo(
    val date: Long,
    val version : Long,
    val hash : String,
) {
}
