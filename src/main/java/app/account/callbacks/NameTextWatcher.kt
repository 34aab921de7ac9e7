/*
 * Runs on each edit of the name field and sets flags on UserInfoActivity: trimmed text equal to
 * the stored name is valid at once, blank text gets an error, and other text goes to NameSaveTask
 * on the shared executor.
 */
package app.account.callbacks

import android.text.Editable
import android.text.TextWatcher
import app.util.CommonUtils
import com.sellara.runningdiary.R
import com.sellara.runningdiary.ui.account.UserInfoActivity

/**
 * While editing, a changed name must not be blank, and the server (NameSaveTask) is asked whether
 * someone else has it.
 */
class NameTextWatcher(private val activity: UserInfoActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (!activity.editing) return
        val text = s.toString().trim()
        // Cleared on every change, so an earlier server answer about some other name does not
        // carry over to this text.
        activity.nameExists = false
        if (text == activity.user.name) {
            activity.nameValid = true
            return
        }
        activity.nameValid = text.isNotBlank()
        if (!activity.nameValid) {
            activity.nameInput.error = activity.getString(R.string.name_required)
            return
        }
        CommonUtils.executor.execute(NameSaveTask(activity, text))
    }
}
