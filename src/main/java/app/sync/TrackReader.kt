/*
 * Parses the track stored at filesDir/bins/<id>.bin and returns null when no file exists. The
 * stream is closed and the read time logged in finally, so a parse error still propagates after
 * that cleanup.
 */
package app.sync

import android.content.Context
import android.util.Log
import com.sellara.runningdiary.model.PTrack
import java.io.File
import java.io.FileInputStream

object TrackReader {
    @JvmStatic
    fun readTrack(context: Context, id: Long): PTrack.Track? {
        val bts = System.currentTimeMillis()
        val save = "bins/" + id + ".bin"
        val co = File(context.filesDir.path, save)
        if (!co.exists()) {
            return null
        }

        val track = FileInputStream(co)

        return try {
            PTrack.Track.parseFrom(track)
        } finally {
            Log.i("RunningDiaryLog", "Proto 读取用时：" + (System.currentTimeMillis() - bts) + "毫秒")
            track.close()
        }
    }
}
