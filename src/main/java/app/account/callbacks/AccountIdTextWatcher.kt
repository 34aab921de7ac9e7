package app.account.callbacks

import android.text.Editable
import android.text.TextWatcher
import app.util.CommonUtils
import com.sellara.runningdiary.ui.account.UserInfoActivity

/**
 * While editing, a changed account id is checked: against NAME_ID_REGEX here, then with the
 * server (NameIdSaveTask) for whether someone else has it.
 */
class AccountIdTextWatcher(private val activity: UserInfoActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (!activity.editing) return
        val text = s.toString().trim()
        activity.nameIdUsed = false
        if (text == activity.user.nameId) {
            activity.nameIdValid = true
            return
        }
        activity.nameIdValid = UserInfoActivity.NAME_ID_REGEX.matches(text)
        if (!activity.nameIdValid) {
            activity.nameIdInput.error = activity.getString(com.sellara.runningdiary.R.string.name_id_rule)
            return
        }
        CommonUtils.executor.execute(NameIdSaveTask(activity, text))
    }
}
