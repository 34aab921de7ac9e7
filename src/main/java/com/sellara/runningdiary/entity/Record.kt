/*
 * Room entity for one run, stored in the record table and Serializable so it can be passed whole;
 * identity rests on id alone, not on the other fields.
 */
package com.sellara.runningdiary.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "record")
class Record : Serializable, IRecord {

    @PrimaryKey(autoGenerate = false)
    override var id: Long = 0

    var thumb: ByteArray? = null

    var startTime: Long = 0L
    var endTime: Long = 0L

    var timeTaken = 0

    var distance = 0f

    var sensorDistance = 0f
    var gpsDistance = 0f

    var gpsStartOnStep = 0
    var gpsTimeTaken = 0

    var sensorTimeTaken = 0


    var pace = 0f

    // 消耗的卡路里
    var calorie = 0f

    var type = 0
    var userId: Int? = null

    // 每步步长
    var stepLength = 0f
    var stepFrequency = 0f

    // 步数
    var stepCount = 0

    var averageAltitude = 0f

    // 标准差
    var stdDev = 0f

    var averageSpeed = 0f

    var gpsStartOnTimeTaken = 0

    /** Rows are the same record when their ids are, whichever query read them. */
    override fun equals(other: Any?) = other is Record && other.id == id

    /**
     * Hashes only id to stay consistent with equals, so two reads of one row collide in sets and
     * maps.
     */
    override fun hashCode() = id.hashCode()

    /**
     * Prints id and distance on two lines, e.g. id 5 and distance 3.2 give 5, a line break, then
     * 3.2.
     */
    override fun toString(): String {
        return "$id\n$distance"
    }
}
