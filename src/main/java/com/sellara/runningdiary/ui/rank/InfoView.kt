/*
 * A ConstraintLayout card that inflates view_info into itself and fills the name, slogan or ID,
 * position, score and avatar from one RankingVm. RankActivity calls setInfo before fading the card
 * in.
 */
package com.sellara.runningdiary.ui.rank

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.sellara.runningdiary.R
import com.sellara.runningdiary.model.RankingVm
import com.sellara.runningdiary.ui.views.AvatarView

import app.util.CommonUtils

class InfoView : ConstraintLayout {
    private var nameView: TextView
    private var sloganView: TextView
    private var positionView: TextView
    private var scoreView: TextView
    /**
     * Public, unlike the other child views.
     */
    var avatarView: AvatarView

    @Suppress("LeakingThis")
    constructor(context: Context, attributeSet: AttributeSet?) : super(
        context,
        attributeSet,
        0
    ) {
        // Inflating with this as the root attaches the layout's children to this view. With no
        // parent yet, rootView is this view, so the lookups below search those children.
        val layout = inflate(context, R.layout.view_info, this) as ConstraintLayout
        nameView = rootView.findViewById(R.id.txtName)
        sloganView = rootView.findViewById(R.id.txtSlogan)
        positionView = rootView.findViewById(R.id.txt_position)
        scoreView = rootView.findViewById(R.id.txt_score)
        avatarView = rootView.findViewById(R.id.avatarView)

        val infoLayout: ConstraintLayout = findViewById(R.id.layout_info)
    }

    fun setInfo(vm: RankingVm) {
        avatarView.setAvatar(CommonUtils.resolveAvatarUrl(vm.avatar))
        nameView.text = vm.displayName
        // A null or blank slogan is replaced by the user's ID text in the same slot.
        if (vm.slogan.isNullOrBlank()) {
            sloganView.text = "ID: ${vm.displayUserId}"
        } else {
            sloganView.isVisible = true
            sloganView.text = vm.slogan
        }
        positionView.text = vm.position.toString()
        scoreView.text = vm.score.toString()
    }
}
