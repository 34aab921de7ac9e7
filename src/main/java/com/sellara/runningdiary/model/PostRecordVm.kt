/*
 * Mutable view model for a posted record, deriving display strings and review status from its raw
 * fields.
 */
package com.sellara.runningdiary.model

class PostRecordVm {
    var id: Long = 0
    var startTime: Long = 0
    var score: Int = 0
    var distance: Float = 0f
    var nameId: String = ""
    var recordId: Long = 0
    var userName: String? = null
    var userId: Int = 0
    var reviewState:Int=0
    var cup:Int=0
    var fire:Int=0
    val displayId: String
        get() {
            // Pads id to five digits, e.g. 42 gives 00042.
            return String.format("%05d", id)
        }
    var avatar: String? = null
    var thumb: ByteArray? = null
    var slogan: String? = null
    var isRandomNameId: Boolean = false

    /**
     * reviewState packs four bits: 1 avatar needs review, 2 avatar ok, 4 nickname needs review, 8
     * nickname ok; e.g. 10 sets both ok flags.
     */
    val avatarIsOk: Boolean
        get() = (2 and reviewState) == 2
    val avatarNeedReview: Boolean
        get() = (1 and reviewState) == 1

    val nickNameIsOk: Boolean
        get() = (8 and reviewState) == 8

    val nickNameNeedReview: Boolean
        get() = (4 and reviewState) == 4

    /**
     * Blank or null names fall back to nameId when it is random, else to the plain userId.
     */
    val displayName: String

        get() = if (userName.isNullOrBlank()) {
            if (isRandomNameId) {
                nameId
            } else {
                userId.toString()
            }
        } else {
            userName!!
        }

}
