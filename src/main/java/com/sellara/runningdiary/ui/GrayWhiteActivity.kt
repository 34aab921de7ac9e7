/*
 * Base screen for light themes: a gray status bar with dark icons over a white window, with both
 * colors overridable. onCreate calls initialize before applying the colors, so subclasses change
 * statusBarColor and backgroundColor there. The toolbar is painted the status-bar color so the two
 * read as one band, and the up arrow maps to Back.
 */
package com.sellara.runningdiary.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.sellara.runningdiary.R
import com.sellara.runningdiary.ui.account.FakeWindow

abstract class GrayWhiteActivity : AppCompatActivity() {
    private lateinit var toolbar: Toolbar

    protected abstract fun getLayoutId(): Int

    protected abstract fun initialize()

    var statusBarColor = Color.LTGRAY

    var backgroundColor = Color.WHITE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The light-status-bar flag switches status icons to dark so they stay visible on the
        // default light gray.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Runs before any color is applied; assignments made later than this have no effect on the
        // window.
        initialize()
        window.statusBarColor = statusBarColor
        window.setBackgroundDrawable(ColorDrawable(backgroundColor))
        FakeWindow(window)
        setContentView(getLayoutId())
        toolbar = findViewById(R.id.toolbar)
        // The toolbar is tinted with the status-bar color so the top band looks continuous.
        toolbar.setBackgroundColor(statusBarColor)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
