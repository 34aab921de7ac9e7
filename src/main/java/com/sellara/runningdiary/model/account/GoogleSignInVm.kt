/*
 * Mutable Google sign-in payload; country defaults to the device locale's region code when
 * created.
 */
package com.sellara.runningdiary.model.account

import java.util.Locale

class GoogleSignInVm {
    var idToken = ""
    var googleId = ""
    var avatarUrl: String? = null
    var displayName: String? = null
    var register = true
    var country = Locale.getDefault().country
}
