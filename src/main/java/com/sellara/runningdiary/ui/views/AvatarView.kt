/*
 * Circular avatar: a FrameLayout that inflates view_avatar, holds the ImageView inside a CardView
 * whose corner radius is recomputed on every draw, and loads the picture into it with Glide. As a
 * click listener it calls onBackPressed on the hosting activity when its context is an Activity.
 */
package com.sellara.runningdiary.ui.views

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView

import com.sellara.runningdiary.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs, 0), View.OnClickListener {

    val imgAvatar: ImageView
    val cardAvatar: CardView

    init {
        inflate(context, R.layout.view_avatar, this)
        // Both views are looked up after the layout has been inflated into this view.
        imgAvatar = rootView.findViewById(R.id.imgAvatar)
        cardAvatar = rootView.findViewById(R.id.cardAvatar)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Half the width less 6 px rounds the card fully, e.g. a 106 px wide view gets radius 50.
        // It is set before super draws the children, so the current frame already uses the new
        // size.
        cardAvatar.radius = (width - 6f) / 2f
        super.dispatchDraw(canvas)
    }

    override fun onClick(v: View) {
        // Any context that is not an Activity makes the click do nothing.
        if (context is Activity)
            (context as Activity).onBackPressed()
    }

    /**
     * Both branches use the same grey placeholder and 300 ms cross-fade; only the image source
     * differs.
     */
    fun setAvatar(avatarUrl: String) {
        // This URL is shown as the launcher icon instead of being loaded
        if(avatarUrl == "http://203.0.113.10/avatar/64fc8726-bb3e-4a14-bef0-bb1113fd8219.png") {
            Glide.with(this)
                    .load(R.mipmap.ic_launcher)
                    .placeholder(R.color.chart_title)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(imgAvatar)
        } else {
            Glide.with(this)
                    .load(avatarUrl)
                    .placeholder(R.color.chart_title)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(imgAvatar)
        }
    }
}
