/*
 * Result carrying a numeric code and a message, where success is read from the code's range.
 */
package com.sellara.runningdiary.model

open class CodeResult {

    constructor()

    constructor(code: Int) {
        this.code = code
    }

    /**
     * A null message becomes empty, so message stays non-null.
     */
    constructor(code: Int, s: String?) {
        this.code = code
        this.message = s ?: ""
    }

    var code = 0

    var message: String = ""

    /**
     * Integer division makes 200 through 399 succeed: 204 / 200 is 1, while 199 gives 0 and 404
     * gives 2, both failing.
     */
    val success: Boolean
        get() = code / 200 == 1

    val fail: Boolean
        get() = !success
}
