/*
 * Saves the crop on a background thread, then finishes the screen on the UI thread whether or not
 * saving worked; the result is RESULT_OK only on success.
 */
package app.settings.listeners

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import app.util.CommonUtils
import com.sellara.runningdiary.model.Cache
import com.sellara.runningdiary.ui.settings.CropImageActivity
import java.io.File

/**
 * Done on the background crop: the part inside the frame becomes filesDir/running_bg_image, the
 * pref "runningBgImage" points at it and the running background is built again.
 */
class CropConfirmClickListener(private val activity: CropImageActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // The crop view and the button are disabled and isFinishBlocked is set, so the crop cannot
        // change or be submitted twice while the file is written.
        activity.cropView.isEnabled = false
        activity.doneButton.isEnabled = false
        activity.isFinishBlocked = true
        CommonUtils.executor.execute {
            val saved = try {
                val bitmap = activity.cropView.getCroppedBitmap() ?: throw IllegalStateException("no image")
                val file = File(activity.filesDir, "running_bg_image")
                // use closes the stream even if compress throws; a false return from compress
                // counts as a failure, just like an exception.
                if (!file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }) {
                    throw IllegalStateException("image not written")
                }
                AppPrefs.preferences.edit().putString("runningBgImage", Uri.fromFile(file).toString()).apply()
                // Both cached backgrounds are dropped before the rebuild below.
                Cache.runningBgImage = null
                Cache.runningBgImageBlur = null
                CommonUtils.cacheRunningBackground(activity)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            activity.runOnUiThread {
                activity.isFinishBlocked = false
                if (saved) activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }
}
