/*
 * Lets a user log in with an account id and password, or with a Google account, and passes the
 * outcome on as an event. onViewCreated binds the views, attaches the focus, editor-action,
 * register and Google click listeners, and builds the Google sign-in client; the login button is
 * handled by onClick here. onClick checks the fields, disables every input and runs LoginTask on
 * CommonUtils.executor. The result comes back through handleLoginResult, which re-enables the
 * inputs on failure and posts LoginSuccessEvent on success. A Google sign-in returns through
 * onActivityResult, which starts GoogleSignInRunnable on the same executor.
 */
package com.sellara.runningdiary.ui.account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.account.callbacks.GoogleSignInClickListener
import app.account.callbacks.GoogleSignInRunnable
import app.account.callbacks.LoginEditorActionListener
import app.account.callbacks.LoginFocusListener
import app.account.callbacks.LoginTask
import app.account.callbacks.RegisterClickListener
import app.model.data.LoginSuccessEvent
import app.sync.UserSyncer
import app.util.CommonUtils
import app.util.postEvent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.Result
import com.sellara.runningdiary.model.account.LoginResult

/**
 * Log in with account id and password, or with Google; a link leads to sign-up.
 */
class LoginFragment : Fragment(), View.OnClickListener {
    /**
     * Built in onViewCreated with an ID-token request for the web client id, so the signed-in
     * Google account carries a token; as a lateinit, reading it before that call throws.
     */
    lateinit var mGoogleSignInClient: GoogleSignInClient

    /**
     * onActivityResult ignores any result whose request code differs from this value.
     */
    @JvmField
    val requestCodeSignIn = 9001

    @JvmField
    val userSyncer = UserSyncer

    /**
     * These views are bound in onViewCreated and are public so the tests can reach them directly;
     * touching any of them before the view exists throws.
     */
    lateinit var contentScroll: ScrollView
    lateinit var accountInput: EditText
    lateinit var passwordInput: EditText
    lateinit var loginButton: TextView
    lateinit var txtRegister: TextView
    lateinit var btnGoogleSignIn: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentScroll = view.findViewById(R.id.container)
        accountInput = view.findViewById(R.id.txtAccount)
        passwordInput = view.findViewById(R.id.txtPassword)
        loginButton = view.findViewById(R.id.txtLogin)
        txtRegister = view.findViewById(R.id.txtRegister)
        btnGoogleSignIn = view.findViewById(R.id.btnGoogleSignIn)
        accountInput.onFocusChangeListener = LoginFocusListener(this)
        passwordInput.onFocusChangeListener = LoginFocusListener(this)
        passwordInput.setOnEditorActionListener(LoginEditorActionListener(this))
        loginButton.setOnClickListener(this)
        txtRegister.setOnClickListener(RegisterClickListener(this))
        btnGoogleSignIn.setOnClickListener(GoogleSignInClickListener(this))
        mGoogleSignInClient = GoogleSignIn.getClient(
            requireActivity(),
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_web_client_id))
                .requestProfile()
                .build()
        )
        // The first login screen fades in; a return from sign-up slides in instead.
        if (arguments?.getBoolean("visible", false) == true) {
            // The view starts fully transparent and animates to opaque; when the argument is
            // absent or false, the view shows at once.
            view.alpha = 0f
            view.animate().alpha(1f).start()
        }
    }

    /**
     * All five controls are toggled together, so no second login, sign-up or Google sign-in can
     * start while one is running.
     */
    fun setInputsEnabled(enabled: Boolean) {
        accountInput.isEnabled = enabled
        passwordInput.isEnabled = enabled
        loginButton.isEnabled = enabled
        txtRegister.isEnabled = enabled
        btnGoogleSignIn.isEnabled = enabled
    }

    override fun onClick(view: View) {
        // The account id is trimmed but the password is not, so a space typed in the password
        // makes it fail PASSWORD_REGEX.
        val account = accountInput.text.toString().trim()
        val password = passwordInput.text.toString()
        if (account.isEmpty()) {
            accountInput.error = getString(R.string.account_required)
            accountInput.requestFocus()
            return
        }
        // The sign-up rule is reused here, so 'abc' is stopped before any request, while
        // 'wrong1234' passes and is refused only by the server.
        if (!RegisterFragment.PASSWORD_REGEX.matches(password)) {
            passwordInput.error = getString(R.string.password_rule)
            passwordInput.requestFocus()
            return
        }
        // The inputs stay disabled until handleLoginResult reports a failure; on success they are
        // left disabled.
        setInputsEnabled(false)
        CommonUtils.executor.execute(LoginTask(this, account, password))
    }

    /**
     * A failure shows on the password field; a success tells AccountActivity how many local
     * runs are to go up and how many of the account's runs are to come down.
     */
    fun handleLoginResult(result: Result<*>, recordCount: Int) {
        if (result.fail) {
            // Order matters: a blank message wins over the code, so a 410 with no text shows
            // something_wrong. Any other non-blank message, such as a 503 body 'Down for
            // maintenance', is shown exactly as the server sent it.
            passwordInput.error = when {
                result.message.isBlank() -> getString(R.string.something_wrong)
                result.code == 410 -> getString(R.string.try_again_later)
                else -> result.message
            }
            passwordInput.requestFocus()
            setInputsEnabled(true)
            return
        }
        // requireData is cast to LoginResult, whose count becomes the event's second field;
        // recordCount is passed through as the caller gave it.
        postEvent(LoginSuccessEvent(recordCount, (result.requireData as LoginResult).count))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are left to the superclass call above.
        if (requestCode != requestCodeSignIn) return
        try {
            // getResult throws ApiException when the intent holds no signed-in account; otherwise
            // the server step runs off the main thread.
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            CommonUtils.executor.execute(GoogleSignInRunnable(this, account))
        } catch (e: ApiException) {
            // On failure the stack trace is printed and the inputs come back, so the user can try
            // again.
            e.printStackTrace()
            setInputsEnabled(true)
        }
    }
}
