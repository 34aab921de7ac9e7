/*
 * Base screen for subclasses that draw behind a transparent status bar over a solid window color.
 * onCreate runs a fixed order: the status bar is cleared, the subclass's initialize runs, the
 * window background and FakeWindow are applied, and then the layout and toolbar are installed.
 * Subclasses supply layoutId and initialize.
 */
package com.sellara.runningdiary.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.sellara.runningdiary.R
import com.sellara.runningdiary.ui.account.FakeWindow

abstract class CrystalActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar

    protected abstract val layoutId: Int

    protected abstract fun initialize()

    var backgroundColor = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = Color.TRANSPARENT
        // Must run before the background is set, so a subclass assigns backgroundColor here; left
        // at 0, the background is fully transparent.
        initialize()
        window.setBackgroundDrawable(ColorDrawable(backgroundColor))
        FakeWindow(window)
        setContentView(layoutId)
        // The layoutId layout must contain a Toolbar with id toolbar, which then serves as the
        // action bar.
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow acts like Back, but the item still goes on to super.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
