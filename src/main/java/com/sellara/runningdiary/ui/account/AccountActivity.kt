/*
 * Hosts the login, register and sync steps as fragments in one container and moves between them in
 * response to EventBus events posted on the main thread. When a session token already exists, it
 * redirects straight to UserInfoActivity. Each switch replaces the fragment with a slide
 * animation, sets the title and fades the window background through FakeWindow to the step's
 * color: green for login, purple for register and pink for sync. A login with records leads into
 * the sync step, which starts SyncAccountTask after a delay.
 */
package com.sellara.runningdiary.ui.account

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.sellara.runningdiary.R
import app.account.callbacks.SyncAccountTask
import app.model.data.ShowRegisterEvent
import app.model.data.ShowLoginEvent
import app.model.data.LoginSuccessEvent
import app.model.data.SyncRecordsEvent
import app.sync.UserSession
import app.util.openActivity
import app.util.registerSubscriber
import app.util.unregisterSubscriber
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountActivity : AppCompatActivity() {

    private var greenColor = Color.TRANSPARENT
    private var pinkColor = Color.TRANSPARENT
    private var purpleColor = Color.TRANSPARENT
    private lateinit var toolbar: Toolbar
    private lateinit var rootView: ConstraintLayout
    private lateinit var fakeWindow: FakeWindow


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Already signed in: open the user screen and finish, returning before the layout, fields
        // and subscriber are set up.
        if (UserSession.hasToken()) {
            openActivity(this, UserInfoActivity::class.java)
            finish()
            return
        }

        greenColor = getColor(R.color.ipod_green)
        pinkColor = getColor(R.color.ipod_pink)
        purpleColor = getColor(R.color.ipod_purple)

        window.statusBarColor = Color.TRANSPARENT
        window.setBackgroundDrawable(ColorDrawable(greenColor))
        setContentView(R.layout.activity_account)
        // The FakeWindow starts at green to match the background just set, so the first animation
        // starts from the color on screen.
        fakeWindow = FakeWindow(window)
        fakeWindow.color = greenColor
        rootView = findViewById(R.id.rootView)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The first login fragment gets visible=true, while a later ShowLoginEvent supplies false.
        supportFragmentManager.beginTransaction().replace(R.id.container, LoginFragment().apply {
            arguments = Bundle().apply { putBoolean("visible", true) }
        }, "login").commit()

        // Registered last, once every view and field the handlers touch is ready; onDestroy
        // unregisters it.
        registerSubscriber(this)
    }

    override fun onDestroy() {
        unregisterSubscriber(this)
        super.onDestroy()
    }


    // Swaps the shown fragment and animates the window background to the new color
    private fun switchFragment(fragment: Fragment, tag: String, toColor: Int, message: Int) {
        supportActionBar?.setTitle(message)
        supportFragmentManager.beginTransaction().setCustomAnimations(
            R.animator.slide_right_in,
            R.animator.slide_left_out
        ).replace(R.id.container, fragment, tag).commit()
        // ObjectAnimator drives FakeWindow's color setter by reflection under the property name
        // "color", which is why that setter is marked Keep. Each frame repaints the window
        // background.
        ObjectAnimator.ofInt(
            fakeWindow,
            "color",
            fakeWindow.color,
            toColor
        ).apply {
            duration = resources.getInteger(android.R.integer.config_longAnimTime).toLong()
            // ArgbEvaluator blends each color channel separately; plain int interpolation between
            // two colors would flicker through unrelated hues.
            setEvaluator(
                ArgbEvaluator()
            )
        }.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginSuccessEvent) {
        // With runs, hand on to the sync path as a SyncRecordsEvent. Without runs, close the screen.
        if (event.hasRecords()) onEvent(SyncRecordsEvent(event.localRecords, event.remoteRecords)) else finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Unlike the base screens, up closes this screen directly and reports the item as handled.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowRegisterEvent) {
        switchFragment(RegisterFragment(), "register", purpleColor, R.string.register)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SyncRecordsEvent) {
        switchFragment(SyncFragment().apply {
            arguments = Bundle().apply {
                // The sync fragment receives param1 set to 1.
                putInt("param1", 1)
            }
        }, "sync", pinkColor, R.string.sync_title)
        // SyncAccountTask is posted to rootView's queue and runs on the main thread 1310 ms later,
        // after the switch has begun.
        rootView.postDelayed(SyncAccountTask(event), 1310L)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowLoginEvent) {
        switchFragment(LoginFragment().apply {
            arguments = Bundle().apply {
                putBoolean("visible", false)
            }
        }, "login", greenColor, R.string.login)
    }
}
