package com.sellara.runningdiary.model

/**
 * A server answer: the code and message of [CodeResult], and the payload in [data].
 */
class Result<E> : CodeResult {

    constructor() : super()

    constructor(code: Int, message: String?) : super(code, message)

    var data: E? = null

    /** The payload of a successful answer; throws when there is none. */
    val requireData: E
        get() = data!!

    companion object {
        fun <E> fail(code: Int, message: String) = Result<E>(code, message)
    }
}
