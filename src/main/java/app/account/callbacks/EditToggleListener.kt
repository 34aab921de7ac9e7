/*
 * Handles the edit toggle on the user info screen. While editing, a field flagged with an error
 * takes focus and the click does nothing more. Otherwise the screen's mode is switched, the
 * editing flag is flipped, and on one of the two directions the trimmed name, name id and slogan
 * are handed to a background profile update.
 */
package app.account.callbacks

import android.view.View
import app.util.CommonUtils
import com.sellara.runningdiary.ui.account.UserInfoActivity

/**
 * 编辑切换按钮点击监听器。
 * 处理进入/退出编辑模式的逻辑，退出时触发数据保存。
 *
 * @param activity UserInfoActivity 实例
 */
class EditToggleListener(private val activity: UserInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val nowEditing = activity.editing
        if (nowEditing) {
            if (activity.nameHasError) {
                activity.nameInput.requestFocus()
                return
            }
            if (activity.nameIdHasError) {
                activity.nameIdInput.requestFocus()
                return
            }
        }

        activity.setEditMode(!nowEditing, true)

        // This method flips editing only at its last line, so here the flag still holds the state
        // from before this click.
        if (activity.editing) {
            val name = activity.nameInput.text.toString().trim()
            val nameId = activity.nameIdInput.text.toString().trim()
            val slogan = activity.sloganText.text.toString().trim()
            CommonUtils.executor.execute(UpdateProfileTask(activity, name, slogan, nameId))
        }

        activity.editing = !activity.editing
    }
}
