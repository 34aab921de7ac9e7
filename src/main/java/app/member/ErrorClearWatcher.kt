/*
 * Clears any error shown on the activity's codeEdit field after each text change, so the prompt
 * set when an empty code is submitted disappears once the user types.
 */
package app.member

import android.text.Editable
import android.text.TextWatcher
import com.sellara.runningdiary.ui.member.MemberActivity

class ErrorClearWatcher(
    private val activity: MemberActivity
) : TextWatcher {

    // 输入过程中清理错误文本
    override fun afterTextChanged(s: Editable?) {
        if (activity.codeEdit.error.isNullOrBlank().not()) {
            activity.codeEdit.error = null
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
