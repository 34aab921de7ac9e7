/*
 * Pairs a Record with its track, which may be null.
 */
package com.sellara.runningdiary.model

import com.sellara.runningdiary.entity.Record

class RecordCache(
    val record: Record,
    val track: PTrack.Track?
) {
}
