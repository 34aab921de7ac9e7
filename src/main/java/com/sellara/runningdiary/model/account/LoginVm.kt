/*
 * Mutable login form holding an account string and a password.
 */
package com.sellara.runningdiary.model.account

class LoginVm {
    var password = ""
    var account = ""
}
