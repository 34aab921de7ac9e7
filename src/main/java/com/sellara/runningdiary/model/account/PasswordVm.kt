/*
 * Mutable holder for a single password string, empty by default.
 */
package com.sellara.runningdiary.model.account

class PasswordVm {
    var password = ""
}
