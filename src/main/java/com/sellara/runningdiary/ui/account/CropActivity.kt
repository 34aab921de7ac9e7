/*
 * Shows a picked image in a KropView, with a done button whose listener receives this activity.
 * The image location arrives as a Uri extra named "uri", and the file at its path is decoded into
 * a bitmap. The public cropView, doneButton and imageUri fields give the listener access to the
 * state. While finishBlocked is true, finish() does nothing, and the up arrow is ignored as well.
 */
package com.sellara.runningdiary.ui.account

import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenrozo.android.krop.KropView
import com.sellara.runningdiary.R
import app.account.callbacks.CropConfirmClickListener

class CropActivity : AppCompatActivity() {

    lateinit var doneButton: TextView
    lateinit var cropView: KropView
    private var accentColor = android.graphics.Color.TRANSPARENT
    lateinit var imageUri: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        accentColor = getColor(R.color.ipod_blue)

        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.setBackgroundDrawable(ColorDrawable(accentColor))
        setContentView(R.layout.activity_crop)
        // The "uri" extra is required; the !! throws when the launching intent does not provide
        // it.
        imageUri = intent.getParcelableExtra("uri")!!
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        doneButton = findViewById(R.id.txtDone)
        doneButton.setOnClickListener(CropConfirmClickListener(this))
        cropView = findViewById(R.id.crop)
        // The Uri's path is read as a file path, so only a file-based location can be decoded
        // here.
        cropView.setBitmap(BitmapFactory.decodeFile(imageUri.path))
    }

    /**
     * Exposed as a plain field so Java code can toggle it without accessors.
     */
    @JvmField
    var finishBlocked = false

    override fun finish() {
        // Every finish() call is ignored while this flag is set, including the one from the up
        // arrow.
        if (finishBlocked) return
        super.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
