/*
 * Process-wide in-memory store: records keyed by Long id, plus the latest week summary, save
 * error, map camera position and background bitmaps; its contents last only as long as the
 * process.
 */
package com.sellara.runningdiary.model

import android.graphics.Bitmap
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import java.util.HashMap

object Cache {
    val records = HashMap<Long, RecordCache>(10)
    var weekSummary: WeekSummary? = null
    var saveDataError: Throwable? = null
    var cameraPosition: CameraPosition? = null
    var runningBgImage: Bitmap? = null
    var runningBgImageBlur: Bitmap? = null
}
