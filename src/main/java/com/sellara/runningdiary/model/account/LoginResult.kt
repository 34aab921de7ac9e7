/*
 * Login reply holder; user is lateinit, so reading it before assignment throws.
 */
package com.sellara.runningdiary.model.account

class LoginResult {
    lateinit var user: UserVm
    var token = ""
    var count = 0
}
