/*
 * Registration payload; country takes the device locale's region code at construction.
 */
package com.sellara.runningdiary.model.account

import java.util.Locale

class RegisterVm {
    var password = ""
    var country = Locale.getDefault().country
    var installHash = ""
    var installDate = 0L
}
