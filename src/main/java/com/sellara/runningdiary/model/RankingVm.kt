/*
 * Mutable view model for one ranking entry, decoding review bits and choosing a display name.
 */
package com.sellara.runningdiary.model

import app.util.CommonUtils

class RankingVm {
    var position: Int = 0
    var score: Int = 0
    var level: Int = 0
    var cup: Int = 0
    var fire: Int = 0
    var reviewState:Int=0
    var previousPosition: Int = 0

    var name: String? = null
    var nameId: String = ""
    var userId: Int = 0
    var isRandomNameId: Boolean = false

    /**
     * Same bit layout as PostRecordVm: bits 1 and 2 cover the avatar, 4 and 8 the nickname.
     */
    val avatarIsOk: Boolean
        get() = (2 and reviewState) == 2
    val avatarNeedReview: Boolean
        get() = (1 and reviewState) == 1

    val nickNameIsOk: Boolean
        get() = (8 and reviewState) == 8

    val nickNameNeedReview: Boolean
        get() = (4 and reviewState) == 4
    val displayUserId: String
        get() = CommonUtils.instance.formatZeroPadded(5, userId)
    /**
     * Unlike PostRecordVm, the non-random fallback uses displayUserId, formatted through
     * CommonUtils, rather than the bare userId.
     */
    val displayName: String
        get() = if (name.isNullOrBlank()) {
            if (isRandomNameId) {
                nameId
            } else {
                displayUserId
            }
        } else {
            name!!
        }

    var avatar: String? = null


    var slogan: String? = null

}
