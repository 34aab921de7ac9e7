/*
 * Shows the signed-in user's profile and lets it be edited in place, with a coloured background
 * that changes between view mode and edit mode. onCreate sends the user to a login prompt and
 * closes the screen when UserSession has no token. Otherwise it binds the views, gives each one a
 * listener object built with this activity, and fills the fields from UserSession.currentUser.
 * Those listeners can read and change the public state fields, such as the validity flags,
 * countryCode, gender and editing. A new avatar goes from the picker result to a cache copy, then
 * to CropActivity, then to UploadAvatarTask on CommonUtils.executor, and a failed save comes back
 * as an AvatarSaveFailedEvent.
 */
package com.sellara.runningdiary.ui.account

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.transition.TransitionManager
import app.account.callbacks.AccountIdTextWatcher
import app.account.callbacks.ActionClickListener
import app.account.callbacks.AvatarPickClickListener
import app.account.callbacks.CountryDialogListener
import app.account.callbacks.EditAnimationRunnable
import app.account.callbacks.EditToggleListener
import app.account.callbacks.FocusChangeListener
import app.account.callbacks.GenderDialogListener
import app.account.callbacks.LogoutDialogClickListener
import app.account.callbacks.NameTextWatcher
import app.account.callbacks.UploadAvatarTask
import app.account.callbacks.UserInfoClickListener
import app.account.callbacks.UserInfoFocusListener
import app.model.data.AvatarSaveFailedEvent
import app.sync.UserSession
import app.sync.UserSyncer
import app.util.CommonUtils
import app.util.logInfo
import app.util.registerSubscriber
import app.util.showLoginRequired
import app.util.unregisterSubscriber
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.SelectionVm
import com.sellara.runningdiary.model.account.UserVm
import com.sellara.runningdiary.ui.views.AvatarView
import com.google.android.material.snackbar.Snackbar
import app.util.getFilePath
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.Comparator
import java.util.Locale

class UserInfoActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar
    lateinit var avatarView: AvatarView

    lateinit var nameIdInput: EditText

    lateinit var nameInput: EditText

    lateinit var registerTimeText: TextView
    lateinit var registerTimeTitle: TextView

    lateinit var editButton: TextView

    lateinit var countryText: TextView

    lateinit var genderText: TextView
    lateinit var sloganText: TextView

    lateinit var user: UserVm

    /** Set by the text watchers: the typed account id and name follow the rules. */
    var nameIdValid = true
    var nameValid = true

    /** Set from the server's checks: the typed name or account id belongs to someone else. */
    @JvmField
    var nameExists = false
    @JvmField
    var nameIdUsed = false

    /**
     * True when the local rule check failed or the server reported a clash; for example nameValid
     * = true with nameExists = true still counts as an error.
     */
    val nameHasError: Boolean
        get() = !nameValid || nameExists
    val nameIdHasError: Boolean
        get() = !nameIdValid || nameIdUsed

    private var colorAnimator: ObjectAnimator? = null

    /**
     * Its color property is what colorAnimator drives; onCreate starts it at userColor.
     */
    lateinit var fakeWindow: FakeWindow

    @JvmField
    var countryCode: String? = null

    @JvmField
    var gender = 0

    lateinit var genders: Array<String>

    /**
     * setEditMode takes the mode as a parameter and does not set this flag, so the code that
     * switches modes has to keep it in step.
     */
    var editing = false

    /**
     * Stays null until loadCountries runs, and is then reused for every later lookup and dialog.
     */
    @JvmField
    var countries: List<SelectionVm>? = null


    /**
     * The two end colours that the background animates between: userColor for view mode and
     * editColor for edit mode.
     */
    private var userColor = 0
    private var editColor = 0

    /**
     * A plain field, so Java code can reach UserSyncer through the activity without a getter.
     */
    @JvmField
    val userSyncer = UserSyncer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This check runs before any view is bound, so on this early return none of the lateinit
        // fields are set.
        if (!UserSession.hasToken()) {
            showLoginRequired(this, false)
            finish()
            return
        }

        // The window background gets the same colour as fakeWindow, so view mode looks the same
        // before and after the layout is drawn.
        window.statusBarColor = Color.TRANSPARENT
        userColor = getColor(R.color.user_info)
        editColor = getColor(R.color.ipod_pink)

        val background = ColorDrawable(userColor)
        window.setBackgroundDrawable(background)

        setContentView(R.layout.activity_user_info)

        fakeWindow = FakeWindow(window)
        fakeWindow.color = userColor

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        avatarView = findViewById(R.id.avatarView)
        avatarView.setOnClickListener(AvatarPickClickListener(this))

        editButton = findViewById(R.id.txtEdit)
        editButton.setOnClickListener(EditToggleListener(this))

        nameIdInput = findViewById(R.id.txtNameId)
        nameIdInput.addTextChangedListener(AccountIdTextWatcher(this))
        val nameIdTextTitle = findViewById<TextView>(R.id.txtNameIdTitle)

        nameInput = findViewById(R.id.txtName)
        val nameTitle = findViewById<TextView>(R.id.txtNameTitle)
        nameInput.addTextChangedListener(NameTextWatcher(this))

        registerTimeText = findViewById(R.id.txt_register_time)
        registerTimeTitle = findViewById(R.id.txt_register_time_hint)

        countryText = findViewById(R.id.txtLocale)
        val localeTitle = findViewById<TextView>(R.id.txt_locale_hint)
        countryText.setOnClickListener(UserInfoClickListener(this))
        countryText.onFocusChangeListener = UserInfoFocusListener(this)

        genderText = findViewById(R.id.txtGender)
        val genderTitle = findViewById<TextView>(R.id.txt_gender_title)
        genderText.setOnClickListener(ActionClickListener(this))
        genderText.onFocusChangeListener = FocusChangeListener(this)

        sloganText = findViewById(R.id.txtSlogan)
        val sloganTitle = findViewById<TextView>(R.id.txt_slogan_title)

        // This first call does not animate and comes before user is read, so it only sets the
        // views' enabled and visible states.
        setEditMode(editing, false)

        // This array has to be loaded before fillUserInfo, which indexes it by gender.
        genders = resources.getStringArray(R.array.gender_array)

        // The !! throws if the session has a token but no current user.
        user = UserSession.currentUser!!
        loadAvatar(user.avatar)

        registerTimeText.text = CommonUtils.formatDateTime(user.createTime)

        fillUserInfo()

        registerSubscriber(this)
    }

    override fun onDestroy() {
        unregisterSubscriber(this)
        super.onDestroy()
    }

    /**
     * MAIN_ORDERED queues the handler on the main thread even when the event is posted from the
     * main thread, so the Snackbar is never shown in the middle of the poster's call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(e: AvatarSaveFailedEvent) {
        Snackbar.make(avatarView, getString(R.string.image_fucked), Snackbar.LENGTH_LONG).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Both back and the home button end up here. While editing, the fields are reset from user and
     * the screen returns to view mode instead of closing, so a second press is needed to leave.
     */
    override fun finish() {
        if (editing) {
            fillUserInfo()
            // The new mode is passed as !editing before the flag is flipped on the next line.
            setEditMode(!editing, true)
            editing = !editing
            return
        }
        super.finish()
    }

    private fun toVisibility(hidden: Boolean) = if (hidden) View.GONE else View.VISIBLE

    /**
     * With animate false, only the enabled and visible states change. With animate true, the edit
     * button, the layout and the background colour are also animated.
     */
    fun setEditMode(editing: Boolean, animate: Boolean) {

        if (animate) {
            val textId = if (editing) R.string.save else R.string.edit

            // The button stops taking taps while it slides 24dp and fades out over 175 ms. At the
            // end, EditAnimationRunnable receives that same offset, the new label id and the same
            // duration.
            editButton.isEnabled = false
            val startOfs = CommonUtils.dipToPx(24f, this).toFloat()
            editButton.animate()
                    .translationX(startOfs)
                    .alpha(0f)
                    .withEndAction(EditAnimationRunnable(this, startOfs, textId, 175))
                    .setDuration(175)
                    .start()

            // This has to come before the visibility changes below, so that the transition
            // captures and animates them.
            TransitionManager.beginDelayedTransition(findViewById(R.id.rootView))

            // Any running colour animation is cancelled first so that two animators never write
            // fakeWindow.color at once. The new one starts from whatever colour is on screen at
            // that moment.
            colorAnimator?.cancel()
            // ObjectAnimator sets the "color" property by calling setColor on FakeWindow.
            // ArgbEvaluator blends each colour channel separately, while plain int interpolation
            // would give unrelated colours between the two ends.
            colorAnimator = ObjectAnimator.ofInt(fakeWindow, "color", fakeWindow.color, if (editing) editColor else userColor).apply {
                setDuration(resources.getInteger(android.R.integer.config_longAnimTime).toLong())
                setEvaluator(ArgbEvaluator())
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {
                        colorAnimator = null
                    }

                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationStart(animator: Animator) {}
                })
                start()
            }
        }

        // The avatar and the registration time are shown only in view mode.
        avatarView.visibility = toVisibility(editing)
        registerTimeText.visibility = toVisibility(editing)
        registerTimeTitle.visibility = toVisibility(editing)

        nameInput.isEnabled = editing

        countryText.isEnabled = editing
        genderText.isEnabled = editing

        sloganText.isEnabled = editing

        nameIdInput.isEnabled = editing
    }

    fun showCountryDialog() {
        loadCountries()
        val countries = this.countries ?: return
        AlertDialog.Builder(this@UserInfoActivity)
                .setItems(countries.map { it.text }.toTypedArray(), CountryDialogListener(this))
                .create()
                .show()
    }

    fun showGenderDialog() {
        AlertDialog.Builder(this@UserInfoActivity)
                .setItems(R.array.gender_array, GenderDialogListener(this))
                .create()
                .show()
    }

    /**
     * Builds the list only once. Locales whose display country is blank, such as language-only
     * ones, are dropped. For example, a French-France locale gives value "FR" and text "France
     * FR", where the country name comes out in the device's default language.
     */
    fun loadCountries() {
        if (countries != null) return

        countries = Locale.getAvailableLocales()
                .filter {
                    it.displayCountry.isNotBlank()
                }
                .map { countryLocale ->
                    SelectionVm(countryLocale.country, "${countryLocale.displayCountry} ${countryLocale.country}")
                }
                .distinct()
                .sortedWith(SelectionTextComparator())
    }

    fun loadAvatar(avatar: String?) {
        avatarView.setAvatar(CommonUtils.resolveAvatarUrl(avatar))
    }

    /**
     * Copies user into the inputs and the countryCode and gender fields, which throws away any
     * unsaved edits.
     */
    fun fillUserInfo() {
        nameIdInput.setText(user.nameId)

        nameInput.setText(user.name)

        val countryCode = user.country
        this.countryCode = countryCode
        val countryName = if (countryCode.isNullOrBlank()) {
            ""
        } else {
            loadCountries()
            // This gives null, and so an empty label, when the stored code matches no available
            // locale.
            countries?.firstOrNull { it.value == countryCode }?.text
        }
        countryText.text = countryName

        // genders is indexed by this value, so it has to lie between 0 and the array size minus 1.
        gender = user.gender.toString().toInt()
        genderText.text = genders[gender]

        sloganText.text = user.slogan
    }

    /**
     * For request code 12, an alert is shown when the result arrays are empty or the first
     * permission was denied; its OK button is handled by LogoutDialogClickListener.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            12 -> {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder(this)
                            .setTitle(android.R.string.dialog_alert_title)
                            .setIcon(R.mipmap.ic_launcher)
                            .setMessage("没有读取外部存储的权限，无法设置头像")
                            .setPositiveButton(android.R.string.ok, LogoutDialogClickListener(this))
                            .show()
                }
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results return here, before the call to super at the end.
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            // image picked: copy it to the cache and hand it to the cropper
            123 -> {
                if (data != null) {
                    val fromFile = getFilePath(this, data.data)
                    if (fromFile != null) {
                        val file = File(fromFile)
                        // A fixed file name with overwrite = true means each new pick replaces the
                        // previous copy; deleteOnExit only removes it when the process exits
                        // normally.
                        val avatarFile = File(cacheDir, "avatar_temp")
                        avatarFile.deleteOnExit()
                        file.copyTo(avatarFile, overwrite = true)
                        val fileUri = Uri.fromFile(avatarFile)
                        logInfo("读取图像文件到 缓存 目录：$fileUri")
                        val intent = Intent(this@UserInfoActivity, CropActivity::class.java)
                        // Uri is Parcelable, so CropActivity has to read this extra under the key
                        // "uri".
                        intent.putExtra("uri", fileUri)
                        startActivityForResult(intent, 122)
                    }
                }
            }
            // cropping finished: upload the avatar
            122 -> {
                CommonUtils.executor.execute(UploadAvatarTask(this))
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Accepts 2 to 8 ASCII letters or digits, so "ab12" matches while "a" and "ab_1" do not.
         */
        val NAME_ID_REGEX = Regex("^[0-9A-Za-z]{2,8}\$")
    }

    /**
     * Casts both arguments to SelectionVm. compareValues puts a null text first and otherwise
     * compares strings by character code, so upper-case letters come before lower-case ones and
     * accented names come after plain ASCII ones.
     */
    private class SelectionTextComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val vm1 = o1 as SelectionVm
            val vm2 = o2 as SelectionVm
            return compareValues(vm1.text, vm2.text)
        }
    }
}
