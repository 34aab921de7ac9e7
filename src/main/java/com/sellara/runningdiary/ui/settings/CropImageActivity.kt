/*
 * Shows a full-screen crop screen: it decodes the image at the path of the "uri" extra into a
 * KropView and gives the Done button a CropConfirmClickListener. The window is transparent under
 * the status bar and filled with backgroundColor. finish() is gated by isFinishBlocked, so while
 * that flag is set the activity stays open.
 */
package com.sellara.runningdiary.ui.settings

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.settings.listeners.CropConfirmClickListener
import com.fenrozo.android.krop.KropView
import com.sellara.runningdiary.R

class CropImageActivity : AppCompatActivity() {
    var isFinishBlocked = false
    var backgroundColor = 0

    override fun finish() {
        // While the flag is set, the home-button branch in onOptionsItemSelected also leaves the
        // activity open.
        if (isFinishBlocked) return
        super.finish()
    }

    lateinit var doneButton: TextView
    lateinit var imageUri: Uri
    lateinit var cropView: KropView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backgroundColor = getColor(R.color.ipod_blue)
        window.statusBarColor = Color.TRANSPARENT
        // With these flags the layout draws behind the transparent status bar, so the window
        // background colour shows there.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.setBackgroundDrawable(ColorDrawable(backgroundColor))
        setContentView(R.layout.activity_crop_image)
        // The cast is non-null, so a missing extra or one that is not a Uri throws here.
        imageUri = intent.getParcelableExtra<Parcelable>("uri") as Uri
        doneButton = findViewById(R.id.txtDone)
        doneButton.setOnClickListener(CropConfirmClickListener(this))
        cropView = findViewById(R.id.crop)
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        // Pass the screen size to the crop view, then refresh its overlay and image
        cropView.f = width
        cropView.g = height
        cropView.overlayView.requestLayout()
        cropView.imageView.D = 1.0f
        cropView.imageView.e()
        cropView.invalidate()
        // The image is read as a local file path, and decodeFile returns null if that file cannot
        // be decoded.
        cropView.setBitmap(BitmapFactory.decodeFile(imageUri.path))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The item is still passed on to the superclass after finish is attempted.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val DEFAULT_RESULT = 0
    }
}
