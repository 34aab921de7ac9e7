/*
 * Lets code handle any record type by its Long id alone.
 */
package com.sellara.runningdiary.entity

interface IRecord {
    val id: Long
}
