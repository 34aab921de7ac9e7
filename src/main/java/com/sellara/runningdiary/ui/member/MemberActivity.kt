/*
 * Shows the membership state of the signed-in or anonymous user as one line of text, and attaches
 * listener objects that keep a reference back to this activity to the code field and the two
 * buttons. onCreate fills the text once, either from the session user or from the install date
 * alone. It then starts MemberStopTask when a token exists and registers for bus events. Both
 * event handlers redraw the same text on the main thread through showMemberState, and onDestroy
 * unregisters so the bus stops delivering to this instance.
 */
package com.sellara.runningdiary.ui.member

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.format.DateUtils
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.Cst
import com.sellara.runningdiary.model.account.UserVm

import app.util.logInfo
import app.util.registerSubscriber
import app.util.unregisterSubscriber
import app.model.data.LoginSuccessEvent
import app.model.data.UserUpdatedEvent
import app.sync.UserSession
import app.member.RedeemClickListener
import app.member.MemberClickListener
import app.member.ErrorClearWatcher
import app.member.MemberStopTask
import app.settings.listeners.AppPrefs
import app.util.CommonUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.min

class MemberActivity : AppCompatActivity() {
    /**
     * While true, finish() returns without closing the activity, so the back button and the home
     * arrow cannot close it either.
     */
    @JvmField
    var finishBlocked = false

    /**
     * Unlike the other views this is public; reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var codeEdit: EditText
    private lateinit var stateText: TextView
    private lateinit var exchangeButton: Button
    private lateinit var buyOutButton: Button

    /**
     * Picks the text by memberType: 0 is a trial, 2 is permanent and 1 is timed against
     * expirationTime; any other value leaves the text as it was. Day counts use integer division,
     * so a span of 47 hours reads as 1 day.
     */
    @SuppressLint("SetTextI18n")
    private fun showMemberState(user: UserVm) {
        when(user.memberType){
            noType -> {
                // Taking min of account creation and install date starts the trial at whichever
                // came first, so a later install date cannot push the start forward.
                val day = (System.currentTimeMillis() - min(user.createTime, AppPrefs.installInfo.date)) / DateUtils.DAY_IN_MILLIS
                // With maxTrailDays of 30 and day 12 this shows 18 days left; day equal to
                // maxTrailDays still lands here and shows 0.
                if(day <= Cst.maxTrailDays){
                    val d = Cst.maxTrailDays - day
                    stateText.text = "试用还剩 $d 天"
                } else{
                    val d = day - Cst.maxTrailDays
                    stateText.text = "试用结束，已过期 $d 天"
                }
            }
            2 -> stateText.text = "永久会员"
            1 -> {
                val expiration = user.expirationTime
                // A timed membership with no expiration date is shown as expired, without a day
                // count.
                if(expiration == null){
                    stateText.text = "已过期"
                } else{
                    // Expired 3.5 days ago shows 3 days; less than one day past shows 0.
                    if(expiration < System.currentTimeMillis()){
                        stateText.text = StringBuilder("已过期")
                            .append((System.currentTimeMillis() - expiration) / DateUtils.DAY_IN_MILLIS)
                            .append('天')
                            .toString()
                    } else{
                        stateText.text = StringBuilder("剩余")
                            .append((expiration - System.currentTimeMillis()) / DateUtils.DAY_IN_MILLIS)
                            .append('天')
                            .toString()
                    }
                }
            }
        }
    }

    override fun finish() {
        if (finishBlocked) return
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.setTitle(R.string.member)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each view goes into a local first so the rest of onCreate uses non-lateinit references,
        // and is then copied into its field.
        val codeEdit: EditText = findViewById(R.id.txtCode)
        this.codeEdit = codeEdit
        val stateText: TextView = findViewById(R.id.txtState)
        this.stateText = stateText
        val exchangeButton: Button = findViewById(R.id.btnExchange)
        exchangeButton.setOnClickListener(RedeemClickListener(this))
        this.exchangeButton = exchangeButton
        val buyOutButton: Button = findViewById(R.id.btnBuyOut)
        buyOutButton.setOnClickListener(MemberClickListener(this))
        this.buyOutButton = buyOutButton
        codeEdit.addTextChangedListener(ErrorClearWatcher(this))

        val priceDescText: TextView = findViewById(R.id.txtPriceDesc)
        val howToBuyText: TextView = findViewById(R.id.txtHowToBuy)

        // hasToken is taken to mean currentUser is set, since !! throws otherwise. With no token
        // there is no account creation time, so the trial is counted from the install date only.
        if (UserSession.hasToken()) {
            showMemberState(UserSession.currentUser!!)
        } else {
            val day =
                (System.currentTimeMillis() - AppPrefs.installInfo.date) / DateUtils.DAY_IN_MILLIS
            if (day <= Cst.maxTrailDays) {
                val d = Cst.maxTrailDays - day
                stateText.text = "试用还剩 $d 天"
            } else {
                val d = day - Cst.maxTrailDays
                stateText.text = "试用结束，已过期 $d 天"
            }
        }

        if(UserSession.hasToken()){
            // Runs on the shared executor, off the main thread, and only for users with a token.
            CommonUtils.executor.execute(MemberStopTask.instance)
        }

        // Registered at the end, so non-sticky events posted earlier in onCreate are not delivered
        // here.
        registerSubscriber(this)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no handler redraws views of a destroyed activity.
        unregisterSubscriber(this)
        super.onDestroy()
    }

    /**
     * MAIN_ORDERED queues the call on the main thread. Unlike the UserUpdatedEvent handler, this does
     * not check hasUser first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: LoginSuccessEvent) {
        logInfo("member LoginSuccess")
        showMemberState(UserSession.currentUser!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow goes through onBackPressed, so finishBlocked applies to it too.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: UserUpdatedEvent) {
        logInfo("member user info changed")
        // Returns early when no user is set and leaves the last text on screen.
        if(!UserSession.hasUser()) return
        showMemberState(UserSession.currentUser!!)
    }

    companion object {
        /**
         * The memberType value handled as a trial in showMemberState.
         */
        private const val noType = 0
    }
}
