/*
 * Streams an HTTP response body into bins/<id>.bin under the app's files directory and creates the
 * bins folder first if it is missing. Returns true when the copy finishes and false on any
 * IOException. The dao field is built from the database singleton when the object is first
 * initialised.
 */
package app.detail.action

import android.content.Context
import app.local.dao.AppDao
import app.util.logInfo
import com.sellara.runningdiary.db.AppDatabase
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.io.InputStream

object BinDownloader {

  @JvmField
  val dao: AppDao = AppDatabase.instance.run { recordDao() }

  fun ensureBinDir(context: Context) {
    val dir = File(context.filesDir.path, "bins")
    if (dir.exists().not()) {
      dir.mkdir()
    }
  }

  fun downloadBin(body: ResponseBody, id: Long, context: Context): Boolean {
    try {
      ensureBinDir(context)
      // An existing file for the same id is overwritten, because outputStream truncates it.
      val file = File(context.filesDir.path, "bins/$id.bin")
      val fileReader = ByteArray(4096)
      var fileSizeDownloaded: Long = 0
      body.run {
        // contentLength is -1 when the size is unknown; it is used only in the progress log.
        val fileSize = contentLength()
        byteStream().use { inputStream: InputStream ->
          file.outputStream().use { outputStream ->
            while (true) {
              val read: Int = inputStream.read(fileReader)
              if (read == -1) {
                break
              }
              outputStream.write(fileReader, 0, read)
              fileSizeDownloaded += read.toLong()
              logInfo("file download: $fileSizeDownloaded of $fileSize")
            }
            outputStream.flush()
            return true
          }
        }
      }
    } catch (e: IOException) {
      e.printStackTrace()
      return false
    }
  }

}
