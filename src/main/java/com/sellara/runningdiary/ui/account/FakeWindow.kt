package com.sellara.runningdiary.ui.account

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.annotation.Keep

// Animatable holder whose color is applied to the window background
class FakeWindow(val window: Window) {
    var drawable = ColorDrawable(Color.TRANSPARENT)

    /**
     * Keeps the setter so ObjectAnimator can still find it by the name "color" through reflection.
     */
    @Keep
    var color: Int = Color.TRANSPARENT
        set(value) {
            field = value
            drawable.color = color
            // The same drawable is reused and set on the window again on every update.
            window.setBackgroundDrawable(drawable)
        }
}
