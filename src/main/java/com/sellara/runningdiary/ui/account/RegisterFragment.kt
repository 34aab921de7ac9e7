/*
 * Lets a new user sign up with a password alone, then reuses its one button to continue. onClick
 * validates the password against PASSWORD_REGEX, disables the form and runs
 * PasswordRegisterRunnable on CommonUtils.executor. Once finishMode is true, the same button
 * instead posts LoginSuccessEvent with resultCode and zero, while txtLogin leads back to login
 * through LoginClickListener.
 */
package com.sellara.runningdiary.ui.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.account.callbacks.LoginClickListener
import app.account.callbacks.PasswordRegisterRunnable
import app.model.data.LoginSuccessEvent
import app.util.CommonUtils
import app.util.postEvent
import com.sellara.runningdiary.R

/**
 * Sign up with a password; the server makes the account id, shown here afterwards, and Next goes
 * on to upload the local runs.
 */
class RegisterFragment : Fragment(), View.OnClickListener {
    lateinit var txtTitle: TextView
    lateinit var txtDesc: TextView
    lateinit var txtNameId: TextView
    lateinit var txtPassword: EditText
    lateinit var txtRegister: TextView
    lateinit var txtLogin: TextView

    /** After a successful sign-up the button reads Next and goes on. */
    @JvmField
    var finishMode = false

    /** The number of local runs, counted after sign-up. */
    @JvmField
    var resultCode = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtTitle = view.findViewById(R.id.txtTitle)
        txtDesc = view.findViewById(R.id.txtDesc)
        txtNameId = view.findViewById(R.id.txtNameId)
        txtPassword = view.findViewById(R.id.txtPassword)
        txtRegister = view.findViewById(R.id.txtRegister)
        txtLogin = view.findViewById(R.id.txtLogin)
        txtRegister.setOnClickListener(this)
        txtLogin.setOnClickListener(LoginClickListener(this))
    }

    /**
     * The login link is disabled too, so the user cannot leave while the request runs.
     */
    fun setFormEnabled(enabled: Boolean) {
        txtPassword.isEnabled = enabled
        txtRegister.isEnabled = enabled
        txtLogin.isEnabled = enabled
    }

    override fun onClick(view: View) {
        // The zero in the second field means no runs of the account are to come down, unlike the
        // count LoginFragment passes after a login.
        if (finishMode) {
            postEvent(LoginSuccessEvent(resultCode, 0))
            return
        }
        val password = txtPassword.text.toString()
        // Regex.matches needs the whole string to match: 'abc' (3 characters) and 'pass word' (a
        // space) fail, while 'secret123' passes.
        if (!PASSWORD_REGEX.matches(password)) {
            txtPassword.error = getString(R.string.password_rule)
            txtPassword.requestFocus()
            return
        }
        setFormEnabled(false)
        CommonUtils.executor.execute(PasswordRegisterRunnable(this, password))
    }

    companion object {
        /** 6 to 16 ASCII letters or digits. */
        val PASSWORD_REGEX = Regex("^[0-9A-Za-z]{6,16}\$")
    }
}
